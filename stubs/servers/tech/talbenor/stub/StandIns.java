// Stand-ins for the outside systems the app talks to, for tests and the app's start command: the backend
// over HTTP (Backend) and the MQTT broker the judging system and the cars publish to (moquette, inside this
// JVM, any user name and password accepted). start() runs both on free ports of 127.0.0.1 and points the
// app's HTTP calls at the backend (system property talbenor.server); tests publish the cars' lines
// (DWSJ_<code>, VEH_DEDU_<code>, TRAIN_MSG_<code>, MQ_SERVICE_CONTROL, ...) with publish().
package tech.talbenor.stub;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StandIns {
    public final int httpPort;
    public final int mqttPort;
    public final Backend backend;
    private final Server broker;
    private final MqttClient client;
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();

    /** Starts broker and backend; stubs/ is looked up under the Maven basedir (else the working directory). */
    public static StandIns start() throws IOException, MqttException {
        return new StandIns(new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs"));
    }

    private StandIns(File stubs) throws IOException, MqttException {
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            mqttPort = s.getLocalPort();
        }
        broker = startBroker(mqttPort);
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stand-ins";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribed.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        });
        client = new MqttClient("tcp://127.0.0.1:" + mqttPort, "stand-in-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        backend = new Backend(stubs, mqttPort, this::publish);
        httpPort = backend.port;
        // The app takes its backend address from this property; stop() clears it again.
        System.setProperty("talbenor.server", "127.0.0.1:" + httpPort);
    }

    /** Starts a broker on the port of 127.0.0.1. */
    public static Server startBroker(int port) throws IOException {
        Server broker = new Server();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        // Without persistence the broker keeps sessions and undelivered QoS 1 messages only in
        // memory, so they are gone once it stops.
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(config);
        return broker;
    }

    /** Publishes a message (QoS 1, not retained) to the broker. */
    public synchronized void publish(String topic, String payload) {
        try {
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The topics any client has subscribed to at the broker so far. */
    public Set<String> subscribedTopics() {
        return subscribed;
    }

    public void stop() {
        backend.stop();
        try {
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        broker.stopServer();
        System.clearProperty("talbenor.server");
    }
}
