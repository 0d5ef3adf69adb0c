/*
 * Holds one connected device's session. Each incoming line is read either as a checksummed JSON
 * packet or as plain text, depending on connection_json. A handshake registers the device, starts
 * a ping timer and creates its Board. Later lines update sensor readings or are routed to another
 * client. The JSON path runs processReceivedMessage then processPacket(Packet); the text path runs
 * processReceivedMessage_no_json then processPacket(String). Subclasses supply the transport by
 * overriding run, sendPacket and closeConnection. Clients share client_list, pass packets through
 * each other's InQueue, and keep connection_alive, which processPacket refreshes and the ping
 * timer task counts down.
 */
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.simple.parser.ParseException;

/**
 * Extends Thread so each session can run its own loop; the run here is empty, and transport
 * subclasses provide the read loop.
 */
public class ControllerClient extends Thread{

	public String clientID =null;
	public String deviceID =null;
	public String devType = null;
	public String networkID, password;
	public int chart_index = 0;

	public ArrayList<ControllerClient> client_list = null;
	/**
	 * Filled by other clients through forwardPacket and drained one packet per call by
	 * processQueue.
	 */
	public BlockingQueue<Packet> InQueue;
	/**
	 * Set true by a subclass run loop and cleared by stopThread or when the loop ends; updateGUI
	 * uses it to choose between listing and unlisting the device.
	 */
	public boolean is_thread_running;
	public boolean is_connected = false;
	public Timer timer = null;
	public final int PING_INTERVAL = 5000;
	public final int MAX_CONNECTION_ALIVE = 9;

	/**
	 * Liveness budget: reset to MAX_CONNECTION_ALIVE (9) by processPacket and lowered by one on
	 * each ping. Run loops end at 0. With the timer ticking every 1000 ms and pinging every fifth
	 * tick, that is about 9 × 5 s = 45 s without a refresh.
	 */
	public int connection_alive = MAX_CONNECTION_ALIVE;

	/**
	 * Null until a handshake registers the device; the processPacket paths that write sensor
	 * readings rely on it.
	 */
	public Board board;
	public Calibration calibration;
	/**
	 * Created only in the CI900 and STAB handshakes; processPacket(String) reads it for CI900
	 * lines that also contain STAB.
	 */
	public Stabilization stabilization = null;
	public C2H4Calibrator c2h4calibrator;
	public FlowSensor flow_sensor;
	public C2H4Sensor c2h4_sensor;
	
	/**
	 * Substrings matched against hello lines, data lines and device IDs to tell device types
	 * apart.
	 */
	public final String CI900_PREFIX = "CI900";
	public final String CALI_PREFIX =	"CALI";
	public final String STAB_PREFIX =	"STAB";
	
	/**
	 * Picks the JSON packet path over the plain-text path in the readers, run loops and ping task;
	 * false unless set elsewhere.
	 */
	public boolean connection_json = false;
	public String connection_mode = null;
	
	public DevicePanel panel_client = null;
	public AlertThread state_alert_thread = null;
	public AlertThread ci900_flow_alert_thread = null;
	public AlertThread calibrator_flow_alert_thread = null;

	//================================================================================
	// Constructor
	//================================================================================
	public ControllerClient(ArrayList<ControllerClient> clients){
		setName("client");
		client_list = clients;
		// Capacity 32, so forwardPacket's put blocks while 32 packets wait here.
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

	@Override //Not used
	public void run() {}


	//================================================================================
	// Read and update mechanism
	//================================================================================
	public void processReceivedMessage(String message)
	{
		Packet packet = null;

		try {
			// Parsing may throw ParseException or NumberFormatException; both are caught below and
			// the message is only logged.
			packet = new Packet(message);
			// Packets that fail the checksum are logged and dropped, and no reply is sent.
			if (packet.verifyChecksum()){

				printDebugMessage("checksum", "successfull");

				// connection request addressed to the HOST --> register the device
				if (packet.receiverID.equals("HOST") && (packet.object_property == Packet.ObjectProperty.OP_INFO)) {

					String threadId = String.valueOf(Thread.currentThread().getId());
					// The device ID joins the sender, the reading thread's id and the connection
					// mode, e.g. sender "A", thread 17 and mode "WIFI" give "A-17-WIFI" and
					// clientID "A-17-WIFI-Thread".
					deviceID = packet.senderID+"-"+threadId+"-"+connection_mode;
					clientID = deviceID+"-Thread";

					// The reply carries the assigned deviceID as its value and goes from the new
					// clientID back to the sender.
					packet = new Packet(clientID,packet.senderID,Packet.Command.CMD_RESPONSE,0,0,Packet.ObjectProperty.OP_INFO, deviceID);

					sendPacket(packet);
					printDebugMessage("send",packet.toJSONString()+"\n");

					timer = new Timer();
					ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
					// The first tick comes after 1 s and then every second;
					// ControllerPingTimerTask decides what each tick sends.
					timer.schedule(ping_timer_task, 1000, 1000);
					updateGUI();
					is_connected = true;
					board = new Board(this);
				}
				// packet is not for HOST and sender should be registered with HOST
				else  {
					// Anything else, including HOST packets with other properties, is handed to
					// another client's queue.
					forwardPacket(packet);
				}
			}
			// checksum is wrong
			else {
				printDebugMessage("ERROR", "received packet is invalid (checksum)");	
			}
		} catch (ParseException | NumberFormatException e) {
			printDebugMessage("ERROR", "can not parse: "+message);
			printDebugMessage("ERROR", e.toString());

		} catch (InterruptedException e) {			
			printDebugMessage("ERROR", e.toString());	
		}	
	}
	
	public void processReceivedMessage_no_json(String message)
	{
		try {
			System.out.println(message);
			// if the message contains data then write it into file
			if(message.contains("data") && !message.contains("idle"))
			{	
				// Controller.writer is shared by all clients; flushing at once gets each data line
				// into the file before the next one arrives.
				Controller.writer.println(message);
				Controller.writer.flush();
			}
			// handshake: register the device
			if (message.contains("hello")){
				// tokens[0], the text before the first colon, becomes the device ID, e.g.
				// "CI900-12:hello" gives "CI900-12".
				String[] tokens = message.split(":");
				// Order matters: a hello containing both CI900 and STAB takes the CI900 branch.
				if(message.contains(CI900_PREFIX))
				{
					// Registration happens once per client, and only when no listed device has
					// this ID; a repeated hello or a duplicate device is ignored.
					if(deviceID ==null && !Controller.list_model_clients.contains(tokens[0]))
					{
						deviceID = tokens[0];
						clientID = deviceID+"-"+connection_mode+"-Thread";
						timer = new Timer();
						ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
						// Start delays differ by type (500, 700 and 1100 ms), but every type ticks
						// each 1000 ms.
						timer.schedule(ping_timer_task, 500, 1000);

						is_connected = true;
						devType = CI900_PREFIX;
						board = new Board(this); 
						stabilization = new Stabilization();
						updateGUI();
					}
				}
				else if(message.contains("F950"))
				{
					if(deviceID ==null && !Controller.list_model_clients.contains(tokens[0]))
					{
						deviceID = tokens[0];
						clientID = deviceID+"-"+connection_mode+"-Thread";
						timer = new Timer();
						ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
						timer.schedule(ping_timer_task, 700, 1000);
						
						
						// In the F950 branch updateGUI runs before board is created, unlike the
						// CI900 branch.
						updateGUI();

						is_connected = true;
						devType = "F950";
						board = new Board(this); 
					}
				}
				else if(message.contains(STAB_PREFIX))
				{
					if(deviceID ==null && !Controller.list_model_clients.contains(tokens[0]))
					{
						deviceID = tokens[0];
						clientID = deviceID+"-"+connection_mode+"-Thread";
						timer = new Timer();
						ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
						timer.schedule(ping_timer_task, 1100, 1000);
						stabilization = new Stabilization();
						is_connected = true;
						devType = STAB_PREFIX;
						board = new Board(this); 
						updateGUI();
					}
				}
			}
			// any other message is processed as a text packet
			else
			{
				// Every non-hello line goes here, including data lines, so a data line is both
				// written to the file above and applied to the board.
				processPacket(message);
			}
		} catch (NumberFormatException e) {
			printDebugMessage("ERROR", "can not parse: "+message);
			printDebugMessage("ERROR", e.toString());
		}		
	}

	public void processQueue() {

		Packet packet = null;

		// The isEmpty check keeps take from blocking the run loop; at most one packet is handled
		// per call.
		if(!InQueue.isEmpty()){
			try {
				packet = InQueue.take();
				processPacket(packet);
			} catch (InterruptedException e) {

				printDebugMessage("ERROR", e.toString());
			}						
		}
	}

	//================================================================================
	// Connection
	//================================================================================
	public void closeConnection() {
	}

	public void stopThread() {
		// Only clears the flag; the run loop sees it on its next pass and then deregisters and
		// closes.
		is_thread_running = false;
	}

	//================================================================================
	// SEND
	//================================================================================
	public void sendPacket(Packet packet){
		// Transport subclasses override both send methods; a call that reaches this version only
		// prints to the console.
		System.out.println("Shoud not use this function");
	}
	
	public void sendPacket(String packet){
		System.out.println("Shoud not use this function");
	}

	public String getSerialPort(){
		return "";
	}

	//================================================================================
	// Process Packet
	//================================================================================
	public void processPacket(Packet packet) {

		// Packets addressed to this client are consumed and refresh connection_alive; all others
		// are sent out on this link and inspected to track calibration.
		if(packet.receiverID.equals(clientID)) {

			connection_alive = MAX_CONNECTION_ALIVE;
			if (packet.command == Packet.Command.CMD_RESPONSE)
			{
				if(packet.object_type == Packet.ObjectType.OT_SENSOR && packet.object_instance == Packet.ObjectInstance.FLOW_SENSOR && 
						packet.object_property == Packet.ObjectProperty.OP_MEASUREMENT) 
				{
					// Flow readings are checked only when this device's ID contains CALI.
					if(deviceID.contains(CALI_PREFIX))
					{
						flow_sensor.getFlow(packet.value);
						// A reading outside [CALIBRATOR_FLOW_MIN, CALIBRATOR_FLOW_MAX] opens an
						// alert; a reading back in range closes any open one.
						if((C2H4Calibrator.CALIBRATOR_FLOW_MIN > flow_sensor.measurement) || (C2H4Calibrator.CALIBRATOR_FLOW_MAX < flow_sensor.measurement))
						{
							// Keep at most one flow alert dialog open
							if(calibrator_flow_alert_thread != null && !calibrator_flow_alert_thread.isAlive())
							{
								calibrator_flow_alert_thread = new AlertThread(this, AlertThread.CALIBRATOR_FLOW_ALERT);
								calibrator_flow_alert_thread.start();
								printDebugMessage("Alert", "Create new alert dialog");
							}
							printDebugMessage("Alert", packet.value);
						}
						else
						{
							if(calibrator_flow_alert_thread != null && calibrator_flow_alert_thread.isAlive())
							{
								calibrator_flow_alert_thread.stop();
								calibrator_flow_alert_thread.myFrame.dispose();
							    printDebugMessage("Alert", "Clear alert dialog");
							}
							
						}
					}
				}
				else if(packet.object_type == Packet.ObjectType.OT_SENSOR && packet.object_property == Packet.ObjectProperty.OP_MEASUREMENT)   
				{
					if(packet.object_instance == Packet.ObjectInstance.C2H4_SENSOR)
					{
						// Float.parseFloat turns the packet value into the reading on the board's
						// sensor.
						board.c2h4_sensor.measurement = Float.parseFloat(packet.value);
					}
					else if(packet.object_instance == Packet.ObjectInstance.CO2_SENSOR)
					{
						board.co2_sensor.measurement = Float.parseFloat(packet.value);
					}
				}
			}
			else if (packet.command == Packet.Command.CMD_ALERT){
				
				// A calibrator alert about C2H4 parameters replaces any open state alert. The new
				// alert is tagged with the current calibration state, so a later calibration
				// response can close it once that state moves on.
				if(packet.senderID.contains(CALI_PREFIX))
				{
					if(packet.object_instance == Packet.ObjectInstance.C2H4_SENSOR && packet.object_property == Packet.ObjectProperty.OP_PARAM){
						// The constructor always fills this slot, so the check only skips the
						// alert if the field was later set to null.
						if(state_alert_thread!= null)
						{
							if(state_alert_thread.isAlive())
							{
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
				} 
				else
				{
					// Alerts from any sender without CALI in its ID are only logged.
					printDebugMessage("Alert: stabilizing Gain", packet.value);
				}
				
			}
			
		} else {	
			
			// Packets for other receivers are first written out on this link, then read here to
			// update calibration and flow state.
			sendPacket(packet);
			printDebugMessage("forward: ", packet.toJSONString());
			
			if (packet.command == Packet.Command.CMD_RESPONSE){

				if(packet.object_property == Packet.ObjectProperty.OP_CALIBRATION_PARAM){
					calibration.getParams(packet.value);
					panel_client.updateInfo();
					
					
					// If the calibrator inlet valve state differs from the device's open-loop
					// state, a flow reading is requested so the flow branch below can check it. If
					// they match, any open calibrator flow alert is closed.
					if(calibration.is_calibrator_open_IN_valve != calibration.is_device_open_loop)
					{
						Packet get_flow_packet = new Packet(clientID, deviceID, Packet.Command.CMD_GET, Packet.ObjectType.OT_SENSOR, Packet.ObjectInstance.FLOW_SENSOR, Packet.ObjectProperty.OP_MEASUREMENT, "");
						sendPacket(get_flow_packet);
						printDebugMessage("send: ", get_flow_packet.toJSONString());
					}
					else
					{
						if(calibrator_flow_alert_thread != null && calibrator_flow_alert_thread.isAlive())
						{
							calibrator_flow_alert_thread.stop();
							calibrator_flow_alert_thread.myFrame.dispose();
						    printDebugMessage("Alert", "Clear alert dialog");
						}
					}	
					
					// The state alert is closed once calibration.state no longer equals the state
					// it was opened for.
					if(state_alert_thread != null && state_alert_thread.isAlive() && state_alert_thread.alert_calibration_state != calibration.state)
					{
						state_alert_thread.stop();
						state_alert_thread.myFrame.dispose();
					    printDebugMessage("Alert", "Clear alert dialog");
					}
				}	
				else if(packet.object_property == Packet.ObjectProperty.OP_PARAM)
				{
					if(packet.object_instance == Packet.ObjectInstance.C2H4_SENSOR){
						c2h4calibrator.c2h4_sensor.getC2H4Params(packet.value);
						c2h4calibrator.c2h4_sensor.printParams();
						panel_client.updateInfo();
					}
				}
				else if(packet.object_property == Packet.ObjectProperty.OP_MEASUREMENT && packet.object_instance == Packet.ObjectInstance.FLOW_SENSOR){
					// Only when getFlow returns 1 is the reading printed, shown and checked
					// against the flow limits.
					if(c2h4calibrator.flow_sensor.getFlow(packet.value) == 1){
						c2h4calibrator.flow_sensor.printMeasurement();
						panel_client.updateInfo();
						
						// A failed checkFlow opens a CI900 flow alert if none is running; a pass
						// closes one that is.
						if(!c2h4calibrator.checkFlow())
						{
							if(ci900_flow_alert_thread != null && !ci900_flow_alert_thread.isAlive())
							{
								ci900_flow_alert_thread = new AlertThread(this, AlertThread.CI900_FLOW_ALERT);
								ci900_flow_alert_thread.start();
							}
						}
						else
						{
							if(ci900_flow_alert_thread != null && ci900_flow_alert_thread.isAlive())
							{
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

		// Any text line counts as a sign of life, even one that is not recognised below.
		connection_alive = MAX_CONNECTION_ALIVE;
		try{
			// CI900 data lines are comma-separated with fixed positions: 4 C2H4, 6 CO2, 7 O2, 8
			// temperature, 9 RH, 10 pressure and 11 flow.
			if(packet.contains(CI900_PREFIX) && packet.contains("data") && !packet.contains("idle"))
			{
				String[] tokens = packet.split(",");
				board.c2h4_sensor.measurement = Float.parseFloat(tokens[4]);
				board.co2_sensor.measurement = Float.parseFloat(tokens[6]);
				board.o2_sensor.measurement = Float.parseFloat(tokens[7]);
				board.temperature_sensor.measurement = Float.parseFloat(tokens[8]);
				board.rh_sensor.measurement = Float.parseFloat(tokens[9]);
				board.pressure_sensor.measurement = Float.parseFloat(tokens[10]);
				board.flow_sensor.measurement = Float.parseFloat(tokens[11]);
				// Lines that also contain STAB carry chamber, loop and stabilization fields at
				// indexes 22 to 28, in place of the chamber fields at 12 to 14.
				if(packet.contains(STAB_PREFIX))
				{
					// find a connected stabilizer and use its board
					if(stabilization.stabilizer == null)
					{
						for(ControllerClient client: Controller.server.client_list)
						{
							if(client.clientID != null && (client.clientID.contains(STAB_PREFIX)))			
							{
								// The first client whose clientID contains STAB lends its board.
								// This device's chart series is added once, when that link is
								// made.
								stabilization.stabilizer = client.board;
								Controller.stab_charts.addNewSeries(deviceID);
								break;
							}
						}	
					}
				
					board.ChamberIN = tokens[22];
					board.ChamberOUT = tokens[23];
					board.Loop = tokens[24];
					stabilization.C2H4gain = Float.parseFloat(tokens[25]);
					stabilization.C2H4offset = Float.parseFloat(tokens[26]);
					
					stabilization.state =Integer.parseInt(tokens[27]);
					stabilization.count = Integer.parseInt(tokens[28]);
				
					// Stabilization is switched on only when all four conditions hold, e.g. an
					// offset below the calibrated maximum, state 0, count 601 and a stabilizer
					// attached send stabstate 1.
					if(stabilization.C2H4offset < C2H4Calibrator.C2H4_Param_Range.C2H4_PARAM_CALIBRATED_OFFSET_MAX && stabilization.state == 0 && stabilization.count > 600
							&& stabilization.stabilizer!= null)
					{
						sendPacket("@setParam stabstate $1$\n"); // set
					}
					// close the stabilization
					else if(stabilization.state == 1 && stabilization.stabilizer == null)
					{
						sendPacket("@setParam stabstate $0$\n"); // set
					}
					// we force the stabilizer to work with this C2H4 sensor
					if(stabilization.stabilizer!= null)
					{
						stabilization.stabilizer.cclient.sendPacket("@setOutput "+deviceID+"\n");
					}
					
					// Only gain changes larger than 0.1 are charted. E.g. with a previous value of
					// 1.00, a new 1.15 is appended and becomes the new previous value, while 1.05
					// is skipped.
					if(Math.abs(stabilization.C2H4gain-stabilization.C2H4gain_previous)>0.1)
					{
						float[] newData1 = { stabilization.C2H4gain};	
						Controller.stab_charts.appendDataset(newData1, deviceID);
						stabilization.C2H4gain_previous = stabilization.C2H4gain;
						
					}
				
				}
				else
				{
					// here the case with chambers
					board.ChamberIN = tokens[12];
					board.ChamberOUT = tokens[13];
					board.Loop = tokens[14];
				}
	
			}
			else if(packet.contains("F950"))
			{
				
				// F950 data lines use another layout: 5 C2H4, 6 O2, 7 CO2, 8 RH, 9 temperature and
				// 10 flow; a field containing N/A leaves the old reading in place.
				if(packet.contains("data"))
				{
					String[] tokens = packet.split(",");
					board.c2h4_sensor.measurement = Float.parseFloat(tokens[5]);
					board.co2_sensor.measurement = Float.parseFloat(tokens[7]);
					board.o2_sensor.measurement = Float.parseFloat(tokens[6]);
					if(!tokens[9].contains("N/A"))
					{
						board.temperature_sensor.measurement = Float.parseFloat(tokens[9]);
					}
					if(!tokens[8].contains("N/A"))
					{
						board.rh_sensor.measurement = Float.parseFloat(tokens[8]);
					}
					// No pressure or chamber fields are read for F950; they are set to 0 and
					// "N/A".
					board.pressure_sensor.measurement = 0;
					board.flow_sensor.measurement = Float.parseFloat(tokens[10]);
					board.ChamberIN = "N/A";
					board.ChamberOUT = "N/A";
					board.Loop = "N/A";
				}
				else if(packet.contains("param_csv"))
				{

					String[] tokens = packet.split(",");
					// param_csv lines only set the flow unit, taken from field 17.
					board.flow_sensor.flow_unit = Float.parseFloat(tokens[17]);
					
				}
				
	
			}
			
			//other packets are shown in the text area
			else if(!packet.contains("AOK") && !packet.contains("Done") && !packet.equals(""))
			{
				// Lines containing AOK or Done, and empty lines, are not shown.
				Controller.textArea.append("\n"+packet);	
			}
		} catch(Exception e){
			System.out.println(e);
		}
	}	
	
	public void printDebugMessage(String tag, String debug_message){
		
		// Once registered, messages carry the clientID, so lines from different devices can be
		// told apart in the shared text area.
		if(clientID == null)
		{
			Controller.textArea.append(tag+": "+ debug_message+"\n");
		}
		else
		{
			Controller.textArea.append(clientID+": "+tag+": "+ debug_message+"\n");
		}	
	}

	public void forwardPacket(Packet packet) throws InterruptedException{

		boolean success = false; 
		// Matching is by substring: the packet goes to the first client whose clientID contains
		// receiverID, e.g. receiver "A-17-WIFI" matches "A-17-WIFI-Thread". put blocks while that
		// queue is full.
		for(ControllerClient client: client_list)
		{
			if(client.clientID != null && (client.clientID.contains(packet.receiverID)))			
			{
				client.InQueue.put(packet);
				success = true;
				break;
			}
		}
		if (!success) {
			// With no match, an ERR response is sent back to this client's own device.
			packet = new Packet(clientID, deviceID, Packet.Command.CMD_RESPONSE, 0, 0, 0, "ERR");
			sendPacket(packet);
			printDebugMessage("send", packet.toJSONString()+"\n");
		}	
	}

	public void updateGUI() {
		// Called at registration, while the loop runs, to list the device, and after the loop ends
		// to unlist it.
		if(is_thread_running)
		{
			Controller.list_model_clients.addElement(deviceID);
			createClientGUI();
		}
		else
		{
			// a disconnecting stabilizer is detached from the clients using it
			if(clientID != null && clientID.contains(STAB_PREFIX))			
			{
				for(ControllerClient client: Controller.server.client_list)
				{
					// Detaches only stabilizers whose owning client has this deviceID; with state
					// 1 and no stabilizer, those clients then send stabstate 0 on their next STAB
					// data line.
					if(client.clientID != null && client.stabilization != null && ((client.stabilization.stabilizer != null) && (client.stabilization.stabilizer.cclient.deviceID.equals(deviceID))))			
					{
						client.stabilization.stabilizer = null;	
					}
				}
			}
			Controller.list_model_clients.removeElement(deviceID);
		}

	}
	public void createClientGUI() {
	}

	}
