/*
 * Drives the Testing Server window, whose devices talk in JSON packets: a device registers with a
 * packet to "HOST" and the server replies with its name, the ID plus "-" and a number, sent from
 * that name plus "-Thread". The setup binds a UDP socket on the server's broadcast port before the
 * window opens and then starts the server on a free port. Tests run in @Order against shared
 * static state. Each one registers its devices, selects them under Device List to reach their
 * panels, and ends with leave, which waits until each client has gone. dialog finds an alert by
 * its message and is used by ControllerTest too.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Testing Server, S1..S7 of ../shared/JOBS.md: devices play their part over loopback sockets or a serial line. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerGUITest {
	static ServerGUI gui;
	static int port;
	static DatagramSocket broadcast;

	@BeforeAll
	static void start() throws Exception {
		// Bound to loopback before the server starts so s1 can read a broadcast; the 12 s timeout
		// makes receive fail instead of hanging.
		broadcast = new DatagramSocket(Server.WIFLY_DEFAULT_PORT, InetAddress.getByName("127.0.0.1"));
		broadcast.setSoTimeout(12000);
		gui = Peer.onEdt(ServerGUI::new);
		Peer.onEdt(() -> {
			Peer.<JFrame>field(gui, "frmTestingServer").setVisible(true);
		});
		port = Peer.freePort();
		JTextField port_field = Peer.field(gui, "textField_port");
		Peer.onEdt(() -> {
			port_field.setText(String.valueOf(port));
		});
		Peer.click(button(ServerGUI.right_panel, "Start"));
		Peer.until(() -> console().contains("Server: : Started"), 5000);
	}

	static String console() {
		return ServerGUI.textArea_server_consoles.getText();
	}

	static JButton button(Container panel, String text) {
		return Peer.find(panel, JButton.class, button -> button.getText().equals(text));
	}

	/** a device that registered with the server, under the name the server answered */
	static Peer register(String id) throws Exception {
		Peer device = Peer.tcp(port);
		// Object property 2 with an empty value is the registration request; the answer is the
		// packet for this ID with property 2, whose value is the name.
		device.send(new Packet(id, "HOST", 0, 0, 0, 2, ""));
		Packet answer = device.awaitPacket(packet -> packet.receiverID.equals(id) && packet.object_property == 2, 5000);
		device.name = answer.value;
		assertTrue(device.name.matches(id + "-\\d+"), device.name);
		assertEquals(device.name + "-Thread", answer.senderID);
		Peer.until(() -> ServerGUI.list_model_clients.contains(device.name), 3000);
		return device;
	}

	static Client client(String name) {
		// Returns null rather than failing, so callers can poll until a client appears.
		for (Client client : Peer.<Server>field(gui, "server").client_list) {
			if (name.equals(client.deviceID)) {
				return client;
			}
		}
		return null;
	}

	/** devices that say "exit", once their client has ended (the clients update Device List from their own threads) */
	static void leave(Peer... devices) throws Exception {
		for (Peer device : devices) {
			// The client is looked up before "exit", since afterwards it leaves the list.
			Client client = client(device.name);
			device.send("exit");
			Peer.until(() -> !client.isAlive(), 3000);
			assertFalse(ServerGUI.list_model_clients.contains(device.name));
			Peer.until(() -> device.closed, 3000);
		}
	}

	/** clicking a name under Device List, once its panel is there: the panel that shows */
	static Component select(String name) throws Exception {
		Peer.until(() -> client(name) != null && client(name).panel_client != null && client(name).panel_client.getParent() != null, 3000);
		return Peer.onEdt(() -> {
			// Clearing first makes selecting the already selected name still fire a change, and
			// setting adjusting back to false ends with a final event that is not marked
			// adjusting.
			ServerGUI.jlist_clients.clearSelection();
			ServerGUI.jlist_clients.setValueIsAdjusting(true);
			ServerGUI.jlist_clients.setSelectedValue(name, false);
			ServerGUI.jlist_clients.setValueIsAdjusting(false);
			// The card that is visible in right_panel is the one the user sees.
			for (Component card : ServerGUI.right_panel.getComponents()) {
				if (card.isVisible()) {
					return card;
				}
			}
			return null;
		});
	}

	static String text(Object panel, String field) {
		return Peer.<JTextField>field(panel, field).getText();
	}

	static JDialog dialog(String message) throws InterruptedException {
		JDialog[] found = new JDialog[1];
		Peer.until(() -> {
			for (Window window : Window.getWindows()) {
				// Any showing dialog whose option pane message contains the text counts, so a
				// longer message matches too.
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getRootPane() != null
						&& Peer.find(((JDialog) window).getContentPane(),
						JOptionPane.class, pane -> String.valueOf(pane.getMessage()).contains(message)) != null) {
					found[0] = (JDialog) window;
					return true;
				}
			}
			return false;
		}, 5000);
		// as a user sees it: a dialog that changes or is answered before it has settled (the window shown, the
		// alert's thread waiting in it) loses the answer or the thread that AlertThread stops to close it
		Thread.sleep(500);
		return found[0];
	}

	@Test
	@Order(1)
	void s2RegistersListsShowsItsPanelPingsAndDrops() throws Exception {
		Peer ci900 = register("CI900");
		Peer cali = register("CALIS2");
		Peer stab = register("STAB");
		// The panel follows the ID's prefix: CI900, CALI or STAB.
		assertEquals(CI900Panel.class, select(ci900.name).getClass());
		assertEquals(C2H4CalibratorPanel.class, select(cali.name).getClass());
		assertEquals(StabilizerPanel.class, select(stab.name).getClass());

		Packet ping = ci900.awaitPacket(packet -> packet.command == Packet.Command.CMD_PING, 7000);
		assertEquals(ci900.name + "-Thread", ping.senderID);
		leave(ci900);

		// twelve pings that the device leaves unanswered drop it
		Client calibrator = client(cali.name);
		// Running the ping task directly as many times as MAX_CONNECTION_ALIVE stands in for that
		// many timer ticks with no answer.
		PingTimerTask pings = new PingTimerTask(calibrator);
		for (int i = 0; i < calibrator.MAX_CONNECTION_ALIVE; i++) {
			pings.run();
		}
		Peer.until(() -> !calibrator.isAlive(), 3000);
		assertFalse(ServerGUI.list_model_clients.contains(cali.name));
		leave(stab);
	}

	@Test
	@Order(2)
	void s2ReportsABadChecksumAndALineThatIsNoPacket() throws Exception {
		Peer stab = register("STAB");
		Packet changed = new Packet(stab.name, "HOST", 0, 0, 0, 2, "");
		// Changing the value after construction leaves the packet's checksum for the old value, so
		// the server rejects it.
		changed.value = "changed";
		stab.send(changed);
		Peer.until(() -> console().contains("received packet is invalid (checksum)"), 3000);
		// A line that is not a packet is reported and does not end the client.
		stab.send("hello");
		Peer.until(() -> console().contains("can not parse: hello"), 3000);
		leave(stab);
	}

	@Test
	@Order(3)
	void s3RelaysToANameOrAPartOfItAndAnswersErrForNobody() throws Exception {
		Peer ci900 = register("CI900");
		Peer cali = register("CALIS3");
		// "CALIS3" is only the start of the calibrator's name, and the relay still finds it.
		ci900.send(new Packet(ci900.name, "CALIS3", 1, 1, 0, 0, "to part"));
		assertEquals(ci900.name, cali.awaitPacket(packet -> packet.value.equals("to part"), 3000).senderID);
		cali.send(new Packet(cali.name, ci900.name, 1, 1, 0, 0, "to name"));
		ci900.awaitPacket(packet -> packet.value.equals("to name"), 3000);
		// With no matching client the server answers "ERR" from the sender's own thread.
		ci900.send(new Packet(ci900.name, "NOBODY", 1, 1, 0, 0, "lost"));
		Packet error = ci900.awaitPacket(packet -> packet.value.equals("ERR"), 3000);
		assertEquals(ci900.name + "-Thread", error.senderID);
		leave(ci900, cali);
	}

	@Test
	@Order(4)
	void s4CalibratorPanelShowsWhatIsRelayedToIt() throws Exception {
		Peer ci900 = register("CI900");
		Peer cali = register("CALIS4");
		C2H4CalibratorPanel panel = (C2H4CalibratorPanel) select(cali.name);
		// Values come as index,value pairs separated by ":": state 3 shows "PRESET SLOPE GAIN",
		// countdown 300, and 1s show as "ON".
		ci900.send(new Packet(ci900.name, cali.name, 2, 0, 0, 3, "0,3:1,300:2,1:3,1"));
		// These eight values fill the calibrated fields: index 0 gives offset 1800000, index 1
		// gain 350.0, index 7 slope offset 400.0.
		ci900.send(new Packet(ci900.name, cali.name, 2, 1, 1, 1, "0,1800000:1,350:2,40:3,25:4,100:5,200:6,300:7,400"));
		ci900.send(new Packet(ci900.name, cali.name, 2, 1, 0, 0, "175"));
		Peer.until(() -> text(panel, "textField_flow").equals("175.0"), 3000);
		assertEquals("PRESET SLOPE GAIN", text(panel, "textField_state"));
		assertEquals("300", text(panel, "textField_countdown"));
		assertEquals("ON", text(panel, "textField_is_device_open_loop"));
		assertEquals("ON", text(panel, "textField_is_calibrator_open_IN_valve"));
		assertEquals("1800000", text(panel, "textField_calibrated_offset"));
		assertEquals("350.0", text(panel, "textField_calibrated_gain"));
		assertEquals("400.0", text(panel, "textField_t_slope_offset"));

		// Setting index 3 to 0 turns the IN valve field "OFF", and the calibrator is sent a get
		// for object 1 0 0.
		ci900.send(new Packet(ci900.name, cali.name, 2, 0, 0, 3, "3,0"));
		Packet get = cali.awaitPacket(packet -> packet.command == Packet.Command.CMD_GET, 3000);
		assertEquals(cali.name + "-Thread", get.senderID);
		assertEquals("1 0 0", get.object_type + " " + get.object_instance + " " + get.object_property);
		Peer.until(() -> text(panel, "textField_is_calibrator_open_IN_valve").equals("OFF"), 3000);
		leave(ci900, cali);
	}

	@Test
	@Order(5)
	void s5AlertsShowClearAndTheAnswerGoesBackToTheCalibrator() throws Exception {
		Peer ci900 = register("CI900");
		Peer cali = register("CALIS5");
		String host = cali.name + "-Thread";
		// With state 2 set first, a CI900 flow of 120 is checked against 150 to 250.
		ci900.send(new Packet(ci900.name, cali.name, 2, 0, 0, 3, "0,2"));
		ci900.send(new Packet(ci900.name, cali.name, 2, 1, 0, 0, "120"));
		JDialog ci900_flow = dialog("CI900 Flow value: 120.0 not in correct range: [150,250]");
		ci900.send(new Packet(ci900.name, cali.name, 2, 1, 0, 0, "200"));
		Peer.until(() -> !ci900_flow.isShowing(), 3000);

		// The calibrator sends its flow to its own thread name, and 40 is checked against 50 to
		// 100.
		cali.send(new Packet(cali.name, host, 2, 1, 0, 0, "40"));
		JDialog calibrator_flow = dialog("CALIBRATOR Flow value: 40.0 not in correct range: [50,100]");
		cali.send(new Packet(cali.name, host, 2, 1, 0, 0, "75"));
		Peer.until(() -> !calibrator_flow.isShowing(), 3000);

		cali.send(new Packet(cali.name, host, 5, 1, 1, 1, "Check offset"));
		JDialog question = dialog("Please check params: Check offset");
		// Answering "Yes" sends 1 back to the calibrator as the alert response.
		Peer.click(button(question.getContentPane(), "Yes"));
		Packet decision = cali.awaitPacket(packet -> packet.command == Packet.Command.CMD_RESPONSE_ALERT, 3000);
		assertEquals("1", decision.value);
		assertEquals(host, decision.senderID);
		leave(ci900, cali);
	}

	@Test
	@Order(6)
	void s6Ci900NetworkSetThenGetShowsWhatTheDeviceHolds() throws Exception {
		Peer ci900 = register("CI900");
		CI900Panel panel = (CI900Panel) select(ci900.name);
		JTextField ssid = Peer.field(panel, "textField_ssid");
		JTextField password = Peer.field(panel, "textField_password");
		Peer.onEdt(() -> {
			ssid.setText("lab net");
			password.setText("secret");
		});
		Peer.click(button(panel, "Set"));
		Packet set = ci900.awaitPacket(packet -> packet.command == Packet.Command.CMD_SET, 3000);
		// Object 3, instance 0, property 4 holds the network as "ssid,password", with spaces sent
		// as "$".
		assertEquals("3 0 4 lab$net,secret", set.object_type + " " + set.object_instance + " " + set.object_property + " " + set.value);

		Peer.onEdt(() -> {
			ssid.setText("typed");
		});
		Peer.click(button(panel, "Get"));
		Packet get = ci900.awaitPacket(packet -> packet.command == Packet.Command.CMD_GET, 3000);
		assertEquals("3 0 4 ", get.object_type + " " + get.object_instance + " " + get.object_property + " " + get.value);
		ci900.send(new Packet(ci900.name, get.senderID, 2, 3, 0, 4, set.value));
		Peer.until(() -> ssid.getText().equals("lab$net") && password.getText().equals("secret"), 3000);
		leave(ci900);
	}

	@Test
	@Order(7)
	void s7SerialDeviceJoinsRegistersAndRelays() throws Exception {
		String[] ends = Peer.serialPair(97);
		@SuppressWarnings("unchecked")
		JComboBox<String> ports = Peer.find(ServerGUI.right_panel, JComboBox.class, box -> true);
		// The focus listeners list the new port so it can be selected.
		Peer.focus(ports);
		Peer.onEdt(() -> {
			ports.setSelectedItem(ends[0]);
		});
		assertEquals(ends[0], ports.getSelectedItem());
		Peer.click(button(ServerGUI.right_panel, "Open"));
		assertTrue(console().contains(ends[0] + " Port Opened!"));
		// the port's client, not registered yet, does not keep a panel from showing
		Peer tcp = register("CALIS7");
		assertEquals(C2H4CalibratorPanel.class, select(tcp.name).getClass());

		Peer serial = Peer.serial(ends[1]);
		// The serial device registers the same way as a TCP one.
		serial.send(new Packet("CI900U", "HOST", 0, 0, 0, 2, ""));
		String name = serial.awaitPacket(packet -> packet.receiverID.equals("CI900U"), 5000).value;
		Peer.until(() -> ServerGUI.list_model_clients.contains(name), 3000);
		assertEquals(CI900Panel.class, select(name).getClass());

		tcp.send(new Packet(tcp.name, name, 1, 3, 0, 4, "to serial"));
		serial.awaitPacket(packet -> packet.value.equals("to serial"), 3000);
		// two packets in one write: both are relayed
		serial.send(new Packet(name, tcp.name, 1, 0, 0, 4, "first").toJSONString() + "\n" + new Packet(name, tcp.name, 1, 0, 0, 4, "second").toJSONString());
		tcp.awaitPacket(packet -> packet.value.equals("first"), 3000);
		tcp.awaitPacket(packet -> packet.value.equals("second"), 3000);

		// Opening the port again is refused, since its client is still running.
		Peer.click(button(ServerGUI.right_panel, "Open"));
		assertTrue(console().contains(name + "-Thread client already exists!"));
		leave(tcp);
	}

	@Test
	@Order(8)
	void s1BroadcastsWhileStartedAndStopStopsServerAndClients() throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		broadcast.receive(packet);
		// The server broadcasts "@HN:" and the host's name to the default port while it runs.
		assertEquals("@HN:" + InetAddress.getLocalHost().getHostName(), new String(packet.getData(), 0, packet.getLength()));

		// a second server on a port that is taken says so and does not start
		new Server(port).run();
		assertTrue(console().contains("Server: ERROR: "));
		assertEquals(console().indexOf("Server: : Started"), console().lastIndexOf("Server: : Started"));

		Peer stab = register("STAB");
		Server server = Peer.field(gui, "server");
		Client client = client(stab.name);
		JButton stop = button(ServerGUI.right_panel, "Stop");
		Peer.click(stop);
		Peer.until(() -> stop.getText().equals("Start"), 12000);
		// Stop ends both the server thread and the client threads, and the port then refuses
		// connections.
		Peer.until(() -> !server.isAlive() && !client.isAlive(), 12000);
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
	}
}
