/*
 * Carries a device link over a serial port at 9600 baud, 8 data bits, 1 stop bit, no parity.
 * Incoming characters arrive through jssc's event callback, are joined into newline-terminated
 * lines and passed to the JSON or plain-text parser. The run loop only drains InQueue until it is
 * stopped or connection_alive reaches 0, then closes the connection and the port.
 */
import java.util.ArrayList;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class MonitorClientUSB extends MonitorClient implements SerialPortEventListener {
	public SerialPort serialPort;
	String serial_port_string;
	/**
	 * Holds any partial line left over between serial events.
	 */
	public String buffer = "";

	public MonitorClientUSB(SerialPort a_port, ArrayList<MonitorClient> server_client_list) {
		super(server_client_list);
		// Example: port "COM3" gives "USBCOM3", which then appears in deviceID and clientID.
		connection_mode = "USB" + a_port.getPortName();
		serialPort = a_port;
		try {
			serialPort.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			int mask = SerialPort.MASK_RXCHAR + SerialPort.MASK_CTS + SerialPort.MASK_DSR;
			serialPort.setEventsMask(mask);
			serialPort.addEventListener(this);
		} catch (SerialPortException ex) {
			printDebugMessage("ERROR", ex.toString());
		}
	}

	@Override
	public void run() {
		is_thread_running = true;
		// Incoming data is handled on the serial callback, so this loop only polls the queue,
		// pausing 1 ms per pass.
		while (is_thread_running && connection_alive > 0) {
			if(connection_json)
				processQueue();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				printDebugMessage("ERROR", e.toString());
			}
		}
		
		// Order matters. The client leaves the list and its timer is cancelled first. The flags
		// are then cleared, so updateGUI removes the entry rather than adding it. The port is
		// closed last.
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
		if (event.isRXCHAR()) {// If data is available
			try {
				String sub_buffer = serialPort.readString();
				if (sub_buffer != null) {
					buffer += sub_buffer;
					// Splits out each complete line. For example, buffer "abc\ndef" processes
					// "abc" and keeps "def" for the next event. The loop handles several lines
					// arriving in one read.
					while (buffer.indexOf("\n") != -1) {
						sub_buffer = buffer.substring(buffer.indexOf("\n") + 1);
						buffer = buffer.substring(0, buffer.indexOf("\n"));
						if(connection_json) {
							processReceivedMessage(buffer);
						} else {
							processReceivedMessage_no_json(buffer);
						}
						buffer = sub_buffer;
					}
				}
			} catch (SerialPortException ex) {
				printDebugMessage("ERROR", ex.toString());
			} catch (NumberFormatException e) {
			}
		} else if (event.isCTS()) {// If CTS line has changed state
			event.getEventValue();
		} else if (event.isDSR()) {/// If DSR line has changed state
			event.getEventValue();
		}
	}

	public String getSerialPort() {
		return serial_port_string;
	}

	@Override
	public void sendPacket(Packet packet) {
		String packet_string = packet.toJSONString() + "\n";
		try {
			for (int i = 0; i < packet_string.length(); i++) {
				serialPort.writeString(String.valueOf(packet_string.charAt(i)));
			}
		} catch (SerialPortException e) {
			printDebugMessage("ERROR", e.toString());
		}
	}
	
	@Override
	public void sendPacket(String packet) {
		try {
			serialPort.writeString(packet);
		} catch (SerialPortException e) {
			printDebugMessage("ERROR", e.toString());
		}
	}

	/**
	 * Every message from a USB client is prefixed "Server:" instead of its clientID.
	 */
	public void printDebugMessage(String tag, String debug_message) {
		Monitor.textArea.append("Server: " + tag + ": " + debug_message + "\n");
	}
}
