import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Server class
 * maintain a Server Socket and accept new connection from either end
 * broadcast the host name at a given interval  
 */
public class Server extends Thread {
	public static String DEFAULT_BROADCAST_ADDRESS = System.getProperty("broadcast.address", "255.255.255.255");
	public static int WIFLY_DEFAULT_PORT = 2000;
	public static int BROADCAST_DEFAULT_TIMEOUT = 10000;	// 10000ms between each broadcast
	public ServerSocket server_socket = null;
	public ArrayList <Client> client_list = null;
	public int port_number;
	public String host_name;
	String[] COMportNames = null;
	
	/**
	 * Volatile so that a stopThread() call from the GUI thread is seen by the loop in run().
	 */
	private volatile boolean is_thread_running;
	
	/**
	 * @param portNumber defined by the user
	 */
	public Server(int portNumber) {
		client_list = new ArrayList<Client>();
		this.port_number = portNumber;
		is_thread_running = false;
		try {
			this.server_socket = new ServerSocket(this.port_number);
			// accept() waits at most BROADCAST_DEFAULT_TIMEOUT (10000 ms), so while idle the loop
			// rebroadcasts every 10 s and sees stopThread() within that time.
			this.server_socket.setSoTimeout(BROADCAST_DEFAULT_TIMEOUT);
			// For a machine named lab-pc the broadcast text is "@HN:lab-pc".
			this.host_name = "@HN:" + InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			printDebugMessage("ERROR", e.getMessage());
		}
	}
	
	/**
	 * Server thread starting method
	 * until a terminal signal is received (stopThread()), the Serversocket keeps accepting connection
	 * the server broadcasts the host name to help the potential clients to find a server throughout
	 * the entire network   
	 */
	public void run() {
		if (server_socket == null) {
			return;	// the port could not be opened: the constructor said why
		}
		this.is_thread_running = true;
		printDebugMessage("", "Started");
		while(is_thread_running) {
			Socket client_socket;
			try {
				// The broadcast comes before each accept, so the host name goes out at start,
				// after every timeout and after every accepted connection.
				broadCast(host_name);
				// A timeout throws SocketTimeoutException, an IOException, which the empty catch
				// swallows so the loop simply goes round again.
				client_socket = server_socket.accept();
				printDebugMessage("CONNECTION", "accepted a connection!*****************************");
				//add a new connection client and starts it
				Client client = new ClientWiFi(client_socket, this.client_list);
				this.client_list.add(client);
				client.start();
			} catch (IOException e) {
			}
		}
		// Reached only after the loop ends, up to one accept timeout after stopThread().
		try {
			server_socket.close();
			server_socket = null;
			for (Client client:client_list) {
				client.stopThread();
			}
			client_list.clear();
			client_list = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * broadcast a message
	 * @param message a message to be broadcasted
	 */
	public void broadCast(String message) {
		// UDP and TCP ports are separate, so this binds the same number as the server socket; it
		// is reopened for every broadcast and closed by try-with-resources.
		try (DatagramSocket datagram_socket = new DatagramSocket(this.port_number)) {
			InetAddress group = InetAddress.getByName(DEFAULT_BROADCAST_ADDRESS);
			byte buf[] = message.getBytes();
			// Clients are always reached on WIFLY_DEFAULT_PORT, whatever port the server listens
			// on.
			DatagramPacket packet = new DatagramPacket(buf, buf.length, group, WIFLY_DEFAULT_PORT);
			datagram_socket.send(packet);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Server termination method
	 * the accept loop in run() ends and the client threads are stopped afterwards
	 */
	public void stopThread() {
		this.is_thread_running = false;
	}
	
	/**
	 * print message to the console
	 * @param tag Debug message tag. ex.) "INFO", "ERROR", "REMOVE", etc.  
	 * @param debug_message	Debug message string
	 */
	public void printDebugMessage(String tag, String debug_message) {
		System.out.println("Server: " + tag + ": " + debug_message); 
		ServerGUI.textArea_server_consoles.append("Server: " + tag + ": " + debug_message + "\n");
		ServerGUI.textArea_server_consoles.setCaretPosition(ServerGUI.textArea_server_consoles.getDocument().getLength());
	}
}
