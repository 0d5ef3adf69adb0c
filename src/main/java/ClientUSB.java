/*
 * Connects one device over a serial port at 9600 baud, 8 data bits, 1 stop bit and no parity.
 * Incoming bytes arrive as jssc events and are cut into newline-ended lines for
 * processReceivedMessage. The thread's run loop only drains the packet queue, and sendPacket
 * writes each packet as JSON plus a newline. When the loop ends it removes the client, updates the
 * GUI and closes the port.
 */
import java.util.ArrayList;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class ClientUSB extends Client implements SerialPortEventListener {

	public SerialPort serialPort;
	String serial_port_string;
	public String buffer;
	
	public ClientUSB(String serial_port, ArrayList<Client> clients) {
		super(clients);
		this.buffer = "";
		this.serial_port_string = serial_port;	
		serialPort = new SerialPort(serial_port_string);
        try {
        	serialPort.openPort();
			serialPort.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// Receive-character events carry the data; the CTS and DSR events are only printed.
			int mask = SerialPort.MASK_RXCHAR + SerialPort.MASK_CTS + SerialPort.MASK_DSR;
			serialPort.setEventsMask(mask);
			serialPort.addEventListener(this);
		} catch (SerialPortException ex) {
			System.out.println(ex);
		}

	}

	public void run (){
		is_thread_running = true;
		// Incoming data arrives through serialEvent on jssc's event thread, so this loop only
		// drains the queue.
		while (is_thread_running && connection_alive > 0) {
			processQueue();
			      
		    try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		closeConnection();
		// Cleared before updateGUI so that the call removes this device from the GUI.
		is_thread_running = false;
		updateGUI();
		try {
			serialPort.closePort();
			serialPort.removeEventListener();
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}
    
	@Override
	public void serialEvent(SerialPortEvent event) {
        if(event.isRXCHAR()){//If data is available
            try {
                // Chunks need not end at a line boundary: for "{a}\n{b", the line "{a}" is
                // processed and "{b" waits in buffer until the rest arrives.
                String sub_buffer = serialPort.readString();
                if (sub_buffer != null) {
                	buffer += sub_buffer;
                	while (buffer.indexOf("\n") != -1) {
                		sub_buffer = buffer.substring(buffer.indexOf("\n") + 1);
                		buffer = buffer.substring(0, buffer.indexOf("\n"));
                		printDebugMessage("receive", buffer);
                		processReceivedMessage(buffer);
                		buffer = sub_buffer;
                	}
                }
            } catch (SerialPortException ex) {
                System.out.println(ex);
            } catch (NumberFormatException e) {
				e.printStackTrace();
			}
        } else if(event.isCTS()){//If CTS line has changed state
            if(event.getEventValue() == 1){//If line is ON
                System.out.println("CTS - ON");
            }
            else {
                System.out.println("CTS - OFF");
            }
        } else if(event.isDSR()){///If DSR line has changed state
            if(event.getEventValue() == 1){//If line is ON
                System.out.println("DSR - ON");
            }
            else {
                System.out.println("DSR - OFF");
            }
        }
	}
	
	public String getSerialPort() {
		return serial_port_string;
	}

	@Override
	public void sendPacket(Packet packet) {
		String packet_string = packet.toJSONString() + "\n";
		try {
			//write the packet one character at a time
			for (int i = 0; i< packet_string.length(); i++) {
				serialPort.writeString(String.valueOf(packet_string.charAt(i)));
			}
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}
	
}
