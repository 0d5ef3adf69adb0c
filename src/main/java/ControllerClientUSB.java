/*
 * Carries a device session over a serial port. The constructor sets 9600 baud, 8 data bits, 1 stop
 * bit and no parity, and registers for receive, CTS and DSR events. Incoming bytes therefore
 * arrive through serialEvent on the serial library's event thread, not in run. serialEvent splits
 * the stream into newline-ended lines and hands each to the JSON or text reader. run sends an ID
 * request, then drains forwarded packets until stopped or out of liveness, and finally deregisters
 * and closes the port.
 */
import java.util.ArrayList;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class ControllerClientUSB extends ControllerClient implements SerialPortEventListener {

	public SerialPort serialPort; // jssc serial port
	String serial_port_string;
	public String buffer = "";
	String sub_buffer = "";

	public ControllerClientUSB(SerialPort a_port, ArrayList<ControllerClient> clients) {
		super(clients);
		// The port name becomes part of clientID, e.g. port COM3 gives a clientID ending in
		// "-USBCOM3-Thread".
		connection_mode = "USB"+a_port.getPortName();
		serialPort = a_port;
		try {
			serialPort.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			int mask = SerialPort.MASK_RXCHAR + SerialPort.MASK_CTS
					+ SerialPort.MASK_DSR;
			serialPort.setEventsMask(mask);
			serialPort.addEventListener(this);
		} catch (SerialPortException ex) {
			printDebugMessage("ERROR", ex.toString());
		}
	}

	public void run() {

		is_thread_running = true;
		sendPacket("@get ID\n");       // request the device ID
		// Replies are read in serialEvent, so this loop only services the queue in JSON mode and
		// watches the exit conditions.
		while (is_thread_running && (connection_alive > 0)  ) {
			if (connection_json) {
				processQueue();
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {

				printDebugMessage("ERROR", e.toString());
			}
		}

		closeConnection();
		is_thread_running = false;
		is_connected = false;
		updateGUI();
		try {
			serialPort.closePort();
			serialPort.removeEventListener();
		} catch (SerialPortException e) {
			printDebugMessage("ERROR", e.toString());
		}
	}

	@Override
	public void serialEvent(SerialPortEvent event) {

		if (event.isRXCHAR()) {
			try {
				// Bytes are appended to sub_buffer and each complete line is cut off and
				// processed; a partial tail waits for the next event, e.g. "ab\ncd" handles "ab"
				// and keeps "cd".
				sub_buffer += serialPort.readString();
				if(sub_buffer!=null){
					while(sub_buffer.indexOf("\n")!=-1){
						buffer =sub_buffer.substring(0,sub_buffer.indexOf("\n"));
						sub_buffer = sub_buffer.substring(sub_buffer.indexOf("\n")+1);
						if(connection_json)
						{
							processReceivedMessage(buffer);
						}
						else
						{
							processReceivedMessage_no_json(buffer);
						}
					}
					
				}
			} catch (SerialPortException ex) {
				printDebugMessage("ERROR", ex.toString());
			}
			catch (NumberFormatException e){}
		} else if (event.isCTS()) {
			event.getEventValue();
		} else if (event.isDSR()) {
			event.getEventValue();
		}
	}

	public String getSerialPort() {
		return serial_port_string;
	}

	public void sendPacket(Packet packet) {
		String packet_string = packet.toJSONString() + "\n";

		try {
			// The JSON text, with its trailing newline, is written one character per write call.
			for( int i=0; i<packet_string.length(); i++ ) 
			{
			    serialPort.writeString(String.valueOf(packet_string.charAt(i)));
			}
		} catch (SerialPortException e) {
			printDebugMessage("ERROR", e.toString());
		}
	}
	
	public void sendPacket(String packet) {
		try {
			serialPort.writeBytes(packet.getBytes());
		} catch (SerialPortException e) {
			printDebugMessage("ERROR", e.toString());
		}
	}

	public void printDebugMessage(String tag, String debug_message){
		// Logs under a fixed "Server" prefix instead of the clientID used by the base version.
		Controller.textArea.append("Server: "+tag + ": "+  debug_message+"\n");
	}


	public void closeConnection() {

		if (timer != null) {
			timer.cancel();
		}

		// Only logs when this client was still in the shared list.
		if(client_list.remove(this))
		{
			printDebugMessage("Client lists", "Remove client successfully!");
		}
	}

}
