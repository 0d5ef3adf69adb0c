/**
 * Holds a measurement starting at zero and the one client its constructor received; the other
 * client field stays null.
 */
public class O2Sensor {
	public MonitorClient mclient;
	public ControllerClient cclient;
	public float measurement = 0;
	
	public O2Sensor(MonitorClient a_client) {
		mclient = a_client;
	}

	
	public O2Sensor(ControllerClient a_client) {
		cclient = a_client;
	}
}
