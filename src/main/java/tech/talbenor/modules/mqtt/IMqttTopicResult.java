package tech.talbenor.modules.mqtt;

/**
 * TrainMqtt's topic listeners pass each message payload, already decoded to a String, to this
 * callback.
 */
public interface IMqttTopicResult {

    /**
     * 监听结果
     *
     * @param topicResult 收到的消息内容
     */
    public void monitoringResult(String topicResult);
}
