import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import javax.swing.JTextArea;

import org.json.simple.parser.ParseException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the Testing Server's jobs rest on: packets, calibration and C2H4 params, the CI900 flow check. */
class ServerRulesTest {
	static Client client;

	@BeforeAll
	static void createClient() {
		ServerGUI.textArea_server_consoles = new JTextArea();
		client = new Client(new ArrayList<Client>());
	}

	static String console() {
		return ServerGUI.textArea_server_consoles.getText();
	}

	@Test
	void packetChecksumFailsWhenAFieldChangesAndALineThatIsNoPacketIsRefused() throws Exception {
		String json = new Packet("CI900-1", "CALI", 2, 1, 0, 0, "175").toJSONString();
		assertTrue(new Packet(json).verifyChecksum());
		assertFalse(new Packet(json.replace("\"175\"", "\"176\"")).verifyChecksum());
		assertFalse(new Packet(json.replace("\"OT\":1", "\"OT\":2")).verifyChecksum());
		assertThrows(ParseException.class, () -> new Packet("CI900:hello"));
		assertThrows(NumberFormatException.class, () -> new Packet("{\"SID\":\"CI900-1\"}"));
	}

	@Test
	void calibrationParamsSkipAnUnknownIndexAndStopAtAValueThatIsNoNumber() {
		Calibration calibration = new Calibration(client);
		calibration.getParams("0,3:9,5:1,120");
		assertEquals(3, calibration.state);
		assertEquals(120, calibration.count_down);
		assertTrue(console().contains("Calibration: index out of bound"));
		calibration.getParams("2,1:3,x:0,4");
		assertEquals(1, calibration.is_device_open_loop);
		assertEquals(3, calibration.state);
		assertTrue(console().contains("Calibration: Can not parse Params"));
	}

	@Test
	void c2h4ParamsSkipAnUnknownIndexAndAValueThatIsNoNumber() {
		C2H4Sensor sensor = new C2H4Sensor(client);
		sensor.getC2H4Params("0,1800000:8,1:1,x:7,400");
		assertEquals(1800000, sensor.calibrated_offset);
		assertEquals(0f, sensor.calibrated_gain);
		assertEquals(400f, sensor.t_slope_offset);
		assertTrue(console().contains("C2H4Sensor:: index out of bound"));
		assertTrue(console().contains("C2H4Sensor:: Can not parse Params"));
	}

	@Test
	void ci900FlowIsCheckedOnlyInTheRunningStatesOneToFour() {
		C2H4Calibrator calibrator = client.c2h4calibrator;
		calibrator.flow_sensor.measurement = 120f;
		for (int state = 0; state <= 5; state++) {
			client.calibration.state = state;
			assertEquals(state == 0 || state == 5, calibrator.checkFlow(), "state " + state);
		}
		client.calibration.state = 2;
		calibrator.flow_sensor.measurement = 150f;
		assertTrue(calibrator.checkFlow());
		calibrator.flow_sensor.measurement = 250.5f;
		assertFalse(calibrator.checkFlow());
	}
}
