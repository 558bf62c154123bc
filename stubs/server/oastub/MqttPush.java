/*
 * Replacement for the OA business web service and the mobile manager: its push channel (webservice.md §17).
 * Publishes <Type/><Content/><MessageGuid/> to the MQTT broker 127.0.0.1:1883, topic EpointAllClientTopic (QoS 1),
 * when the server's state makes a message (MailMethods: mail sent 2, feedback 3; TodoMethods: new to-do 1).
 * The broker is Debian's mosquitto: startBroker() (from OaStubServer.start()) launches it when nothing listens there.
 */
package oastub;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class MqttPush {

	public static final String BROKER = "tcp://127.0.0.1:1883";
	public static final String TOPIC = "EpointAllClientTopic";
	private static MqttClient client;

	private MqttPush() {
	}

	/** starts /usr/sbin/mosquitto -p 1883 (stopped with the JVM) when nothing listens on 127.0.0.1:1883 */
	static void startBroker() {
		if (listening())
			return;
		try {
			Process p = new ProcessBuilder("/usr/sbin/mosquitto", "-p", "1883")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			for (int i = 0; i < 50 && !listening(); i++)
				Thread.sleep(100);
		} catch (Exception e) {
			throw new RuntimeException("oastub: cannot start mosquitto", e);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 1883)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** publishes one message to every client (the client shows Content and opens MessageGuid per Type) */
	public static synchronized void publish(String type, String content, String messageGuid) {
		try {
			if (client == null || !client.isConnected()) {
				client = new MqttClient(BROKER, MqttClient.generateClientId(), new MemoryPersistence());
				client.connect();
			}
			String xml = Xml.el("Type", type) + Xml.elCdata("Content", content) + Xml.el("MessageGuid", messageGuid);
			client.publish(TOPIC, xml.getBytes(StandardCharsets.UTF_8), 1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
