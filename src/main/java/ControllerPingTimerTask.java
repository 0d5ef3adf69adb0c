/*
 * Runs on the ping timer of one registered client, once per tick (every second). In JSON mode each
 * tick requests a C2H4 measurement and every fifth tick sends a ping. In text mode it stops once
 * the client thread is not running, pings every fifth tick, and requests data on ticks that divide
 * by the spinner value. Each ping spends one unit of connection_alive, and the task cancels itself
 * at zero.
 */
import java.util.TimerTask;

public class ControllerPingTimerTask extends TimerTask {

	private ControllerClient client;
	private int runcounter = 0;

	public ControllerPingTimerTask(ControllerClient client) {
		this.client = client;
	}

	@Override
	public void run() {

		Thread.currentThread().setName("PingTimerTask");
		runcounter++;

		if(client.connection_json)
		{
			if (runcounter %5 == 0){

				Packet packet = new Packet(client.clientID, client.deviceID, Packet.Command.CMD_PING, 0, 0, Packet.ObjectProperty.OP_INFO, "");
				client.sendPacket(packet);

				// E.g. from 9 with no replies, the ping on tick 45 brings it to 0 and the task
				// cancels itself.
				if (client.connection_alive > 0) client.connection_alive--;

				if (client.connection_alive == 0) {
					this.cancel();
				}

			}
			Packet packet = new Packet(client.clientID, client.deviceID, Packet.Command.CMD_GET, Packet.ObjectType.OT_SENSOR, Packet.ObjectInstance.C2H4_SENSOR, Packet.ObjectProperty.OP_MEASUREMENT, "");
			client.sendPacket(packet);
		}
		else
		{
			if(!client.is_thread_running)
			{
				this.cancel();
				return;
			}
			if (runcounter %5 == 0){

				client.sendPacket("@ping\n");
				

				if (client.connection_alive > 0) client.connection_alive--;

				if (client.connection_alive == 0) {
					this.cancel();
				}

			}
			
			// A spinner value of 3 requests data on ticks 3, 6, 9 and so on, alongside the pings
			// on every fifth tick.
			if (runcounter %(int)Controller.spinner.getValue() == 0){
				client.sendPacket("@get data\n");
			}
				
		}


	}

}
