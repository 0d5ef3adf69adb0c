/*
 * Runs one device link. Each incoming line is parsed either as a checksummed JSON packet or as
 * comma-separated plain text, depending on connection_json. A handshake line sets deviceID and
 * clientID, replies to the device, starts a one-second ping timer and creates the Board, in that
 * order. After that, JSON packets addressed elsewhere are put on another client's InQueue. That
 * client's run loop drains the queue through processQueue into processPacket, which sends them out
 * on its own link. Subclasses supply the transport through sendPacket and run, and all clients
 * share client_list, locking on the list itself when they search it or remove from it.
 */
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.simple.parser.ParseException;

// The server communicate with client on a separated thread
public class MonitorClient extends Thread {
	/**
	 * Stays null until the handshake. Once it is set, printDebugMessage prefixes it and
	 * forwardPacket matches receiver IDs against it by substring.
	 */
	public String clientID = null;
	public String deviceID = null;
	public String networkID;
	public String password;

	/**
	 * The server owns this list. Every lookup and removal here synchronizes on the list object.
	 */
	public ArrayList<MonitorClient> client_list = null;
	/**
	 * Capacity 32. Because put blocks when the queue is full, a sender in forwardPacket waits
	 * until this client's loop takes a packet.
	 */
	public BlockingQueue<Packet> InQueue;
	/**
	 * The subclass run loops continue while this is true, and updateGUI uses it to choose between
	 * adding and removing the list entry.
	 */
	public boolean is_thread_running;
	public boolean is_connected = false;

	public Timer timer = null;
	public final int PING_INTERVAL = 5000;

	public final int MAX_CONNECTION_ALIVE = 12;
	/**
	 * processPacket resets this to 12 on each received packet, and the ping task decrements it
	 * once every 5 one-second ticks. With no replies it reaches 0 after 12 × 5 s = 60 s, which
	 * ends the run loop.
	 */
	public int connection_alive = MAX_CONNECTION_ALIVE;
	
	public Board board;
	public Calibration calibration;
	public C2H4Calibrator c2h4calibrator;
	public FlowSensor flow_sensor;	
	public C2H4Sensor c2h4_sensor;
	public final String CI900_PREFIX = "CI900";
	public final String CALI_PREFIX = "CALI";
	public final String STAB_PREFIX = "STAB";
	
	/**
	 * Selects the parse path: JSON packets through processReceivedMessage and the queue, or plain
	 * text through processReceivedMessage_no_json.
	 */
	public boolean connection_json = false;
	/**
	 * Set by the subclass constructor. It becomes part of deviceID and clientID during the
	 * handshake.
	 */
	public String connection_mode = null;	
	public DevicePanel panel_client = null;
	
	/**
	 * processPacket replaces these threads with new instances instead of restarting them, because
	 * a Thread can be started only once.
	 */
	public AlertThread state_alert_thread = null;
	public AlertThread ci900_flow_alert_thread = null;
	public AlertThread calibrator_flow_alert_thread = null;

	public MonitorClient(ArrayList<MonitorClient> server_client_list) {
		setName("client");
		client_list = server_client_list;
		InQueue = new ArrayBlockingQueue<Packet>(32);
		timer = null;
		is_thread_running = false;	
		
		flow_sensor = new FlowSensor(this);
		c2h4_sensor = new C2H4Sensor(this);

		//create alert thread (0: state, 1: CI900 flow, 2: calibrator flow)
		state_alert_thread = new AlertThread(this, AlertThread.STATE_ALERT);
		ci900_flow_alert_thread = new AlertThread(this, AlertThread.CI900_FLOW_ALERT);
		calibrator_flow_alert_thread = new AlertThread(this, AlertThread.CALIBRATOR_FLOW_ALERT);
	}

	@Override
	public void run() {
	}

	/**
	 * Only a packet that passes verifyChecksum is acted on. An OP_INFO packet addressed to "HOST"
	 * is the handshake, and every other valid packet goes to forwardPacket.
	 */
	public void processReceivedMessage(String message) {
		Packet packet = null;
		try {
			packet = new Packet(message);
			if (packet.verifyChecksum()) {
				printDebugMessage("checksum", "successfull");
				if (packet.receiverID.equals("HOST")
						&& packet.object_property == Packet.ObjectProperty.OP_INFO) {
					String threadId = String.valueOf(Thread.currentThread().getId());
					// Example: sender "CI900A", thread id 17 and mode "WIFI" give deviceID
					// "CI900A-17-WIFI" and clientID "CI900A-17-WIFI-Thread". The id is taken from
					// whichever thread delivered the message.
					deviceID = packet.senderID + "-" + threadId + "-" + connection_mode;
					clientID = deviceID + "-Thread";
					// The reply carries the new deviceID as its value, so the device learns the
					// name it is known by.
					packet = new Packet(clientID, packet.senderID, Packet.Command.CMD_RESPONSE, 0, 0, Packet.ObjectProperty.OP_INFO, deviceID);
					sendPacket(packet);
					printDebugMessage("send", packet.toJSONString() + "\n");
					timer = new Timer();
					MonitorPingTimerTask ping_timer_task = new MonitorPingTimerTask(this);
					// First tick after 1 s, then one every 1 s. The ping task counts these ticks.
					timer.schedule(ping_timer_task, 1000, 1000);
					updateGUI();
					is_connected = true;	
					
					// Created last. processPacket(String) ignores data lines until board is
					// non-null.
					board = new Board(this);
				} else
					forwardPacket(packet);
			} else
				printDebugMessage("ERROR", "received packet is invalid (checksum)");
		} catch (ParseException | NumberFormatException e) {
			printDebugMessage("ERROR", "can not parse: " + message);
			printDebugMessage("ERROR", e.toString());
		} catch (InterruptedException e) {
			printDebugMessage("ERROR", e.toString());
		}
	}
	
	public void processReceivedMessage_no_json(String message) {
		try {
			if (message.contains("data") && !message.contains("idle")) {
				System.out.println(message);
				Monitor.writer.println(message);
				Monitor.writer.flush();
			}
			if (message.contains("hello")) {
				String[] tokens = message.split(":");
				String threadId = String.valueOf(Thread.currentThread().getId() % 100);
				deviceID = tokens[0] + threadId;
				clientID = deviceID + "-" + connection_mode + "-Thread";
				String packet = "@hello," + threadId + ",\n";
				sendPacket(packet);
				timer = new Timer();
				MonitorPingTimerTask ping_timer_task = new MonitorPingTimerTask(this);
				timer.schedule(ping_timer_task, 1000, 1000);
				updateGUI();
				is_connected = true;
				
				board = new Board(this);
			} else
				processPacket(message);
		} catch (NumberFormatException e) {
			printDebugMessage("ERROR", "can not parse: " + message);
			printDebugMessage("ERROR", e.toString());
		}
	}
	
	public void processQueue() {
		Packet packet = null;
		try {
			// Checking isEmpty first keeps the run loop from blocking in take. In the shown code
			// only this client's own loop takes from its queue, so a non-empty check means take
			// returns at once.
			if (!InQueue.isEmpty()) {
				packet = InQueue.take();
				processPacket(packet);
			}
		} catch (InterruptedException e) {
			printDebugMessage("ERROR", e.toString());
		}
	}

	public void stopThread() {
		// Only clears the flag. The run loop notices it on its next pass and does the cleanup
		// itself.
		is_thread_running = false;
	}

	public void sendPacket(Packet packet) {
		// This function must be overried in sub classes
		System.out.println("Shoud not use this function");
	}

	public void sendPacket(String packet) {
		// This function must be overried in sub classes
		System.out.println("Shoud not use this function");
	}

	public String getSerialPort() {
		// This function must be overried in sub classes
		return "";
	}

	/**
	 * A packet addressed to this client resets the liveness counter and is handled here. Any other
	 * packet arrived through InQueue from another client: it is sent out on this link, and
	 * responses passing through are inspected to update calibration state and alerts.
	 */
	public void processPacket(Packet packet) {
		if (packet.receiverID.equals(clientID)) {
			connection_alive = MAX_CONNECTION_ALIVE;
			if (packet.command == Packet.Command.CMD_RESPONSE) {
				if (packet.object_type == Packet.ObjectType.OT_SENSOR && packet.object_instance == Packet.ObjectInstance.FLOW_SENSOR
						&& packet.object_property == Packet.ObjectProperty.OP_MEASUREMENT) {
					// Flow responses are acted on only when this link's deviceID contains "CALI".
					if (deviceID.contains(CALI_PREFIX)) {
						flow_sensor.getFlow(packet.value);
					
						// Outside [CALIBRATOR_FLOW_MIN, CALIBRATOR_FLOW_MAX], a new alert is
						// started only if the previous one has finished, so repeated readings
						// don't stack dialogs. Back in range, a live alert is stopped and its
						// frame disposed.
						if(C2H4Calibrator.CALIBRATOR_FLOW_MIN > flow_sensor.measurement || C2H4Calibrator.CALIBRATOR_FLOW_MAX < flow_sensor.measurement) {
							if(calibrator_flow_alert_thread != null && !calibrator_flow_alert_thread.isAlive()) {
								calibrator_flow_alert_thread = new AlertThread(this, AlertThread.CALIBRATOR_FLOW_ALERT);
								calibrator_flow_alert_thread.start();
								printDebugMessage("Alert", "Create new alert dialog");
							}
							printDebugMessage("Alert",packet.value);
						} else {
							if(calibrator_flow_alert_thread != null && calibrator_flow_alert_thread.isAlive()) {
								calibrator_flow_alert_thread.stop();
								calibrator_flow_alert_thread.myFrame.dispose();
								printDebugMessage("Alert", "Clear alert dialog");
							}
						}
					}
				} else if (packet.object_type == Packet.ObjectType.OT_SENSOR
						&& packet.object_property == Packet.ObjectProperty.OP_MEASUREMENT) {
					if (packet.object_instance == Packet.ObjectInstance.C2H4_SENSOR) {
						 // Relies on board having been created by the handshake.
						 board.c2h4_sensor.measurement = Float.parseFloat(packet.value);
					}
					else if (packet.object_instance == Packet.ObjectInstance.CO2_SENSOR) {
						board.co2_sensor.measurement = Float.parseFloat(packet.value);
					}
				}
			} else if (packet.command == Packet.Command.CMD_ALERT) {
				// A C2H4 parameter alert from a calibrator replaces any live state alert. The new
				// alert records the current calibration.state so a later calibration response can
				// tell when that state has moved on.
				if (packet.senderID.contains(CALI_PREFIX)) {
					if (packet.object_instance == Packet.ObjectInstance.C2H4_SENSOR
							&& packet.object_property == Packet.ObjectProperty.OP_PARAM) {
						if(state_alert_thread != null) {
							if(state_alert_thread.isAlive()) {
								state_alert_thread.stop();
								state_alert_thread.myFrame.dispose();
							}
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
			// The packet is sent out on this link first. Only responses are then inspected.
			sendPacket(packet);
			printDebugMessage("forward: ", packet.toJSONString());
			if(packet.command == Packet.Command.CMD_RESPONSE) {
				if (packet.object_property == Packet.ObjectProperty.OP_CALIBRATION_PARAM) {
					calibration.getParams(packet.value);
					panel_client.updateInfo();
					
					// When the calibrator's IN valve state differs from the device's open-loop
					// flag, a flow measurement is requested so the flow branch above can check it.
					// When they match, any calibrator flow alert is cleared.
					if (calibration.is_calibrator_open_IN_valve != calibration.is_device_open_loop) {
						Packet get_flow_packet = new Packet(clientID, deviceID, Packet.Command.CMD_GET, Packet.ObjectType.OT_SENSOR, Packet.ObjectInstance.FLOW_SENSOR, Packet.ObjectProperty.OP_MEASUREMENT, "");
						sendPacket(get_flow_packet);
						printDebugMessage("send: ", get_flow_packet.toJSONString());
					}
					else {
						if(calibrator_flow_alert_thread != null && calibrator_flow_alert_thread.isAlive()) {
							calibrator_flow_alert_thread.stop();
							calibrator_flow_alert_thread.myFrame.dispose();
							printDebugMessage("Alert", "Clear alert dialog");
						}
					}
					
					if(state_alert_thread != null && state_alert_thread.isAlive()) {
						// Closes a state alert only once the calibration state differs from the
						// one the alert was raised for.
						if(state_alert_thread.alert_calibration_state != calibration.state) {
							state_alert_thread.stop();
							state_alert_thread.myFrame.dispose();
							printDebugMessage("Alert", "Clear alert dialog");
						}	
					}
				}
				else if (packet.object_property == Packet.ObjectProperty.OP_PARAM) {
					if(packet.object_instance == Packet.ObjectInstance.C2H4_SENSOR) {
						c2h4calibrator.c2h4_sensor.getC2H4Params(packet.value);	
						c2h4calibrator.c2h4_sensor.printParams();
						panel_client.updateInfo();
					}
				}	
				else if (packet.object_property == Packet.ObjectProperty.OP_MEASUREMENT && packet.object_instance == Packet.ObjectInstance.FLOW_SENSOR) {
					// Acts only when getFlow returns 1. If checkFlow fails, a CI900 flow alert is
					// started unless one is still running. Otherwise a running alert is closed.
					if (c2h4calibrator.flow_sensor.getFlow(packet.value) == 1) {
						c2h4calibrator.flow_sensor.printMeasurement();
						panel_client.updateInfo();
						if(!c2h4calibrator.checkFlow()) {
							if(ci900_flow_alert_thread != null && !ci900_flow_alert_thread.isAlive()) {
								ci900_flow_alert_thread = new AlertThread(this, AlertThread.CI900_FLOW_ALERT);
								ci900_flow_alert_thread.start();
							}
						} else {
							if(ci900_flow_alert_thread != null && ci900_flow_alert_thread.isAlive()) {
								ci900_flow_alert_thread.stop();
								ci900_flow_alert_thread.myFrame.dispose();
							}
						}
					}
				}	
			}
		}
	}

	public void processPacket(String packet) {
		// Any plain-text line counts as a sign of life, including lines that are not data.
		connection_alive = MAX_CONNECTION_ALIVE;
		if (packet.contains("data") && !packet.contains("idle") && board != null) {
			String[] tokens = packet.split(",");
			// Fields 4 and 6 to 14 are read, so at least 15 comma-separated fields are required.
			// Shorter lines are logged and skipped. Field 5 is not read.
			if (tokens.length < 15) {
				printDebugMessage("ERROR", "incomplete data: " + packet);
				return;
			}
			board.c2h4_sensor.measurement = Float.parseFloat(tokens[4]);
			board.co2_sensor.measurement = Float.parseFloat(tokens[6]);
			board.o2_sensor.measurement = Float.parseFloat(tokens[7]);
			board.temperature_sensor.measurement = Float.parseFloat(tokens[8]);
			board.rh_sensor.measurement = Float.parseFloat(tokens[9]);
			board.pressure_sensor.measurement = Float.parseFloat(tokens[10]);
			board.flow_sensor.measurement = Float.parseFloat(tokens[11]);
			board.ChamberIN = tokens[12];
			board.ChamberOUT = tokens[13];
			board.Loop = tokens[14];
		}
	}

	/**
	 * Cancels the ping timer, then removes this client from the shared list under its lock so
	 * forwardPacket can no longer route to it.
	 */
	public void closeConnection() {
		if (timer != null) {
			timer.cancel();
		}
		synchronized (client_list) {
			if (client_list.remove(this))
				printDebugMessage("Client lists", "Remove client successfully!");
		}
	}

	public void printDebugMessage(String tag, String debug_message) {
		if (clientID == null) {
			Monitor.textArea.append(tag + ": " + debug_message + "\n");
		} else {
			Monitor.textArea.append(clientID + ": " + tag + ": " + debug_message + "\n");
		}
	}

	/**
	 * Routes the packet to the first client in list order whose clientID contains receiverID. If
	 * none matches, an "ERR" response is sent back on this link instead.
	 */
	public void forwardPacket(Packet packet) throws InterruptedException {
		boolean success = false;
		synchronized (client_list) {
			for (MonitorClient client : client_list) {
				if (client.clientID != null && client.clientID.contains(packet.receiverID)) {
					// This put runs while the list lock is held. If the target queue is full, the
					// sender waits here and blocks other list users until space frees.
					client.InQueue.put(packet);
					success = true;
					break;
				}
			}
		}
		if (success == false) {
			packet = new Packet(clientID, deviceID, Packet.Command.CMD_RESPONSE, 0, 0, 0, "ERR");
			sendPacket(packet);
			printDebugMessage("send", packet.toJSONString() + "\n");
		}
	}

	public void updateGUI() {
		// Run at handshake while the thread runs, which adds deviceID to the list and builds the
		// client GUI. Run again after the loop ends, which removes the entry.
		if (is_thread_running) {
			Monitor.list_model_clients.addElement(deviceID);
			createClientGUI();
		} else
			Monitor.list_model_clients.removeElement(deviceID);
	}

	public void createClientGUI() {
	}

}
