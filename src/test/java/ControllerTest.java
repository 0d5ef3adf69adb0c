/*
 * Drives the Controller window through its Swing components while Peer objects play devices over a
 * loopback socket on a free port or over a pseudo-terminal pair. The @BeforeAll method builds the
 * window on the event thread, types the port and starts the server. The tests then share that one
 * controller, its static lists and its output file in the order their @Order values give. Three
 * tests share order 8, so JUnit decides how those three run relative to each other. Most tests
 * connect with hello, pick the device with select and end it with "doneTCP", so later tests do not
 * find earlier devices still listed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jfree.data.time.TimeSeries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The F-900 Controller, C1..C7 of ../shared/JOBS.md: devices over loopback sockets or a serial line. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ControllerTest {
	static Controller controller;
	static Container window;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// Removing the default output file means the lines c3 finds in it were written during this
		// run.
		new File(System.getProperty("user.home"), "data.csv").delete();
		// Swing objects are built on the event thread; onEdt returns the constructed Controller
		// once that has finished.
		controller = Peer.onEdt(Controller::new);
		// The frame is read by reflection by its field name, as are the other named fields below.
		JFrame frame = Peer.field(controller, "frmController");
		Peer.onEdt(() -> {
			frame.setVisible(true);
		});
		window = frame.getContentPane();
		port = Peer.freePort();
		Peer.onEdt(() -> {
			Peer.<JTextField>field(controller, "textField").setText(String.valueOf(port));
		});
		// The click returns before the server is up, so the setup polls the console for the start
		// message.
		Peer.click(controller.btnNewButton_2);
		Peer.until(() -> Controller.textArea.getText().contains("Server: : Started"), 5000);
	}

	static JButton button(Container panel, String text) {
		// find returns null when no button has that text, so a missing button fails as a
		// NullPointerException at the click.
		return Peer.find(panel, JButton.class, button -> button.getText().equals(text));
	}

	/** a device that said hello over WiFi: listed under its ID */
	static Peer hello(String id) throws Exception {
		Peer device = Peer.tcp(port);
		device.send(id + ":hello");
		// name is set only after the controller lists the ID, so the returned Peer is always one
		// the controller knows.
		Peer.until(() -> Controller.list_model_clients.contains(id), 3000);
		device.name = id;
		return device;
	}

	static void select(String name) throws Exception {
		Peer.onEdt(() -> {
			Controller.list.setSelectedValue(name, false);
		});
		// The selection listener sets selectingClient on its own, so the wait ends only when it
		// holds a client with this ID.
		Peer.until(() -> controller.selectingClient != null && name.equals(controller.selectingClient.deviceID), 3000);
	}

	static ControllerClient client(String name) {
		// The search is by deviceID over the server's live client list, and a missing name fails
		// the test with that name.
		for (ControllerClient client : Controller.server.client_list) {
			if (name.equals(client.deviceID)) {
				return client;
			}
		}
		throw new AssertionError("no client " + name);
	}

	/** what the Monitor tab shows: C2H4, CO2, O2, T, RH, flow, chamber in, chamber out, loop */
	static String shown() {
		// The nine label texts are joined with "|" so that one string comparison checks the whole
		// Monitor tab at once.
		return String.join("|", controller.C2H4Value.getText(), controller.CO2Value.getText(), controller.O2Value.getText(),
				controller.TemperatureValue.getText(), controller.RHValue.getText(), controller.FlowrateValue.getText(),
				controller.ChamberInBtn.getText(), controller.ChamberOutBtn.getText(), controller.LoopBtn.getText());
	}

	static String ci900(String id, String c2h4) {
		// After ID, "data", date and time come the C2H4 value and its unit, then CO2, O2, T, RH, a
		// field the Monitor tab never shows (101.5), flow, and the three valve states; c3 expects
		// 2.5 to show as "2.5ppm" and 200.5 as "Flow 200.5ml/min".
		return id + ",data,2026-12-10,10:00:00," + c2h4 + ",ppm,0.5,20.5,22.5,45.5,101.5,200.5,ON,OFF,ON";
	}

	static String stabilizing(String id, String offset, int state, int count) {
		// The tail appends 350.5 as the C2H4 gain, then the given offset, state and count; the c7
		// tests vary only these three, with 1800000, 0 and 700 as the case that starts
		// stabilization.
		return id + ",data,2026-12-10,10:00:00,1.5,ppm,0.5,20.5,22.5,45.5,101.5,200.5,OFF,OFF,OFF,STAB,-,-,-,-,-,-,OFF,OFF,OFF,350.5,"
				+ offset + "," + state + "," + count;
	}

	static List<String> lines(File file) {
		try {
			return Files.readAllLines(file.toPath());
		} catch (IOException e) {
			// An unreadable or missing file counts as empty, so a polling check retries instead of
			// throwing before the file exists.
			return List.of();
		}
	}

	@Test
	@Order(1)
	void c1AsksAConnectionThatHasNotSaidHelloForItsId() throws Exception {
		Peer device = Peer.tcp(port);
		// The raw connection says nothing at first, so the controller asks it for its ID, within
		// 12 s.
		device.await("@get ID"::equals, 12000);
		device.send("CI900C:hello");
		Peer.until(() -> Controller.list_model_clients.contains("CI900C"), 3000);
		// "doneTCP" ends the device's connection, as at the end of every test below.
		device.send("doneTCP");
	}

	@Test
	@Order(2)
	void c2RegistersCi900F950AndStabOverWifiOrSerialPingsAndDrops() throws Exception {
		Peer ci900 = hello("CI900W");
		Peer f950 = hello("F950W");
		Peer stab = hello("STABW");
		// The type is taken from the start of the ID, for example "F950W" gives F950.
		assertEquals("CI900 F950 STAB", client("CI900W").devType + " " + client("F950W").devType + " " + client("STABW").devType);

		// serialPair links /dev/ttyUSB99 to a pseudo-terminal whose other end the serial Peer
		// opens.
		String[] ends = Peer.serialPair(99);
		// Running the combo box's own focus listeners lets it list the new port before it is
		// selected.
		Peer.focus(controller.comboBox);
		Peer.onEdt(() -> {
			controller.comboBox.setSelectedItem(ends[0]);
		});
		Peer.click(button(window, "Open"));
		// The click runs on the event thread and waits for it, so the "Port Opened!" message is
		// already in the console when it returns.
		assertTrue(Controller.textArea.getText().contains(ends[0] + " Port Opened!"));
		Peer serial = Peer.serial(ends[1]);
		serial.await("@get ID"::equals, 5000);
		serial.send("F950V:hello");
		Peer.until(() -> Controller.list_model_clients.contains("F950V"), 3000);

		ci900.await("@ping"::equals, 7000);
		// Forcing connection_alive to 1 after the first ping should make the controller drop
		// CI900W within the 8 s wait.
		client("CI900W").connection_alive = 1;
		Peer.until(() -> !Controller.list_model_clients.contains("CI900W"), 8000);
		f950.send("doneTCP");
		stab.send("doneTCP");
	}

	@Test
	@Order(3)
	void c3ShowsReadingsPlotsAndWritesOneLineEachToTheOutputFile() throws Exception {
		Peer ci900 = hello("CI900R");
		select("CI900R");
		File output = new File(System.getProperty("user.home"), "data.csv");
		// The output field defaults to data.csv in the user's home directory.
		assertEquals(output.getPath(), Peer.<JTextField>field(controller, "textField_2").getText());
		// Once the device is selected the controller polls it with "@get data".
		ci900.await("@get data"::equals, 7000);
		ci900.send(ci900("CI900R", "1.5"));
		ci900.send(ci900("CI900R", "2.5"));
		// Only the second reading is left on the labels; the CO2 label reads "%(ppm)" here, unlike
		// the Monitor's "%".
		Peer.until(() -> shown().equals("2.5ppm| CO2 0.5%(ppm)|  O2 20.5%| T 22.5C|RH 45.5%|Flow 200.5ml/min|ON|OFF|ON"), 3000);
		Peer.until(() -> Controller.charts.dataset.getSeries(0).getItemCount() > 0, 3000);
		// containsAll, not equality, since other devices' lines may share the file.
		assertTrue(lines(output).containsAll(List.of(ci900("CI900R", "1.5"), ci900("CI900R", "2.5"))));

		File picked = new File(System.getProperty("user.home"), "picked.csv").getAbsoluteFile();
		picked.delete();
		// The old writer is kept so that the test can check afterwards that choosing a new file
		// closed it.
		PrintWriter previous = Controller.writer;
		// invokeLater rather than onEdt, since the modal chooser would block invokeAndWait until
		// it closed; the test polls for the dialog instead and approves it on the event thread.
		EventQueue.invokeLater(() -> button(window, "...").doClick());
		Peer.until(controller.fc::isShowing, 5000);
		Peer.onEdt(() -> {
			controller.fc.setSelectedFile(picked);
			controller.fc.approveSelection();
		});
		Peer.until(() -> Peer.<JTextField>field(controller, "textField_2").getText().equals(picked.getPath()), 3000);
		ci900.send(ci900("CI900R", "3.5"));
		ci900.send(ci900("CI900R", "4.5"));
		// Equality proves that only the two readings after the switch went to the new file.
		Peer.until(() -> lines(picked).equals(List.of(ci900("CI900R", "3.5"), ci900("CI900R", "4.5"))), 3000);
		previous.print("");
		// PrintWriter never throws; writing to a closed one sets the flag that checkError returns.
		assertTrue(previous.checkError(), "the previous output file is closed: writing to it fails");
		ci900.send("doneTCP");
	}

	@Test
	@Order(4)
	void c3F950ReadsFieldsFiveToTenAndNaLeavesTheLastTemperatureAndHumidity() throws Exception {
		Peer f950 = hello("F950R");
		select("F950R");
		// For an F950 the fields after the time are 0, C2H4 4.5, O2 20.5, CO2 0.5, RH 45.5, T 22.5
		// and flow 150.5, and the valves show N/A.
		f950.send("F950R,data,2026-12-10,10:00:00,0,4.5,20.5,0.5,45.5,22.5,150.5");
		Peer.until(() -> shown().equals("4.5ppm| CO2 0.5%(ppm)|  O2 20.5%| T 22.5C|RH 45.5%|Flow 150.5ml/min|N/A|N/A|N/A"), 3000);
		// N/A in the RH and T fields leaves 22.5 and 45.5 on the labels while C2H4 and flow
		// change.
		f950.send("F950R,data,2026-12-10,10:00:05,0,5.5,20.5,0.5,N/A,N/A,160.5");
		Peer.until(() -> shown().equals("5.5ppm| CO2 0.5%(ppm)|  O2 20.5%| T 22.5C|RH 45.5%|Flow 160.5ml/min|N/A|N/A|N/A"), 3000);
		f950.send("doneTCP");
	}

	@Test
	@Order(5)
	void c4KeysSendSetKeyToTheSelectedDevice() throws Exception {
		Peer device = hello("CI900K");
		select("CI900K");
		JTabbedPane tabs = Peer.find(window, JTabbedPane.class, pane -> true);
		List<JButton> keys = new ArrayList<>();
		Peer.find((Container) tabs.getComponentAt(tabs.indexOfTab("Monitor")), JButton.class,
				button -> !button.getText().matches("[+-]") && !keys.add(button));
		for (JButton key : keys) {
			Peer.click(key);
		}
		Set<String> sent = new TreeSet<>();
		for (int i = 0; i < keys.size(); i++) {
			// One await per clicked key, gathered in a sorted set so the order of arrival does not
			// matter; a repeated key would shrink the set and fail the equality.
			sent.add(device.await(line -> line.startsWith("@setKey,"), 3000));
		}
		assertEquals(new TreeSet<>(List.of("@setKey,left,", "@setKey,up,", "@setKey,down,", "@setKey,right,", "@setKey,enter,",
				"@setKey,stop,", "@setKey,save,", "@setKey,chIN,", "@setKey,chOUT,", "@setKey,Loop,")), sent);
		device.send("doneTCP");
	}

	@Test
	@Order(6)
	void c5SaveToDeviceSendsTheNetworkAndSetSeriesRelistsTheDevice() throws Exception {
		Peer ci900 = hello("CI900S");
		select("CI900S");
		Peer.onEdt(() -> {
			Peer.<JTextField>field(controller, "textField_1").setText("lab net");
			Peer.<JPasswordField>field(controller, "passwordField").setText("pass 1");
			// Series parts 14 and 7 are sent as "14007", the second padded to three digits, and
			// the device is then listed as "CI900-14007".
			Controller.spinner_5.setValue(14);
			Controller.spinner_6.setValue(7);
		});
		Peer.click(button(window, "Save to Device"));
		// Spaces in the name and password go out as "$", as in "lab$net".
		ci900.await("@setNW,lab$net,pass$1,"::equals, 3000);
		Peer.click(button(window, "Set Series"));
		ci900.await("@set series $14007$"::equals, 3000);
		assertTrue(Controller.list_model_clients.contains("CI900-14007"));
		assertFalse(Controller.list_model_clients.contains("CI900S"));
		ci900.send("doneTCP");
	}

	@Test
	@Order(7)
	void c6SelectingEnablesTheCalibrationTabAndItsButtonsSendTheirCommands() throws Exception {
		Peer f950 = hello("F950C");
		select("F950C");
		// The list's own focus listener is run to enable the calibration tab and request "@get
		// param_csv".
		Peer.focus(Controller.list);
		f950.await("@get param_csv"::equals, 3000);
		assertTrue(controller.btnSetZeroes.isEnabled());
		// The last field, 0.25, is loaded into spinner_1 as a Float, which the equals check below
		// relies on.
		f950.send("F950C,param_csv,-,-,-,-,-,-,-,-,-,-,-,-,-,-,-,0.25");
		Peer.until(() -> Controller.spinner_1.getValue().equals(0.25f), 3000);
		Peer.onEdt(() -> {
			Controller.spinner_1.setValue(0.5f);
		});
		// Changing the spinner sends the new flow unit straight away, with no button.
		f950.await("@set flow_unit $0.5$"::equals, 3000);
		Peer.click(controller.btnSetZeroes);
		f950.await("@set zero_auto "::equals, 3000);
		Peer.click(controller.btnSetSpan);
		f950.await("@set span_auto o2g2 $50.0$"::equals, 3000);
		Peer.click(controller.btnSend);
		f950.await("@get param_info"::equals, 3000);
		f950.send("AOK");
		f950.send("param_info,flow_unit=0.5");
		Peer.until(() -> Controller.textArea.getText().contains("param_info,flow_unit=0.5"), 3000);
		// The reply "AOK" is not written to the console, while the param_info line is.
		assertFalse(Controller.textArea.getText().contains("AOK"));

		Peer ci900 = hello("CI900Z");
		select("CI900Z");
		Peer.focus(Controller.list);
		// On a CI900 the zero-all button is enabled too; it and the field named button are read by
		// reflection.
		JButton zero_all = Peer.field(controller, "btnNewButton_9");
		assertTrue(zero_all.isEnabled());
		Peer.click(zero_all);
		ci900.await("@set zero_all_auto"::equals, 3000);
		Peer.click(Peer.field(controller, "button"));
		ci900.await("@set humid in span_auto "::equals, 3000);
		Peer.click(controller.button_5);
		ci900.await("@set span_auto co2_hires $20$"::equals, 3000);
		f950.send("doneTCP");
		ci900.send("doneTCP");
	}

	@Test
	@Order(8)
	void c7PairsTheStabilizerAndStartsStabilization() throws Exception {
		Peer stab = hello("STAB7");
		Peer ci900 = hello("CI900T");
		ci900.send(stabilizing("CI900T", "1800000", 0, 700));
		// With offset 1800000, state 0 and count 700 the controller tells the CI900 to enter state
		// 1 and the stabilizer to take it as output.
		ci900.await("@setParam stabstate $1$"::equals, 3000);
		stab.await("@setOutput CI900T"::equals, 3000);
		// a second gain within the same minute replaces the first on the gain chart
		ci900.send(stabilizing("CI900T", "1800000", 0, 700).replace("350.5", "360.5"));
		// The gain is compared as a float, and 360.5 is exact in binary.
		Peer.until(() -> client("CI900T").stabilization.C2H4gain_previous == 360.5f, 3000);
		TimeSeries gain = Controller.stab_charts.SeriesTable.get("CI900T");
		assertEquals(360.5, gain.getValue(gain.getItemCount() - 1).doubleValue());
		ci900.send("doneTCP");
		stab.send("doneTCP");
		// The stabilizer's "doneTCP" removes it from the list before c7's later test registers
		// STAB8.
		Peer.until(() -> !Controller.list_model_clients.contains("STAB7"), 3000);
	}

	@Test
	@Order(8)
	void calibratorFlowOutsideItsRangeRaisesAnAlertThatClearsInRange() throws Exception {
		// The calibrator client is built with an empty list and no connection, and its packets are
		// processed on the test thread.
		ControllerClient calibrator = new ControllerClient(new ArrayList<ControllerClient>());
		calibrator.deviceID = "CALI-1";
		calibrator.clientID = "CALI-1-Thread";
		// Flow 40 is below the calibrator's range of 50 to 100, so an alert dialog opens;
		// ServerGUITest.dialog finds it by its message.
		calibrator.processPacket(new Packet("CALI-1", "CALI-1-Thread", 2, 1, 0, 0, "40"));
		JDialog alert = ServerGUITest.dialog("CALIBRATOR Flow value: 40.0 not in correct range: [50,100]");
		// A flow of 75 in range clears the alert.
		calibrator.processPacket(new Packet("CALI-1", "CALI-1-Thread", 2, 1, 0, 0, "75"));
		Peer.until(() -> !alert.isShowing(), 3000);
		// A value that is not a number is reported, not thrown.
		calibrator.processPacket(new Packet("CALI-1", "CALI-1-Thread", 2, 1, 0, 0, "x"));
		assertTrue(Controller.textArea.getText().contains("Can not parse measurement: x"));
	}

	@Test
	@Order(8)
	void aSecondValueInTheSamePeriodReplacesTheFirstOnTheCharts() {
		for (CopyOfXYchart.CHART_TYPE type : CopyOfXYchart.CHART_TYPE.values()) {
			// Each chart type gets two values appended at once, so both land in the same time
			// period.
			CopyOfXYchart chart = new CopyOfXYchart(type, "Gain");
			chart.appendDataset(new float[] {1, 2, 3});
			chart.appendDataset(new float[] {4, 5, 6});
			// The first point of series 0 now holds 4, from the second append.
			assertEquals(4.0, chart.dataset.getSeries(0).getValue(0).doubleValue());
		}
	}

	@Test
	@Order(9)
	void c7StabilizationStartsOnlyBelowTheOffsetInStateZeroPastTheCountAndStopsWithoutStabilizer() throws Exception {
		Peer stab = hello("STAB8");
		Peer ci900 = hello("CI900U");
		for (String line : List.of(stabilizing("CI900U", "2100000", 0, 700), stabilizing("CI900U", "1800000", 2, 700),
				stabilizing("CI900U", "1800000", 0, 600))) {
			ci900.send(line);
			// The stabilizer is still named as output each time, so the controller has handled the
			// line before the check.
			stab.await("@setOutput CI900U"::equals, 3000);
			Thread.sleep(100);
			// The short sleep leaves room for a late "@setParam"; lines still holds everything the
			// CI900 got, since nothing was awaited on it.
			assertFalse(ci900.lines.stream().anyMatch(sent -> sent.startsWith("@setParam")), line);
		}
		stab.send("doneTCP");
		// Once the stabilizer leaves, the CI900's stabilization holds no stabilizer.
		Peer.until(() -> client("CI900U").stabilization.stabilizer == null, 3000);
		ci900.send(stabilizing("CI900U", "1800000", 1, 700));
		// Now a line in state 1 makes the controller set the state back to 0.
		ci900.await("@setParam stabstate $0$"::equals, 3000);
	}
}
