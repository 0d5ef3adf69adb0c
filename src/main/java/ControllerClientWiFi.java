/*
 * Carries a device session over a TCP socket. run polls the reader and hands each line to the JSON
 * or text reader. In JSON mode it also drains forwarded packets. It repeats about every
 * millisecond until stopped, until the socket closes, until a line contains "doneTCP" or until
 * connection_alive reaches zero. Sends go through an auto-flushing PrintWriter. On exit the ping
 * timer is cancelled, the client is removed from the shared list and its socket closed, and the
 * GUI entry is removed.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class ControllerClientWiFi extends ControllerClient {

	public Socket client_socket = null;
	public PrintWriter out = null;
	public BufferedReader in = null;

	public ControllerClientWiFi(Socket client, ArrayList<ControllerClient> clients){
		super(clients);

		setName("client");
		client_socket = client;
		connection_mode = "WIFI";

		try {
			// Auto-flush is on, so each printf in the send methods reaches the socket at once.
			out = new PrintWriter(client_socket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(client_socket.getInputStream()));
		} catch (IOException e) {
			printDebugMessage("ERROR", e.toString());
		}	
	}


	//================================================================================
	// Read and update mechanism
	//================================================================================
	public void run() {

		is_thread_running = true;
		while (is_thread_running && connection_alive > 0) {

			try {
				if(!client_socket.isConnected() || client_socket.isClosed()){
					connection_alive = 0;	
					break;
				}

				// Checking ready first keeps readLine from blocking, so the queue and exit checks
				// still run while the device is silent.
				if (in.ready()){
					String inputLine = in.readLine();
					// A line containing "doneTCP" ends the session without being processed.
					if(inputLine.contains("doneTCP")) break;

					if(connection_json)
					{
						processReceivedMessage(inputLine);
					}
					else
					{
						processReceivedMessage_no_json(inputLine);
					}	
				}

			} catch (IOException e) {
				printDebugMessage("ERROR", e.toString());
			}

			if(connection_json)
			{
				processQueue();
			}
			
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				printDebugMessage("ERROR", e.toString());
			}
		}
		
		closeConnection();
		is_connected = false;
		is_thread_running = false;
		updateGUI();
	}


	//================================================================================
	// SEND
	//================================================================================
	public void sendPacket(Packet packet){

		out.printf("%s\n", packet.toJSONString());
	}
	
	public void sendPacket(String packet){
		// Text commands are sent exactly as given, so callers include the trailing newline.
		out.printf("%s", packet);
	}

	//================================================================================
	// Connection
	//================================================================================
	public void closeConnection() {
		if (timer != null) {
			timer.cancel();
		}

		// Remove this clients in the client_list
		if(client_list.remove(this))
		{
			
			try {
				client_socket.close();
				printDebugMessage("Client lists", "Remove client successfully!");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
}
