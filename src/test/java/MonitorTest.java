/*
 * Drives the Monitor window, which starts listening on port 50005 as it opens, while Peer objects
 * play devices over that port or over a pseudo-terminal pair. The Monitor answers each hello with
 * "@hello,<n>", and hello lists the device under its ID with that number appended. Static setup,
 * lists and the data.csv file in the working directory are shared by tests that run in @Order. Two
 * tests share order 3, and JUnit decides which runs first. One test runs the poll task directly on
 * stub clients, and the last one stops and restarts the server.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The CI-900 Monitor, M1..M6 of ../shared/JOBS.md: its window listens on 50005 as it opens. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonitorTest {
	static final int PORT = 50005;
	static Monitor monitor;
	static Container window;

	@BeforeAll
	static void open() throws Exception {
		// A relative path: the Monitor logs data lines to data.csv in the working directory, and
		// m4 reads it back.
		new File("data.csv").delete();
		monitor = Peer.onEdt(Monitor::new);
		JFrame frame = Peer.field(monitor, "frmCidMonitor");
		Peer.onEdt(() -> {
			frame.setVisible(true);
		});
		window = frame.getContentPane();
		// No click is needed, since the window starts its own server; the wait covers a start that
		// ends after the constructor.
		Peer.until(() -> Monitor.textArea.getText().contains("Server: : Started"), 5000);
	}

	static JButton button(Container panel, String text) {
		return Peer.find(panel, JButton.class, button -> button.getText().equals(text));
	}

	/** a device that said hello over WiFi, under the name it is listed as */
	static Peer hello(String id) throws Exception {
		Peer device = Peer.tcp(PORT);
		device.send(id + ":hello");
		// The listed name is the ID plus the second field of the reply, so "@hello,3" lists CI900M
		// as "CI900M3".
		device.name = id + device.await(line -> line.startsWith("@hello,"), 5000).split(",")[1];
		// the list shows a device a moment before its client counts it as connected
		Peer.until(() -> Monitor.list_model_clients.contains(device.name) && client(device.name).is_connected, 3000);
		return device;
	}

	static void select(String name) throws Exception {
		Peer.onEdt(() -> {
			Monitor.list.setSelectedValue(name, false);
		});
		Peer.until(() -> monitor.selectingClient != null && name.equals(monitor.selectingClient.deviceID), 3000);
	}

	static MonitorClient client(String name) {
		// Only monitor.server is searched, so after a restart this finds clients of the new
		// server.
		for (MonitorClient client : monitor.server.client_list) {
			if (name.equals(client.deviceID)) {
				return client;
			}
		}
		throw new AssertionError("no client " + name);
	}

	static String data(String id, String c2h4) {
		return id + ",data,2026-12-10,10:00:00," + c2h4 + ",ppm,0.5,20.5,22.5,45.5,101.5,200.5,ON,OFF,ON";
	}

	@Test
	@Order(1)
	void m2HelloIsAnsweredListedPingedAndEndedOrDropped() throws Exception {
		Peer device = hello("CI900M");
		assertTrue(device.name.matches("CI900M\\d+"), device.name);
		device.await("@ping"::equals, 7000);
		// The ping is answered before "doneTCP", which removes the device and closes its socket.
		device.send("AOK");
		device.send("doneTCP");
		Peer.until(() -> !Monitor.list_model_clients.contains(device.name), 3000);
		Peer.until(() -> device.closed, 3000);

		Peer silent = hello("CI900Q");
		// With connection_alive forced to 1 the device is dropped within 8 s; its ping may already
		// be queued, so the second await allows only 1 s.
		client(silent.name).connection_alive = 1;
		Peer.until(() -> !Monitor.list_model_clients.contains(silent.name), 8000);
		silent.await("@ping"::equals, 1000);
	}

	@Test
	@Order(2)
	void m3SerialPortIsListedOpenedAndGreeted() throws Exception {
		String[] ends = Peer.serialPair(98);
		Peer.focus(monitor.comboBox);
		Peer.onEdt(() -> {
			monitor.comboBox.setSelectedItem(ends[0]);
		});
		// The port is listed only if focus ran the refresh, so this shows the new port could be
		// selected.
		assertEquals(ends[0], monitor.comboBox.getSelectedItem());
		Peer.click(button(window, "Open"));
		assertTrue(Monitor.textArea.getText().contains(ends[0] + " Port Opened!"));

		Peer serial = Peer.serial(ends[1]);
		serial.send("CI900U:hello");
		String name = "CI900U" + serial.await(line -> line.startsWith("@hello,"), 5000).split(",")[1];
		Peer.until(() -> Monitor.list_model_clients.contains(name), 3000);
		// two lines in one read: the second is not lost
		select(name);
		// Both lines go in one write; only the second value is left on the label.
		serial.send(data("CI900U", "0.5") + "\n" + data("CI900U", "2.5"));
		Peer.until(() -> monitor.C2H4Value.getText().equals("2.5ppm"), 3000);

		Peer.onEdt(() -> {
			// A path with nothing behind it is added by hand to reach the failure message.
			monitor.comboBox.addItem("/dev/ttyUSB_none");
			monitor.comboBox.setSelectedItem("/dev/ttyUSB_none");
		});
		Peer.click(button(window, "Open"));
		assertTrue(Monitor.textArea.getText().contains("/dev/ttyUSB_none Port Open failed!"));
	}

	@Test
	@Order(3)
	void m4PollsShowsTheSelectedDeviceAndLogsEachDataLine() throws Exception {
		Peer device = hello("CI900R");
		select(device.name);
		device.await("@get data"::equals, 5000);
		device.send(data("CI900R", "1.5"));
		// Unlike the Controller, the CO2 label ends in "%" alone.
		Peer.until(() -> String.join("|", monitor.C2H4Value.getText(), monitor.CO2Value.getText(), monitor.O2Value.getText(),
				monitor.TemperatureValue.getText(), monitor.RHValue.getText(), monitor.FlowrateValue.getText(), monitor.ChamberInBtn.getText(),
				monitor.ChamberOutBtn.getText(), monitor.LoopBtn.getText())
				.equals("1.5ppm| CO2 0.5%|  O2 20.5%| T 22.5C|RH 45.5%|Flow 200.5ml/min|ON|OFF|ON"), 3000);
		assertTrue(Files.readAllLines(Paths.get("data.csv")).contains(data("CI900R", "1.5")));

		// A data line cut after the date is logged as incomplete.
		device.send("CI900R,data,2026-12-10");
		Peer.until(() -> Monitor.textArea.getText().contains("incomplete data: CI900R,data,2026-12-10"), 3000);
	}

	@Test
	@Order(3)
	void m4EachDeviceIsPolledEveryPollIntervalWhateverTheOtherDevices() {
		List<List<String>> sent = new ArrayList<>();
		List<MonitorPingTimerTask> ticks = new ArrayList<>();
		// One stub client per poll interval, in ticks; sendPacket is overridden to record the
		// packet text.
		for (int i = 0; i < (int) Monitor.spinner.getValue(); i++) {
			List<String> lines = new ArrayList<>();
			MonitorClient client = new MonitorClient(new ArrayList<MonitorClient>()) {
				@Override
				public void sendPacket(String packet) {
					lines.add(packet);
				}
			};
			// The task presumably skips clients whose thread is not running, so the flag is set by
			// hand.
			client.is_thread_running = true;
			sent.add(lines);
			ticks.add(new MonitorPingTimerTask(client));
		}
		for (int second = 0; second < 2 * (int) Monitor.spinner.getValue(); second++) {
			// Each round runs every task once, like one timer tick for each client.
			ticks.forEach(MonitorPingTimerTask::run);
		}
		for (List<String> lines : sent) {
			// Over two intervals every client is polled exactly twice; with a spinner of 3, three
			// clients and six rounds give each one two "@get data\n".
			assertEquals(2, lines.stream().filter("@get data\n"::equals).count());
		}
	}

	@Test
	@Order(4)
	void m5KeysSendSetKeyToTheSelectedDevice() throws Exception {
		Peer device = hello("CI900K");
		select(device.name);
		JTabbedPane tabs = Peer.find(window, JTabbedPane.class, pane -> true);
		List<JButton> keys = new ArrayList<>();
		// The predicate always returns false, so every button on the Monitor tab is clicked.
		Peer.find((Container) tabs.getComponentAt(tabs.indexOfTab("Monitor")), JButton.class, button -> !keys.add(button));
		for (JButton key : keys) {
			Peer.click(key);
		}
		Set<String> sent = new TreeSet<>();
		for (int i = 0; i < keys.size(); i++) {
			sent.add(device.await(line -> line.startsWith("@setKey,"), 3000));
		}
		assertEquals(new TreeSet<>(List.of("@setKey,left,", "@setKey,up,", "@setKey,down,", "@setKey,right,", "@setKey,enter,",
				"@setKey,stop,", "@setKey,save,", "@setKey,chIN,", "@setKey,chOUT,", "@setKey,Loop,")), sent);
	}

	@Test
	@Order(5)
	void m6SaveToDeviceSendsTheNetworkOrSaysNoDeviceSelected() throws Exception {
		Peer device = hello("CI900N");
		select(device.name);
		Peer.onEdt(() -> {
			Peer.<JTextField>field(monitor, "textField_1").setText("lab net");
			Peer.<JPasswordField>field(monitor, "passwordField").setText("pass 1");
		});
		Peer.click(button(window, "Save to Device"));
		device.await("@setNW,lab$net,pass$1,"::equals, 3000);

		Peer.onEdt(() -> {
			Monitor.list.clearSelection();
		});
		Peer.click(button(window, "Save to Device"));
		// With nothing selected, Save to Device only writes this message.
		assertTrue(Monitor.textArea.getText().contains("No device selected!"));
	}

	@Test
	@Order(6)
	void m1StopStopsListeningAndStartListensAgain() throws Exception {
		// a second server on the port that is taken says so and does not start
		new MonitorServer(PORT).run();
		assertTrue(Monitor.textArea.getText().contains("Server: ERROR: "));
		assertEquals(Monitor.textArea.getText().indexOf("Started"), Monitor.textArea.getText().lastIndexOf("Started"));

		// A device is selected before the stop, so the restart must show readings of a device
		// chosen afterwards.
		select(hello("CI900B").name);
		MonitorServer listening = monitor.server;
		assertEquals("Stop", monitor.btnNewButton_2.getText());
		Peer.click(monitor.btnNewButton_2);
		// Stopping takes a while, so the test waits for the label and then for the old server
		// thread to end.
		Peer.until(() -> monitor.btnNewButton_2.getText().equals("Start"), 12000);
		Peer.until(() -> !listening.isAlive(), 12000);
		// Nothing listens after the stop, so connecting is refused.
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", PORT).close());

		Peer.click(monitor.btnNewButton_2);
		// Start takes effect within the click, so the label is already "Stop".
		assertEquals("Stop", monitor.btnNewButton_2.getText());
		// the readings of the device selected after the restart are shown
		Peer device = hello("CI900A");
		select(device.name);
		device.send(data("CI900A", "7.5"));
		Peer.until(() -> monitor.C2H4Value.getText().equals("7.5ppm"), 3000);
	}
}
