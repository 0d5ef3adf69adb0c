/**
 * Holds one of each sensor kind, every one built on the single client handed to a constructor, and
 * keeps that client in the field matching its type.
 */
public class Board {
	public MonitorClient mclient;
	public ControllerClient cclient;
	public FlowSensor flow_sensor;
	public C2H4Sensor c2h4_sensor;
	public CO2Sensor co2_sensor;
	public O2Sensor o2_sensor;
	public TemperatureSensor temperature_sensor;
	public RHSensor rh_sensor;
	public PressureSensor pressure_sensor;
	
	public String ChamberIN = null;
	public String ChamberOUT = null;
	public String Loop = null;
	
	
	/**
	 * Leaves both clients and every sensor null, so callers must assign them before use.
	 */
	public Board() { }
	
	public Board(MonitorClient client) {
		
		this.mclient = client;
		flow_sensor = new FlowSensor(client);
		c2h4_sensor = new C2H4Sensor(client);
		co2_sensor = new CO2Sensor(client);
		o2_sensor = new O2Sensor(client);
		temperature_sensor = new TemperatureSensor(client);
		rh_sensor = new RHSensor(client);
		pressure_sensor = new PressureSensor(client);
	}
	
	/**
	 * Only cclient is set here; mclient stays null, the reverse of the monitor constructor.
	 */
	public Board(ControllerClient client) {
		
		this.cclient = client;
		flow_sensor = new FlowSensor(client);
		c2h4_sensor = new C2H4Sensor(client);
		co2_sensor = new CO2Sensor(client);
		o2_sensor = new O2Sensor(client);
		temperature_sensor = new TemperatureSensor(client);
		rh_sensor = new RHSensor(client);
		pressure_sensor = new PressureSensor(client);
	}
	
}
