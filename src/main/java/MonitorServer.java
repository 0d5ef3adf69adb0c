/*
 * Accepts device connections over TCP and announces the host over UDP. Each pass broadcasts
 * "@HN:<host name>" and then waits up to 10 s in accept. A timeout is swallowed, so the
 * announcement repeats about every 10 s. Each accepted socket becomes a MonitorClientWiFi that is
 * added to the shared list and started. When stopped, the server closes its socket, asks every
 * client to stop and clears the list.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class MonitorServer extends Thread
{
	/**
	 * The broadcast target can be overridden with the "broadcast.address" system property.
	 */
	public static String DEFAULT_BROADCAST_ADDRESS = System.getProperty("broadcast.address", "255.255.255.255");
	public static int WIFLY_DEFAULT_PORT = 2000;
	public static int BROADCAST_DEFAULT_TIMEOUT = 10000; // BroadCast every 10000ms
	
	public ServerSocket server_socket = null;
	public ArrayList<MonitorClient> client_list = null;
	public int port_number;
	public String host_name;
	String[] COMportNames = null;
	private volatile boolean is_thread_running;

	public MonitorServer(int port_number)
	{
		client_list = new ArrayList<MonitorClient>();
		this.port_number = port_number;
		is_thread_running = false;
		try
		{
			server_socket = new ServerSocket(port_number);
			// This accept timeout also sets the broadcast interval.
			server_socket.setSoTimeout(BROADCAST_DEFAULT_TIMEOUT); //set timeout = 10 seconds, if no connection from client, socket returns exception
			host_name = "@HN:"+InetAddress.getLocalHost().getHostName(); 
		}
		catch (IOException e)
		{
			printDebugMessage("ERROR", e.getMessage());
		}
	}

	public void run()
	{
		Socket client_socket;
		if (server_socket == null)
			return; // the port could not be opened: the constructor said why
		is_thread_running = true;
		printDebugMessage("", "Started");
		// A stop request takes effect only after accept returns or times out, which can take up to
		// 10 s.
		while (is_thread_running)
		{
			try
			{
				broadCast(host_name);
				// Wait for the Monitor's client to issue a connection request
				client_socket = server_socket.accept();
				printDebugMessage("WIFI", "accepted a connection!*****************");
				// Now a client is accepted, create a separate thread to deal with
				// each client's
				MonitorClient client = new MonitorClientWiFi(client_socket, client_list);
				// The client is added to the list before it starts, so forwardPacket and
				// closeConnection can find it from its first message onward.
				client_list.add(client);
				client.start();
			}
			catch (IOException e)
			{

			}
		}
		try
		{
			server_socket.close();
			server_socket = null;
			for (MonitorClient client : client_list)
			{
				// Each client does its own cleanup once its run loop sees the cleared flag.
				client.stopThread();
			}
			client_list.clear();
			client_list = null;
		}
		catch (IOException e)
		{
			printDebugMessage("ERROR", e.toString());
		}
	}

	public void broadCast(String string)
	{
		// A new UDP socket bound to port_number is opened for each broadcast and closed by
		// try-with-resources. The packet goes to WIFLY_DEFAULT_PORT.
		try (DatagramSocket dsocket = new DatagramSocket(port_number))
		{
			InetAddress group = InetAddress.getByName(DEFAULT_BROADCAST_ADDRESS);
			// The text is encoded with the platform default charset.
			byte[] buf = string.getBytes();

			// Send the broadcast package!
			DatagramPacket packet = new DatagramPacket(buf, buf.length, group, WIFLY_DEFAULT_PORT);
			dsocket.send(packet);
		}
		catch (SocketException e)
		{
			printDebugMessage("ERROR", e.toString());
		}
		catch (IOException e)
		{
			printDebugMessage("ERROR", e.toString());
		}
	}

	public void stopThread()
	{
		is_thread_running = false;
	}

	public void printDebugMessage(String tag, String debug_message)
	{
		Monitor.textArea.append("\nServer: " + tag + ": " + debug_message + "\n");
	}
}
