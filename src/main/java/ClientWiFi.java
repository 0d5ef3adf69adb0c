/*
 * Connects one device over a TCP socket by reading newline-ended lines and writing packets as JSON
 * lines. A single thread both reads lines and drains the packet queue. The loop ends on an "exit"
 * line, on a cleared running flag, or when connection_alive reaches zero. It then removes the
 * client, closes the socket and updates the GUI.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class ClientWiFi extends Client {

	public Socket client = null;
	public PrintWriter out = null;
	public BufferedReader in = null;
	
	public ClientWiFi(Socket client, ArrayList<Client> clients) {
		super(clients);
		setName("client");
		this.client = client;
		try {
			this.out = new PrintWriter(this.client.getOutputStream(), true);
			this.in = new BufferedReader(new InputStreamReader(this.client.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run (){
		String inputLine;
		is_thread_running = true;
		while (is_thread_running && connection_alive > 0) {
			try {
				// Reading only when input is ready keeps readLine from blocking, so queued packets
				// are still processed while the device is silent.
				if (in.ready()) {
					//read input byte stream from client and check if it is Packet format
					inputLine = in.readLine();
					printDebugMessage("receive", inputLine);
					// An "exit" line ends the loop and is not passed on as a packet.
					if (inputLine.equals("exit")) {
						break;
					}
					processReceivedMessage(inputLine);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			processQueue();
			      
		    try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		closeConnection();
		try {
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		is_thread_running = false;
		updateGUI();
	}
    
	@Override
	public void sendPacket(Packet packet) {
		// The PrintWriter was made with auto-flush on, so printf pushes each packet out
		// immediately.
		out.printf("%s\n" ,packet.toJSONString());
	}

	
}
