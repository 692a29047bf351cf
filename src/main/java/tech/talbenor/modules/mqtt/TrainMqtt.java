/*
 * Runs five MQTT subscriptions for one device, one client per message kind, and hands each
 * received payload to the matching IMqttTopicResult listener. openlisteningService stores the
 * listeners, clears stopped and, on one ThreadPoolUtil task, builds the topic names and creates
 * the connections one after another. stoplisteningService sets stopped and disconnects the stored
 * clients on another task. Each create method waits for the network, pauses, rechecks stopped,
 * then connects and subscribes. Its connectionLost callback repeats the whole create after a
 * delay. Status lines go to MyUtils.print and to the console of the MainiCoachPad context.
 */
package tech.talbenor.modules.mqtt;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import tech.talbenor.farmework.utils.IntenetUtil;
import tech.talbenor.farmework.utils.MyUtils;
import tech.talbenor.farmework.utils.SysCache;
import tech.talbenor.farmework.utils.ThreadPoolUtil;
import tech.talbenor.talbenor4pad.MainiCoachPad;

/**
 * Mqtt服务的开启和关闭
 */
public class TrainMqtt {

    /**
     * Each field holds the current client for its topic. Every create call, including reconnects,
     * replaces it without disconnecting the old one, and the stop methods disconnect whatever
     * instance is stored at that moment.
     */
    private MqttUtils dwsjMqttServer;//定位数据
    private MqttUtils xtbMqttServer;//心跳包
    private MqttUtils kfxxMqttServer;//扣分信息
    private MqttUtils xltzMqttServer;//训练消息
    private MqttUtils teachingMqttServer;//教学语音

    //Topic名称
    private String dwsjTopic;
    /**
     * Assigned only inside openlisteningService's task, before the first create call, so they stay
     * null until that task runs.
     */
    private String xtbTopic;
    private String kfxxTopic;
    private String xltzTopic;
    private String teachingTopic;


    /**
     * The messageArrived callbacks read these fields when a message arrives, not when the client
     * is built. A later openlisteningService call therefore redirects messages on connections that
     * are already open.
     */
    private IMqttTopicResult dwsjMqttTopicResult;
    private IMqttTopicResult xtbMqttTopicResult;
    private IMqttTopicResult kfxxMqttTopicResult;
    private IMqttTopicResult xltzMqttTopicResult;
    private IMqttTopicResult teachingMqttTopicResult;


    /**
     * For the hosts, these initial values are overwritten in the constructor: four come from
     * SysCache.initAppJson and teachingHost is copied from kfxxHost. Only the user names and
     * passwords keep the values given here.
     */
    private String dwsjHost = "tcp://203.0.113.10:1883";
    private String dwsjUserName = "TALBENOR";
    private String dwsjPassWord = "MQTT_PASSWORD";


    private String xtbHost = "tcp://203.0.113.10:1883";
    private String xtbUserName = "TALBENOR";
    private String xtbPassWord = "MQTT_PASSWORD";


    private String kfxxHost = "tcp://203.0.113.20:1883";
    private String kfxxUserName = "TALBENOR";
    private String kfxxPassWord = "MQTT_PASSWORD";

    private String xltzHost = "tcp://203.0.113.10:1883";
    private String xltzUserName = "TALBENOR";
    private String xltzPassWord = "MQTT_PASSWORD";

    private String teachingHost = "tcp://203.0.113.20:1883";
    private String teachingUserName = "TALBENOR";
    private String teachingPassWord = "MQTT_PASSWORD";


    private String xlcdddh;//训练场地代号
    private String czzdsbsbm;//设备编码


    /**
     * Used as the prefix of every MQTT client ID built by the create methods.
     */
    private String sjh;//手机号

    /**
     * Volatile because it is written on the caller's thread and read on the pool thread and on
     * Paho callback threads. It is checked only after each create method's 4 s pause, so a stop
     * during that pause prevents the connection.
     */
    private volatile boolean stopped;//监听服务已停止

    /**
     * Must be a MainiCoachPad, because printConsole casts it. It is also passed to IntenetUtil for
     * the network check.
     */
    private Context context;


    /**
     * Dereferences SysCache.initAppJson, so that cache must already be filled when this runs. No
     * connection is opened here.
     */
    public TrainMqtt(Context context, String xlcdddh, String czzdsbsbm, String sjh) {
        this.czzdsbsbm = czzdsbsbm;
        this.context = context;
        this.sjh = sjh;
        this.xlcdddh = xlcdddh;

        this.dwsjHost = SysCache.initAppJson.getString("dwsjHost");
        this.xtbHost = SysCache.initAppJson.getString("xtbHost");
        this.kfxxHost = SysCache.initAppJson.getString("kfxxHost");
        this.xltzHost = SysCache.initAppJson.getString("xltzHost");
        // Copied after kfxxHost is set, so the teaching topic always uses the same broker as the
        // KFXX topic.
        this.teachingHost = kfxxHost;

        MyUtils.print("dwsjHost" + dwsjHost + "|xtbHost" + xtbHost + "|xltzHost" + xltzHost + "|teachingHost" + teachingHost);
    }

    /**
     * 开启Mqtt监听服务
     */
    public void openlisteningService(final IMqttTopicResult dwsjMqttTopicResult,
                                     final IMqttTopicResult xtbMqttTopicResult,
                                     final IMqttTopicResult kfxxMqttTopicResult,
                                     final IMqttTopicResult xltzMqttTopicResult,
                                     final IMqttTopicResult teachingMqttTopicResult) {
        this.dwsjMqttTopicResult = dwsjMqttTopicResult;
        this.xtbMqttTopicResult = xtbMqttTopicResult;
        this.kfxxMqttTopicResult = kfxxMqttTopicResult;
        this.xltzMqttTopicResult = xltzMqttTopicResult;
        this.teachingMqttTopicResult = teachingMqttTopicResult;
        // Resetting the flag lets a stopped instance be reopened. Without it, every create method
        // would return right after its pause.
        stopped = false;

        // Runs off the caller's thread because each create sleeps at least 4 s and may loop while
        // the network is down. The topics start in sequence: with the network up, DWSJ connects
        // after about 4 s, KFXX after about 8 s plus DWSJ's connect time, and so on.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each name is a fixed prefix plus czzdsbsbm; for czzdsbsbm "A1" the names are
                    // "DWSJ_A1", "VEH_DEDU_A1", "HeartbeatMessage_A1", "TRAIN_MSG_A1" and
                    // "TEACHING_MSG_A1". They are created in the order DWSJ, KFXX, XTB, XLTZ,
                    // TEACHING.
                    dwsjTopic = "DWSJ_" + czzdsbsbm;
                    kfxxTopic = "VEH_DEDU_" + czzdsbsbm;
                    xtbTopic = "HeartbeatMessage_" + czzdsbsbm;
                    xltzTopic = "TRAIN_MSG_" + czzdsbsbm;
                    teachingTopic = "TEACHING_MSG_" + czzdsbsbm;
                    createDwsjTopic();
                    createKfxxTopic();
                    createXtbTopic();
                    createXlTzTopic();
                    createTeachingTopic();
                } catch (Exception e) {
                    // Reached only by exceptions that escape a create method. Those methods catch
                    // most of their own errors, so one failing topic does not usually stop the
                    // next.
                    e.printStackTrace();
                    MyUtils.print("开启Mqtt服务发生严重错误");
                    printConsole("开启Mqtt服务发生严重错误");
                }
            }
        });


    }

    /**
     * 停止Mqtt监听服务
     */
    public void stoplisteningService() {
        // Set before the task is queued, so any create method that reaches its stopped check after
        // this point skips connecting.
        stopped = true;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each stop method disconnects only the client currently stored, and skips it
                    // when MyUtils.isNotBlank rejects it. A topic whose create has not run yet
                    // therefore has nothing to close.
                    stopDwsjTopic();
                    stopKfxxTopic();
                    stopXtbTopic();
                    stopXlTzTopic();
                    stopTeachingTopic();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyUtils.print("关闭Mqtt服务发生严重错误");
                    printConsole("关闭Mqtt服务发生严重错误");
                }
            }
        });

    }

    /**
     * 创建教学语音监听
     */
    private void createTeachingTopic() {
        // When the check fails, the else branch sleeps 5 s and calls this method again on the same
        // thread. The call does not return until the check passes, so the topics queued after it
        // wait too. That branch does not consult stopped.
        boolean isConnected = netWorkConnected();
        if (isConnected) {
            MyUtils.print("开启[TEACHING_MSG]服务监听");
            try {
                // The pause precedes every attempt, reconnects included, so after a lost
                // connection the new client is built about 5 s + 4 s = 9 s later.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) {
                return;//监听服务已停止，不再创建连接
            }
            // For sjh "abc" the ID is "abc_" plus five random characters. Under MQTT a broker
            // drops an existing connection when another client connects with the same ID, so a
            // fresh suffix keeps the five topics and their reconnects from displacing each other.
            String mClientId = sjh + "_" + MyUtils.getRandomString(5);
            teachingMqttServer = new MqttUtils(teachingHost, mClientId, teachingUserName, teachingPassWord, teachingTopic, new MqttCallback() {
                @Override
                public void connectionLost(Throwable throwable) {
                    MyUtils.print("[TEACHING_MSG]服务监听连接断开");
                    try {
                        MyUtils.print("[TEACHING_MSG]服务监听重新连接中...............");
                        printConsole("[TEACHING_MSG]服务监听连接断开,监听重连接中....");
                        Thread.sleep(5000);
                        createTeachingTopic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
                    try {
                        // The payload is decoded with the platform default charset. The payload is
                        // logged only for this topic.
                        String trainjsonstr = new String(mqttMessage.getPayload());
                        MyUtils.print("教学语音:" + trainjsonstr);
                        // Listener exceptions are caught because an exception thrown out of
                        // messageArrived makes Paho close the connection.
                        teachingMqttTopicResult.monitoringResult(trainjsonstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
                    // Paho fires this only for messages this client publishes; this class only
                    // subscribes.
                    MyUtils.print("deliveryComplete");
                }
            });
            try {
                // The outcome is only reported to the console. Nothing in this method schedules
                // another attempt after a failed connect; connectionLost fires only for a
                // connection that was established.
                boolean isConnect0 = teachingMqttServer.connectMqtt();
                if (isConnect0) {
                    printConsole("[TEACHING_MSG]MQTT服务连接成功");
                } else {
                    printConsole("[TEACHING_MSG]MQTT服务连接失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyUtils.print("当前网络质量差[TEACHING_MSG]服务监听重新连接中...............");
            try {
                Thread.sleep(5000);
                createTeachingTopic();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void stopTeachingTopic() {
        // Disconnects only the instance stored now; a reconnect that is still sleeping in
        // connectionLost can later store and connect a new one.
        if (MyUtils.isNotBlank(teachingMqttServer)) {
            teachingMqttServer.disconnectMqtt();
        }
    }

    /**
     * 创建定位数据监听
     */
    private void createDwsjTopic() {
        // Follows the same sequence as createTeachingTopic: network check, 4 s pause, stopped
        // check, new client, connect. Only host, topic, listener and log tag differ.
        boolean isConnected = netWorkConnected();
        if (isConnected) {
            MyUtils.print("开启[DWSJ]服务监听");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) {
                return;//监听服务已停止，不再创建连接
            }
            String mClientId = sjh + "_" + MyUtils.getRandomString(5);
            dwsjMqttServer = new MqttUtils(dwsjHost, mClientId, dwsjUserName, dwsjPassWord, dwsjTopic, new MqttCallback() {
                @Override
                public void connectionLost(Throwable throwable) {
                    MyUtils.print("[DWSJ]服务监听连接断开");
                    try {
                        MyUtils.print("[DWSJ]服务监听重新连接中...............");
                        printConsole("[DWSJ]服务监听连接断开,监听重连接中....");
                        Thread.sleep(5000);
                        createDwsjTopic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //监听得到数据
                @Override
                public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
                    try {
                        String trainjsonstr = new String(mqttMessage.getPayload());
                        // Unlike the teaching callback, the payload goes to the listener without
                        // being logged first.
                        dwsjMqttTopicResult.monitoringResult(trainjsonstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
                    MyUtils.print("deliveryComplete");
                }
            });
            try {
                boolean isConnect0 = dwsjMqttServer.connectMqtt();
                if (isConnect0) {
                    printConsole("[DWSJ]MQTT服务连接成功");
                } else {
                    printConsole("[DWSJ]MQTT服务连接失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyUtils.print("当前网络质量差[DWSJ]服务监听重新连接中...............");
            // This topic's network-down branch also writes to the console, which the teaching
            // branch does not.
            printConsole("[DWSJ] 当前网络质量差,服务监听重新连接中...");
            try {
                Thread.sleep(5000);
                createDwsjTopic();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void stopDwsjTopic() {
        // Skipped when no DWSJ client has been stored yet.
        if (MyUtils.isNotBlank(dwsjMqttServer)) {
            dwsjMqttServer.disconnectMqtt();
        }
    }


    /**
     * 创建扣分信息监听
     */
    private void createKfxxTopic() {
        // Same sequence as createDwsjTopic, for the VEH_DEDU topic on kfxxHost, the broker the
        // teaching topic also uses.
        boolean isConnected = netWorkConnected();
        if (isConnected) {
            MyUtils.print("开启[KFXX]服务监听");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) {
                return;//监听服务已停止，不再创建连接
            }
            String mClientId = sjh + "_" + MyUtils.getRandomString(5);
            // Every call replaces kfxxMqttServer, so after several losses only the newest client
            // can be reached by stopKfxxTopic.
            kfxxMqttServer = new MqttUtils(kfxxHost, mClientId, kfxxUserName, kfxxPassWord, kfxxTopic, new MqttCallback() {
                //连接断开时重连
                @Override
                public void connectionLost(Throwable throwable) {
                    MyUtils.print("[KFXX]服务监听连接断开");
                    try {
                        MyUtils.print("[KFXX]服务监听重新连接中...............");
                        printConsole("[KFXX]服务监听连接断开,监听重连接中....");
                        Thread.sleep(5000);
                        createKfxxTopic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
                    try {
                        String trainjsonstr = new String(mqttMessage.getPayload());
                        kfxxMqttTopicResult.monitoringResult(trainjsonstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
                    MyUtils.print("deliveryComplete");
                }
            });
            try {
                boolean isConnect1 = kfxxMqttServer.connectMqtt();
                if (isConnect1) {
                    printConsole("[KFXX]MQTT服务连接成功");
                } else {
                    printConsole("[KFXX]MQTT服务连接失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyUtils.print("当前网络质量差[KFXX]服务监听重新连接中...............");
            printConsole("[KFXX] 当前网络质量差,服务监听重新连接中...");
            try {
                Thread.sleep(5000);
                createKfxxTopic();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void stopKfxxTopic() {
        if (MyUtils.isNotBlank(kfxxMqttServer)) {
            kfxxMqttServer.disconnectMqtt();
        }
    }


    /**
     * 创建心跳包监听
     */
    private void createXtbTopic() {
        // Same sequence as createDwsjTopic, for the HeartbeatMessage topic on xtbHost.
        boolean isConnected = netWorkConnected();
        if (isConnected) {
            MyUtils.print("开启[XTB]服务监听");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            if (stopped) {
                return;//监听服务已停止，不再创建连接
            }
            String mClientId = sjh + "_" + MyUtils.getRandomString(5);
            xtbMqttServer = new MqttUtils(xtbHost, mClientId, xtbUserName, xtbPassWord, xtbTopic, new MqttCallback() {
                //连接断开时重连
                @Override
                public void connectionLost(Throwable throwable) {
                    MyUtils.print("[XTB]服务监听连接断开");
                    try {
                        MyUtils.print("[XTB]服务监听重新连接中...............");
                        printConsole("[XTB]服务监听连接断开,监听重连接中....");
                        Thread.sleep(5000);
                        createXtbTopic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
                    try {
                        String trainjsonstr = new String(mqttMessage.getPayload());
                        // Every payload, one per broker message, is forwarded to the listener
                        // unchanged.
                        xtbMqttTopicResult.monitoringResult(trainjsonstr);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
                    MyUtils.print("deliveryComplete");
                }
            });
            try {
                boolean isConnect1 = xtbMqttServer.connectMqtt();
                if (isConnect1) {
                    printConsole("[XTB]MQTT服务连接成功");
                } else {
                    printConsole("[XTB]MQTT服务连接失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyUtils.print("当前网络质量差[XTB]服务监听重新连接中...............");
            try {
                // Because the console call is inside the try, an exception from it also skips the
                // retry.
                printConsole("[XTB] 当前网络质量差,服务监听重新连接中...");
                Thread.sleep(5000);
                createXtbTopic();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void stopXtbTopic() {
        if (MyUtils.isNotBlank(xtbMqttServer)) {
            xtbMqttServer.disconnectMqtt();
        }
    }

    /**
     * 创建训练消息监听
     */
    private void createXlTzTopic() {
        // Same sequence as createDwsjTopic, for the TRAIN_MSG topic on xltzHost.
        boolean isConnected = netWorkConnected();
        if (isConnected) {
            MyUtils.print("开启[XLTZ]服务监听");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (stopped) {
                return;//监听服务已停止，不再创建连接
            }
            String mClientId = sjh + "_" + MyUtils.getRandomString(5);
            xltzMqttServer = new MqttUtils(xltzHost, mClientId, xltzUserName, xltzPassWord, xltzTopic, new MqttCallback() {
                //连接断开时重连
                @Override
                public void connectionLost(Throwable throwable) {
                    // Log and console lines for this topic use the KCFW tag, not XLTZ.
                    MyUtils.print("[KCFW]服务监听连接断开");
                    try {
                        MyUtils.print("[KCFW]服务监听重新连接中...............");
                        printConsole("[KCFW]服务监听连接断开,监听重连接中....");
                        Thread.sleep(5000);
                        createXlTzTopic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
                    try {
                        String trainjsonstr = new String(mqttMessage.getPayload());
                        xltzMqttTopicResult.monitoringResult(trainjsonstr);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
                    MyUtils.print("deliveryComplete");
                }
            });
            try {
                boolean isConnect2 = xltzMqttServer.connectMqtt();
                if (isConnect2) {
                    printConsole("[KCFW] MQTT服务连接成功");
                } else {
                    printConsole("[KCFW] MQTT服务连接失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyUtils.print("当前网络质量差[KCFW]服务监听重新连接中...............");
            try {
                // Inside the try as in createXtbTopic, so a console failure ends the retry loop
                // for this topic.
                printConsole("[KCFW] 当前网络质量差,服务监听重新连接中...");
                Thread.sleep(5000);
                createXlTzTopic();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void stopXlTzTopic() {
        // Last of the five disconnects run by stoplisteningService's task.
        if (MyUtils.isNotBlank(xltzMqttServer)) {
            xltzMqttServer.disconnectMqtt();
        }
    }

    //检查网络是否连接
    public boolean netWorkConnected() {
        // Only the states 4 and 1 count as connected. Any other value sends the create methods
        // into their 5 s retry branch.
        int state = IntenetUtil.getNetworkState(context);
        if (state == 4 || state == 1) {
            return true;
        }
        return false;
    }

    /**
     * Throws ClassCastException if context is not a MainiCoachPad. It is called from the pool
     * thread and from Paho callback threads, not from the main thread.
     */
    private void printConsole(String msg) {
        ((MainiCoachPad) context).printConsole.printConsole(msg);
    }
}
