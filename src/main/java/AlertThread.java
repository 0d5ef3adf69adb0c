import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows one operator alert on its own thread, so the caller is not blocked while the modal dialog
 * waits for an answer.
 */
public class AlertThread extends Thread {

	
	public String alert_message = null;
	public JFrame myFrame = new JFrame();
	public int operator_decision;
	public MonitorClient mclient;
	public ControllerClient cclient;
	public Client client;
	//alert types
	public static final int STATE_ALERT = 0;
	public static final int CI900_FLOW_ALERT = 1;
	public static final int CALIBRATOR_FLOW_ALERT = 2;
	
	public int alert_type;
	
	//calibration state
	public int alert_calibration_state;
	
	public AlertThread(ControllerClient client, int alert_type) {
		cclient = client;
		this.alert_type = alert_type;
		alert_calibration_state = 0;
	}
	/**
	 * Only the Client constructor sets client, which the state alert and the CI900 alert both
	 * read.
	 */
	public AlertThread(MonitorClient client, int alert_type) {
		this.mclient = client;
		this.alert_type = alert_type;
		alert_calibration_state = 0;
	}
	
	public AlertThread(Client client, int alert_type) {
		this.client = client;
		this.alert_type = alert_type;
		this.alert_calibration_state = 0;	
	}
	
	@Override
	public void run () {
		if(alert_type == STATE_ALERT) {
			String[] options = {"No", "Yes"};
			
			// A null message shows nothing and sends nothing; an empty one shows the prompt
			// without the params line.
			if (alert_message != null) {
				if(alert_message.equals(""))
					operator_decision = 
					JOptionPane.showOptionDialog(myFrame,
					    "Do you want to continue to next state (yes) or stop (no)?",
					    "Option Dialog Box",
					    JOptionPane.YES_NO_OPTION,
					    JOptionPane.QUESTION_MESSAGE,
					    null,
					    options,
					    "No");
				else {
					// The result is the index in options, so 0 is "No" and 1 is "Yes"; closing the
					// dialog gives JOptionPane.CLOSED_OPTION, -1.
					operator_decision = 
						JOptionPane.showOptionDialog(myFrame,
						"Do you want to continue to next state (yes) or stop (no)?\n"
						+ "Please check params: " + alert_message,
					    "Option Dialog Box",
					    JOptionPane.YES_NO_OPTION,
					    JOptionPane.QUESTION_MESSAGE,
					    null,
					    options,
					    "No");
				}
				sendOperatorDecision(); //send the decision
			}
		}
		else if(alert_type == CI900_FLOW_ALERT) {
			JOptionPane.showMessageDialog(myFrame,
					"CI900 Flow value: " + String.valueOf(client.c2h4calibrator.flow_sensor.measurement) 
					+ " not in correct range: " + "[" + String.valueOf(C2H4Calibrator.C2H4_Param_Range.CI900_FLOW_MIN) + ","
					+ String.valueOf(C2H4Calibrator.C2H4_Param_Range.CI900_FLOW_MAX) 
					+ "]",
					"Inane warning",
					JOptionPane.WARNING_MESSAGE);
		}
		else if(alert_type == CALIBRATOR_FLOW_ALERT) {
			// Uses the first of client, cclient, mclient that is set.
			JOptionPane.showMessageDialog(myFrame,
					"CALIBRATOR Flow value: " + String.valueOf((client != null ? client.flow_sensor : cclient != null ? cclient.flow_sensor : mclient.flow_sensor).measurement) 
					+ " not in correct range: " + "[" + C2H4Calibrator.CALIBRATOR_FLOW_MIN + ","
					+ C2H4Calibrator.CALIBRATOR_FLOW_MAX 
					+ "]",
					"Inane warning",
					JOptionPane.WARNING_MESSAGE);
		}
	}
	
	
	//communication with calibrator
	public void sendOperatorDecision() {
		// The decision index goes out as text, for example "1" for "Yes".
		Packet packet = new Packet(client.clientID, client.deviceID, Packet.Command.CMD_RESPONSE_ALERT, Packet.ObjectType.OT_SENSOR, Packet.ObjectInstance.C2H4_SENSOR, Packet.ObjectProperty.OP_PARAM, String.valueOf(operator_decision));

		client.sendPacket(packet);
		
		client.printDebugMessage ("send: ", packet.toJSONString());

	}
	
	public void setAlertMessage(String str) {
		alert_message = str;
	}
	
	public void setAlertCalibrationState(int state) {
		alert_calibration_state = state;
	}
}
