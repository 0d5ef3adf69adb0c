import java.util.TimerTask;

/**
 * TimerTask: sending ping packets to keep the connection alive at a regular interval
 */
public class PingTimerTask extends TimerTask {
	private Client client;
	
	/**
	 * @param client
	 */
	public PingTimerTask(Client client) {
		this.client = client;
	}
	/**
	 * try sending ping packet to the client on the other end
	 * decrement reconnect counter until it hits 0
	 */
	public void run() {
		Thread.currentThread().setName("PingTimerTask");
		Packet packet = new Packet(client.clientID, client.deviceID, Packet.Command.CMD_PING, 0, 0, Packet.ObjectProperty.OP_INFO, "");
		client.sendPacket(packet);
		client.printDebugMessage("send: ", packet.toJSONString());
		client.printDebugMessage("connection ALIVE: ", String.valueOf(client.connection_alive));
		if (client.connection_alive > 0) {
			client.connection_alive--;
		}
		// At zero the task cancels itself, so a counter that is already 0 still sends this one
		// ping before pinging stops.
		if (client.connection_alive == 0) {
			this.cancel();
		}
	}
}
