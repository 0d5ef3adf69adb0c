/*
 * Holds the host side of one connected device: its registration, the IDs used to address it, and
 * the queue through which other clients hand it packets. A subclass supplies the link. It passes
 * each received line to processReceivedMessage and loops over processQueue until is_thread_running
 * is cleared or connection_alive reaches zero. The first OP_INFO packet addressed to "HOST"
 * registers the device, starts the ping timer and builds its panel. Later packets are placed in
 * the queue of the client whose clientID matches the receiver. processPacket then either handles
 * replies meant for this client or sends the packet out over its own link. While doing so it opens
 * or closes alert dialogs based on flow and calibration state.
 */
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.simple.parser.ParseException;

public class Client extends Thread{
	//Define client ID
	public String clientID = null;
	public String deviceID = null;
	public String networkID;
	public String password;
	public ArrayList<Client> client_list = null;

	/**
	 * Filled by other clients' forwardPacket and drained one packet per processQueue call by this
	 * client's own thread; capacity 32, so put blocks while it is full.
	 */
	public BlockingQueue<Packet> InQueue;
	public boolean is_thread_running;
	public Timer timer = null;
	/**
	 * In milliseconds: the ping timer task fires every 5000 ms, and 12 such intervals make the 60
	 * s noted below.
	 */
	public final int PING_INTERVAL = 5000;
	public final int MAX_CONNECTION_ALIVE = 12; //equivalent 60s
	/**
	 * The subclass run loops end once this reaches zero; processPacket resets it to 12 whenever a
	 * packet addressed to this client arrives.
	 */
	public int connection_alive = MAX_CONNECTION_ALIVE;
	public Calibration calibration;
	public C2H4Calibrator c2h4calibrator;
	public FlowSensor flow_sensor;
	public C2H4Sensor c2h4_sensor;
	public final String CI900_PREFIX = "CI900";
	public final String CALI_PREFIX = "CALI";
	public final String STAB_PREFIX = "STAB";
	public DevicePanel panel_client = null;
	public AlertThread state_alert_thread = null;
	public AlertThread ci900_flow_alert_thread = null;
	/**
	 * Each alert dialog lives in its own thread; a finished Java thread cannot be restarted, so
	 * processPacket creates a fresh AlertThread each time an alert must reappear.
	 */
	public AlertThread calibrator_flow_alert_thread = null;

	public Client(ArrayList<Client> clients) {
		setName("client");
		client_list = clients;
		// Any client's forwardPacket may put packets here while this client's thread takes them.
		InQueue = new ArrayBlockingQueue<Packet>(32);
		timer = null;
		is_thread_running = false;
		
		calibration = new Calibration(this);
		flow_sensor = new FlowSensor(this);
		c2h4_sensor = new C2H4Sensor(this);
		c2h4calibrator = new C2H4Calibrator(this);
		
		//create alert thread (0: state, 1: CI900 flow, 2: calibrator flow)
		state_alert_thread = new AlertThread(this, AlertThread.STATE_ALERT);
		ci900_flow_alert_thread = new AlertThread(this, AlertThread.CI900_FLOW_ALERT);
		calibrator_flow_alert_thread = new AlertThread(this, AlertThread.CALIBRATOR_FLOW_ALERT);

	}

	/**
	 * Empty here; the subclasses override it with their read/queue loops.
	 */
	public void run (){

	}

	/**
	 * Parses a line, checks its checksum, and either registers the device or forwards the packet;
	 * parse or number errors are logged and the line is dropped.
	 */
	public void processReceivedMessage(String message) {
		Packet packet = null;
		try {
			packet = new Packet(message);
			if (packet.verifyChecksum()) {
				printDebugMessage("checksum", "successfull");
				// Only an OP_INFO packet sent to "HOST" registers; every other valid packet is
				// forwarded, including any that arrive before registration.
				if (packet.receiverID.equals("HOST") && packet.object_property == Packet.ObjectProperty.OP_INFO) {
					//register the device: deviceID is senderID-threadId
					String threadId = String.valueOf(Thread.currentThread().getId());
					// The ID is the sender ID plus the id of the thread handling the line, e.g.
					// sender "CI900A" on thread 17 gives deviceID "CI900A-17" and clientID
					// "CI900A-17-Thread".
					this.deviceID = packet.senderID + "-" + threadId;
					this.clientID = this.deviceID + "-Thread";
					//send PDU as name of this deviceID
					packet = new Packet(clientID, packet.senderID, Packet.Command.CMD_RESPONSE, 0, 0, Packet.ObjectProperty.OP_INFO, deviceID);
					sendPacket(packet);
					printDebugMessage("send", packet.toJSONString());
					// Pinging starts only after registration, first after 5000 ms and then every
					// 5000 ms.
					timer = new Timer();
					PingTimerTask ping_timer_task = new PingTimerTask(this);
					timer.schedule(ping_timer_task, PING_INTERVAL, PING_INTERVAL);
					// is_thread_running is already true in the run loop, so this adds the device
					// to the list and builds its panel.
					updateGUI();
				} else {
					//forward packet;
					forwardPacket(packet);
				}
			} else {
				printDebugMessage("ERROR", "received packet is invalid (checksum)");
			}
		} catch (ParseException | NumberFormatException e) {
			printDebugMessage("ERROR", "can not parse: " + message);
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The emptiness check keeps take from blocking the loop, which must keep polling the link.
	 */
	public void processQueue() {
		Packet packet = null;
		if (InQueue.isEmpty() == false) {
			try {
				packet = InQueue.take();
				printDebugMessage("Packet from Queue", packet.toJSONString());
				processPacket(packet);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopThread() {
		is_thread_running = false;
	}
	
	/**
	 * Subclasses override this with a real write to their link.
	 */
	public void sendPacket(Packet packet) {
		System.out.println("Shoud not use this function");
	}
	
	public String getSerialPort() {
		return "";
	}
	
	//proc packet from Queue
	public void processPacket(Packet packet) {
		// A receiver equal to clientID means a reply to a request this client sent itself; any
		// other receiver means a packet another client queued for this device.
		if (packet.receiverID.equals(this.clientID)) {
			//ping
			connection_alive = MAX_CONNECTION_ALIVE;
			if (packet.command == Packet.Command.CMD_RESPONSE) {
				// A flow reading on a calibrator (deviceID containing "CALI") is checked against
				// the calibrator's allowed range.
				if (packet.object_type == Packet.ObjectType.OT_SENSOR && packet.object_instance == Packet.ObjectInstance.FLOW_SENSOR && packet.object_property == Packet.ObjectProperty.OP_MEASUREMENT && deviceID.contains(CALI_PREFIX)) {
					flow_sensor.getFlow(packet.value);
					if ((C2H4Calibrator.CALIBRATOR_FLOW_MIN > flow_sensor.measurement) || (C2H4Calibrator.CALIBRATOR_FLOW_MAX < flow_sensor.measurement)) {
						// An alert is started only if none is already showing, so repeated bad
						// readings do not stack dialogs.
						if (calibrator_flow_alert_thread != null && !calibrator_flow_alert_thread.isAlive()) {
							calibrator_flow_alert_thread = new AlertThread(this, AlertThread.CALIBRATOR_FLOW_ALERT);
							calibrator_flow_alert_thread.start();
							printDebugMessage("Alert", "Create new alert dialog");
						}
						printDebugMessage("Alert", packet.value);
					} else if (calibrator_flow_alert_thread != null && calibrator_flow_alert_thread.isAlive()) {
						calibrator_flow_alert_thread.stop();
						calibrator_flow_alert_thread.myFrame.dispose();
						printDebugMessage("Alert", "Clear alert dialog");
					}
				} else if (packet.object_property == Packet.ObjectProperty.OP_NETWORK) {
					// Splitting at the first comma only, "My$Net,a,b" gives networkID "My$Net" and
					// password "a,b"; with no comma the password is empty.
					String[] network = packet.value.split(",", 2);
					networkID = network[0];
					password = network.length > 1 ? network[1] : "";
					panel_client.updateInfo();
				}

			} else if (packet.command == Packet.Command.CMD_ALERT) {
				// Alerts from a calibrator about the C2H4 sensor parameters replace any open state
				// alert; alerts from other senders are only logged.
				if (packet.senderID.contains(CALI_PREFIX)) {
					if (packet.object_instance == Packet.ObjectInstance.C2H4_SENSOR && packet.object_property == Packet.ObjectProperty.OP_PARAM) {
							if (state_alert_thread != null) {
								if (state_alert_thread.isAlive()) {
									state_alert_thread.stop();
									state_alert_thread.myFrame.dispose();
								}
								// The new dialog records the current calibration state so a later
								// calibration-parameter response can close it once that state
								// changes.
								state_alert_thread = new AlertThread(this, AlertThread.STATE_ALERT);
								state_alert_thread.setAlertCalibrationState(calibration.state);
								state_alert_thread.setAlertMessage(packet.value);
								state_alert_thread.start();
								printDebugMessage("Alert", "Create new alert dialog");
							}
						printDebugMessage("Alert", packet.value);
					}
				} else {
					printDebugMessage("Alert: stabilizing Gain", packet.value);
				}
			}
		} else {
			// Sent to the device first, then inspected so the responses this device returns can
			// switch alerts on or off.
			sendPacket(packet);
			printDebugMessage("forward: ", packet.toJSONString());
			//parse packet to check and turn on/off the alert thread
			if (packet.command == Packet.Command.CMD_RESPONSE) {
				if (packet.object_property == Packet.ObjectProperty.OP_CALIBRATION_PARAM) {
					calibration.getParams(packet.value);
					panel_client.updateInfo();					
					//compare valve status
					if (calibration.is_calibrator_open_IN_valve != calibration.is_device_open_loop) {
						Packet get_flow_packet = new Packet(this.clientID, this.deviceID, Packet.Command.CMD_GET, Packet.ObjectType.OT_SENSOR, Packet.ObjectInstance.FLOW_SENSOR, Packet.ObjectProperty.OP_MEASUREMENT, "");
						sendPacket(get_flow_packet);
						printDebugMessage("send: ", get_flow_packet.toJSONString());
					} else if (calibrator_flow_alert_thread != null && calibrator_flow_alert_thread.isAlive()) {
						calibrator_flow_alert_thread.stop();
						calibrator_flow_alert_thread.myFrame.dispose();
						printDebugMessage("Alert", "Clear alert dialog");
					}
					//compare the calibration state
					if (state_alert_thread != null && state_alert_thread.isAlive() && state_alert_thread.alert_calibration_state != calibration.state) {
						state_alert_thread.stop();
						state_alert_thread.myFrame.dispose();
						printDebugMessage("Alert", "Clear alert dialog");
					}
				} else if (packet.object_property == Packet.ObjectProperty.OP_PARAM) {
					if (packet.object_instance == Packet.ObjectInstance.C2H4_SENSOR) {
						c2h4calibrator.c2h4_sensor.getC2H4Params(packet.value);
						c2h4calibrator.c2h4_sensor.printParams();
						panel_client.updateInfo();
					} 					
				} else if (packet.object_property == Packet.ObjectProperty.OP_MEASUREMENT && packet.object_instance == Packet.ObjectInstance.FLOW_SENSOR) {
					// Only a reading that getFlow returns 1 for refreshes the panel and the
					// flow-alert check.
					if (c2h4calibrator.flow_sensor.getFlow(packet.value) == 1) {
						c2h4calibrator.flow_sensor.printMeasurement();
						panel_client.updateInfo();
						//compare the flow
						if (!c2h4calibrator.checkFlow()) {
							if (ci900_flow_alert_thread != null && !ci900_flow_alert_thread.isAlive()) {
								ci900_flow_alert_thread = new AlertThread(this, AlertThread.CI900_FLOW_ALERT);
								ci900_flow_alert_thread.start();
							}
						} else if (ci900_flow_alert_thread != null && ci900_flow_alert_thread.isAlive()) {
							ci900_flow_alert_thread.stop();
							ci900_flow_alert_thread.myFrame.dispose();
						}
					}
				}
			}
		}
	}
	
	public void closeConnection(){
		// The list is shared by all clients, so removal is made under its lock, the same lock
		// forwardPacket iterates under.
		synchronized (client_list) {
			if (client_list.remove(this) == true) {
				printDebugMessage("Client lists", "Remove client successfully!");
			}
		}
		//terminate alert thread
		if (state_alert_thread != null) {
			state_alert_thread.stop();
		}
		
		if (ci900_flow_alert_thread != null) {
			ci900_flow_alert_thread.stop();
		}
		
		if (calibrator_flow_alert_thread != null) {
			calibrator_flow_alert_thread.stop();
		}
	}
	
	public void printDebugMessage(String tag, String debug_message) {
		// Before registration no clientID exists, so the line is logged without a prefix.
		if (clientID == null) {
			System.out.println(tag + ": " + debug_message);
			ServerGUI.textArea_server_consoles.append(tag + ": " + debug_message + "\n");
		} else {
			System.out.println(this.clientID + ": " + tag + ": " + debug_message);
			ServerGUI.textArea_server_consoles.append(this.clientID + ": " + tag + ": " + debug_message + "\n");
		}
		// Moving the caret to the end keeps the newest console line in view.
		ServerGUI.textArea_server_consoles.setCaretPosition(ServerGUI.textArea_server_consoles.getDocument().getLength());
	}
	
	/**
	 * Hands the packet to the first client, in list order, whose clientID contains the receiver
	 * ID; e.g. receiver "CI900A-17" matches clientID "CI900A-17-Thread".
	 */
	public void forwardPacket(Packet packet) throws InterruptedException {
		//forward the packet from this client to the other client
		boolean success = false;
		synchronized (client_list) {
			for (Client client:client_list) {
				if (client.clientID != null && client.clientID.contains(packet.receiverID)) {
					client.InQueue.put(packet);
					success = true;
					printDebugMessage("QUEUE", "Put packet from " + this.clientID + " to " + client.clientID);
					break;
				}
			}
		}
		if (success == false) {
			//reply "ERR"
			packet = new Packet(clientID, deviceID, Packet.Command.CMD_RESPONSE, 0, 0, 0, "ERR");
			sendPacket(packet);
			printDebugMessage("send", packet.toJSONString());
		}

	}
	
	public void updateGUI() {
		// Which branch runs depends on is_thread_running, so callers set that flag before calling:
		// true to add this device, false to remove it.
		if (is_thread_running) {
			//add list_model_clients
			ServerGUI.list_model_clients.addElement(deviceID);
			createClientGUI();
		} else {
			//remove list_model_clients
			ServerGUI.list_model_clients.removeElement(deviceID);
			ServerGUI.right_panel.remove(panel_client);
			ServerGUI.jlist_clients.updateUI();
		}
	}
	
	//create client panel based on client type
	public void createClientGUI() {
		// The panel type is chosen by the first prefix found in deviceID; a deviceID containing
		// none of them gets no panel.
		if (deviceID.contains(CI900_PREFIX)) {
			this.panel_client = new CI900Panel(this);
			ServerGUI.right_panel.add(panel_client, deviceID);
		} else if (deviceID.contains(CALI_PREFIX)) {
			this.panel_client = new C2H4CalibratorPanel(calibration, c2h4calibrator.c2h4_sensor, c2h4calibrator.flow_sensor);
			ServerGUI.right_panel.add(panel_client, deviceID);
		} else if (deviceID.contains(STAB_PREFIX)) {
			this.panel_client = new StabilizerPanel();
			ServerGUI.right_panel.add(panel_client, deviceID);
		}

	}
	
 }
