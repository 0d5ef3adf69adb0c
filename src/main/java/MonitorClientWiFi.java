/*
 * Carries a device link over an accepted TCP socket using line-based text. The run loop reads a
 * line only when one is ready, so it can also drain InQueue and check its flags. A line containing
 * "doneTCP" or a liveness count of 0 ends the loop, after which the client leaves the list, the
 * socket is closed and the GUI entry is removed.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class MonitorClientWiFi extends MonitorClient {
	public Socket client = null;
	public PrintWriter out = null;
	public BufferedReader in = null;

	public MonitorClientWiFi(Socket client_socket, ArrayList<MonitorClient> server_client_list) {
		super(server_client_list);
		setName("client");
		client = client_socket;
		connection_mode = "WIFI";
		try{
			// Auto-flush is on, so each printf in sendPacket is pushed out immediately.
			out = new PrintWriter(client.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(client.getInputStream()));
		} catch (IOException e) {
			printDebugMessage("ERROR", e.toString());
		}

	}

	@Override
	public void run() {
		String inputLine;
		is_thread_running = true;
		while (is_thread_running && connection_alive > 0) {
			try {
				// ready() keeps the loop from blocking in readLine, so the queue and stop flags
				// are still serviced.
				if (in.ready()) {
					inputLine = in.readLine();

					// Any line containing "doneTCP" ends the connection before it is parsed.
					if(inputLine.contains("doneTCP"))
						break;
					if (connection_json)
						processReceivedMessage(inputLine);
					else {
						processReceivedMessage_no_json(inputLine);
					}
				}
			} catch (IOException e) {
				printDebugMessage("ERROR", e.toString());
			}
			
			if(connection_json)
				processQueue();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				printDebugMessage("ERROR", e.toString());
			}
		}
		// Cleanup runs in the same order as the USB client, with the socket close in place of the
		// port close.
		closeConnection();
		try {
			client.close();
		} catch (IOException e) {
			printDebugMessage("ERROR", e.toString());
		}
		is_connected = false;
		is_thread_running = false;
		updateGUI();
	}

	@Override
	public void sendPacket(Packet packet) {
		// Send to client
		out.printf("%s\n", packet.toJSONString());
	}

	public void sendPacket(String packet) {
		out.printf("%s", packet);
	}

	
}
