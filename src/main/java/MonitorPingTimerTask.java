/*
 * Runs on each client's timer once per second. Every 5th tick it sends a ping and decrements the
 * client's connection_alive, and it cancels itself when that reaches 0. In JSON mode every tick
 * also requests a C2H4 measurement. In plain mode it sends "@get data" on every tick that is a
 * multiple of the GUI spinner value, and it stops itself once the client thread has stopped.
 */
import java.util.TimerTask;

public class MonitorPingTimerTask extends TimerTask {
	private MonitorClient client;
	/**
	 * Counts ticks, which start at 1 on the first run.
	 */
	private int runcounter = 0;

	public MonitorPingTimerTask(MonitorClient a_monitor_client) {
		client = a_monitor_client;
	}

	@Override
	public void run() {	
		Thread.currentThread().setName("PingTimerTask");
		runcounter++;
		if(client.connection_json) {
			if (runcounter % 5 == 0) {
				Packet packet = new Packet(client.clientID, client.deviceID, Packet.Command.CMD_PING, 0,
						0, Packet.ObjectProperty.OP_INFO, "");
				client.sendPacket(packet);
				// The decrement stops at 0. When the count hits 0 this task cancels itself, and
				// the client's run loop exits on the same condition.
				if (client.connection_alive > 0)
					client.connection_alive--;
				if (client.connection_alive == 0) {
					// Server's client no response, close this connection
					cancel();
				}
			}
			Packet packet = new Packet(client.clientID, client.deviceID, Packet.Command.CMD_GET,
					Packet.ObjectType.OT_SENSOR,
					Packet.ObjectInstance.C2H4_SENSOR, Packet.ObjectProperty.OP_MEASUREMENT, "");
			client.sendPacket(packet);
		} else {
			if(!client.is_thread_running) {
				cancel();
				return;
			}
			if(runcounter % 5 == 0) {
				client.sendPacket("@ping\n"); //PING
				if (client.connection_alive > 0)
					client.connection_alive--;
				if (client.connection_alive == 0) {
					// Server's client no response, close this connection
					cancel();
				}
			}
			// Example: a spinner value of 3 requests data on ticks 3, 6, 9 and so on.
			if(runcounter % (int) Monitor.spinner.getValue() == 0)
				client.sendPacket("@get data\n");
		}
	}

}
