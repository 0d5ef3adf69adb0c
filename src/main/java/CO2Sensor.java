/**
 * Stores one measurement, initially zero, and the client it was built with; the other client stays
 * null.
 */
public class CO2Sensor {
	public float measurement = 0;
	public MonitorClient mclient;
	public ControllerClient cclient;
	
	public CO2Sensor(MonitorClient client) {
		mclient = client;
	}

	public CO2Sensor(ControllerClient client) {
		cclient = client;
	}
	
}
