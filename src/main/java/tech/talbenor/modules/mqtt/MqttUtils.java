/*
 * Wraps one Paho MqttClient bound to a single topic. The constructor builds the client and
 * options, connectMqtt connects and then subscribes, and disconnectMqtt closes the connection.
 * Each method prints and swallows its exceptions, so callers learn about a failure only through
 * connectMqtt's boolean.
 */
package tech.talbenor.modules.mqtt;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import tech.talbenor.farmework.utils.MyUtils;

public class MqttUtils {

    private MqttClient client;
    private MqttConnectOptions options;
    private String topicName;

    public MqttUtils(final String host, String clientId, String userName, String passWord, final String topicName, final MqttCallback callback) {
        try {
            client = new MqttClient(host, clientId, new MemoryPersistence());
            this.topicName = topicName;
            options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions between connects, which is
            // why connectMqtt subscribes again after every connect. The timeout is 10 s and the
            // keep-alive is 20 s.
            options.setCleanSession(true);
            options.setUserName(userName);
            options.setPassword(passWord.toCharArray());
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(20);
            client.setCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mqtt连接，连接成功后订阅Topic
     */
    public boolean connectMqtt() {
        boolean isConnect = true;
        try {
            client.connect(options);
            createTopic();
        } catch (Exception e) {
            e.printStackTrace();
            // False only when connect itself throws, or when client is null because the
            // constructor failed. A failed subscribe is caught inside createTopic, so the result
            // is still true.
            isConnect = false;
        }
        return isConnect;
    }

    /**
     * 创建Topic
     */
    public void createTopic() {
        try {
            if (MyUtils.isNotBlank(client)) {
                // QoS 1 means at-least-once delivery, so a listener can receive the same payload
                // more than once.
                client.subscribe(topicName, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开Mqtt连接
     */
    public void disconnectMqtt() {
        try {
            client.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
