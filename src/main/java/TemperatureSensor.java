/**
 * Holds a float temperature reading starting at zero; each constructor sets one client, leaving
 * the other null.
 */
public class TemperatureSensor {
	public float measurement = 0;

	public MonitorClient mclient = null;
	public ControllerClient cclient = null;
	
	public TemperatureSensor(MonitorClient mclient) {
		this.mclient = mclient;
	}
	public TemperatureSensor(ControllerClient cclient) {
		this.cclient = cclient;
	}
}
