/**
 * Holds a double pressure reading starting at zero; each constructor sets one client and leaves
 * the other null.
 */
public class PressureSensor {
	public double measurement = 0;

	public MonitorClient mclient = null;
	public ControllerClient cclient = null;
	
	public PressureSensor(MonitorClient mclient) {
		this.mclient = mclient;
	}
	public PressureSensor(ControllerClient cclient) {
		this.cclient = cclient;
	}
}
