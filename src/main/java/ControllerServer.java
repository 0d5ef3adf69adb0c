/*
 * Runs a TCP accept loop on its own thread. Before each accept, it sends the host name as a UDP
 * datagram to the broadcast address so devices can find the controller. Each accepted socket
 * becomes a started ControllerClientWiFi thread kept in client_list, and the same list is handed
 * to that client. Each accept timeout instead asks clients not yet marked connected for their ID
 * and counts down their connection_alive. Once stopThread ends the loop, the server socket is
 * closed and every client is stopped and dropped.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class ControllerServer extends Thread{

	public static String DEFAULT_BROADCAST_ADDRESS = System.getProperty("broadcast.address", "255.255.255.255");
	public static int WIFLY_DEFAULT_PORT = 2000;
	public static int BROADCAST_DEFAULT_TIMEOUT = 10000; //broadcast the host_name whenever time out, in milisecond
	//FIELDS
	public ServerSocket  server_socket = null;
	public ArrayList<ControllerClient> client_list = null;
	public int port_number;
	public String host_name;
	String[] COMportNames = null;
			
	/**
	 * Set true only once the server socket is open in run, so a stopThread call made before that
	 * point is overwritten and the loop still starts.
	 */
	private boolean is_thread_running;
	
	public ControllerServer(int port_number) {
		super();
		client_list = new ArrayList<ControllerClient>();
		this.port_number = port_number;
		is_thread_running = false;
	}
		
	public void run(){
		
  
		try {
			server_socket = new ServerSocket(port_number);
			// Accept gives up every 10 seconds with an IOException, which drives both the
			// rebroadcast at the loop top and the client polling in the catch block.
			server_socket.setSoTimeout(BROADCAST_DEFAULT_TIMEOUT);
			this.host_name = "@HN: controller";
		} catch (IOException e) {
			printDebugMessage("ERROR", e.getMessage());
			return;
		} 
		  		  
		is_thread_running = true;
		
		printDebugMessage("", "Started");
		
		while(is_thread_running){
			Socket client_socket;
			ControllerClient client;
			try {				
				broadCast(host_name);
				client_socket = server_socket.accept();
                printDebugMessage("WIFI","accepted a connection!*****************");
				client = new ControllerClientWiFi(client_socket, client_list);
				client_list.add(client);
				client.start();
				
			} catch (IOException e) {
				// accept timed out: poll clients that have not identified themselves yet
				for (ControllerClient cclient : client_list) {
					if (cclient.is_connected == false){
						cclient.sendPacket("@get ID\n");
						cclient.connection_alive--;
					}
				}
			}
			
		}
		
		try {
			server_socket.close();
			server_socket = null;
			for (ControllerClient cclient : client_list) {
				cclient.stopThread();
			}
			client_list.clear();
			client_list = null;
			
		} catch (IOException e) {
			printDebugMessage("ERROR", e.toString());
		}
					
	}
	
	public void broadCast(String message) {
		
		// A new datagram socket on the server's port number is opened for every message and closed
		// again by try-with-resources.
		try (DatagramSocket socket = new DatagramSocket(port_number)) {
			InetAddress group = InetAddress.getByName(DEFAULT_BROADCAST_ADDRESS);
			byte[] buf = message.getBytes();
			
			DatagramPacket packet = new DatagramPacket(buf, buf.length, group, WIFLY_DEFAULT_PORT);
			socket.send(packet);
		} catch (SocketException e) {
			printDebugMessage("ERROR", e.toString());
		} catch (IOException e) {
			printDebugMessage("ERROR", e.toString());
		}
		
	}
	
	/**
	 * The loop only sees the cleared flag once accept returns, so shutdown can take up to one
	 * timeout period.
	 */
	public void stopThread(){
		is_thread_running = false;
	}	
		
	public void printDebugMessage(String tag, String debug_message) { 
		Controller.textArea.append("\nServer: " + tag + ": " + debug_message + "\n");
	}

}
