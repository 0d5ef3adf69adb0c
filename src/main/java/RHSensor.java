/**
 * Holds a float humidity reading starting at zero; each constructor sets one client, leaving the
 * other null.
 */
public class RHSensor {
	public float measurement = 0;

	public MonitorClient mclient = null;
	public ControllerClient cclient = null;
	
	public RHSensor(MonitorClient mclient) {
		this.mclient = mclient;
	}
	public RHSensor(ControllerClient cclient) {
		this.cclient = cclient;
	}
}
