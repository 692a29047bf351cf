/*
 * Keeps an MQTT subscription open for one device's topic and passes each payload, decoded as a
 * string, to the caller's IMqttTopicResult. openlisteningService stores the handler and runs
 * createDwsjTopic on a pool thread. createDwsjTopic checks the network state, builds a client with
 * a random id and connects. It calls itself again after a pause when the network check fails, the
 * connect returns false, or the connection is later lost. stopDwsjTopic sets a volatile flag that
 * is read before each new client is built, then disconnects the current client.
 */
package tech.talbenor.modules.zbjz;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.SetingActivity;
import tech.talbenor.modules.mqtt.IMqttTopicResult;
import tech.talbenor.modules.mqtt.MqttUtils;

/**
 * Listens for messages on the MQTT topic "DWSJ_" plus the device code and hands each payload to
 * the registered IMqttTopicResult. The connection is opened on a pool thread and rebuilt after
 * every loss or failed attempt, until stopDwsjTopic is called.
 */
public class CoordCorrectionServer {
    private MqttUtils dwsjMqttServer;
    private IMqttTopicResult dwsjMqttTopicResult;
    private String dwsjHost = "tcp://203.0.113.7:1883";
    private String dwsjUserName = "MQTT_USERNAME";
    private String dwsjPassWord = "MQTT_PASSWORD";
    private String czzdsbsbm;
    private String dwsjTopic;
    private SetingActivity setingActivity;
    /**
     * Volatile because it is written by the stopping caller and read on pool and MQTT callback
     * threads.
     */
    private volatile boolean stopped;

    public CoordCorrectionServer(String czzdsbsbm,SetingActivity setingActivity) {
        this.czzdsbsbm = czzdsbsbm;
        // Replaces the field's initial host with the value from SysCache.initAppJson, so the
        // initializer never reaches a connection.
        this.dwsjHost = SysCache.initAppJson.getString("dwsjHost") ;
        // For example, a device code "A1" gives the topic "DWSJ_A1".
        this.dwsjTopic = "DWSJ_" + czzdsbsbm;
        this.setingActivity = setingActivity;
    }

    public void openlisteningService(IMqttTopicResult dwsjMqttTopicResult) {
        // Stored before the thread starts because messageArrived reads this field for every
        // message.
        this.dwsjMqttTopicResult = dwsjMqttTopicResult;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                createDwsjTopic();
            }
        });
    }

    private void createDwsjTopic() {
        if(netWorkConnected()) {
            MyUtils.print("开启[DWSJ]服务监听");
            try {
                // The stop flag is checked after this wait, so a stop during the wait means no
                // client is built.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) {
                return;
            }
            // Each attempt, including every reconnect, gets a new 15-character client id.
            String clientId = MyUtils.getRandomString(15);
            dwsjMqttServer = new MqttUtils(dwsjHost, clientId,
                    dwsjUserName, dwsjPassWord, dwsjTopic, new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    MyUtils.print("[DWSJ]服务监听连接断开");
                    try {
                        MyUtils.print("[DWSJ]服务监听重新连接中...............");
                        Thread.sleep(5000);
                        // Runs on the thread that delivered connectionLost, which stays busy
                        // through the 5-second wait and the new attempt.
                        createDwsjTopic();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    try {
                        // Decoded with the platform default charset.
                        String topicResult = new String(message.getPayload());
                        // Handler exceptions are caught here, so they never propagate into the
                        // MQTT client's callback thread.
                        dwsjMqttTopicResult.monitoringResult(topicResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    MyUtils.print("deliveryComplete");
                }
            });
            try {
                boolean b = dwsjMqttServer.connectMqtt();
                if (b) {
                    MyUtils.print("[DWSJ]MQTT服务连接成功");
                }else {
                    MyUtils.print("[DWSJ]MQTT服务连接失败");
                    // A false result discards this client; after 5 seconds a new one is built with
                    // a new id.
                    Thread.sleep(5000);
                    createDwsjTopic();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            MyUtils.print("当前网络质量差[DWSJ]服务监听重新连接中...............");
            MyUtils.print("[DWSJ] 当前网络质量差,服务监听重新连接中...");
            try {
                // retry after a pause while the network is unavailable
                Thread.sleep(5000);
                createDwsjTopic();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    public void stopDwsjTopic() {
        // Ends the retries; disconnects nothing if no client was ever created.
        stopped = true;
        // The field stays null until the first attempt gets past the network check and the wait.
        if (MyUtils.isNotBlank(dwsjMqttServer)) {
            dwsjMqttServer.disconnectMqtt();
        }
    }
    public boolean netWorkConnected(){
        int networkState = IntenetUtil.getNetworkState(setingActivity);
        // Only states 4 and 1 count as connected; any other value makes createDwsjTopic sleep and
        // retry.
        return networkState ==4 || networkState ==1;
    }
}
