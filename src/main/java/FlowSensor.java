/**
 * Holds the latest flow reading parsed from text and prints it through whichever of three client
 * kinds it was built with.
 */
public class FlowSensor{

	public FlowSensor(Client client) {
		this.client = client;
	}
	
	public FlowSensor(MonitorClient client) {
		this.mclient = client;
	}
	
	public FlowSensor(ControllerClient client) {
		this.cclient = client;
	}
	
	
	public float measurement = 0.0f;
	public Client client;
	public MonitorClient mclient;
	public ControllerClient cclient;
	public float flow_unit;
	public float flow_rate;
	public int getFlow(String data){		
		try{		
			// Returns 1 and keeps the value on success. Unparsable text logs an error, returns 0
			// and leaves the previous measurement unchanged.
			measurement = Float.parseFloat(data);
		}
		catch (NumberFormatException e){
			printDebugMessage("ERROR", "Can not parse measurement: " + data);
			return 0;
		}		
		return 1;
	}
	
	public void printMeasurement(){
		printDebugMessage("FLOW", "-------Measurement--------");	
		printDebugMessage("FLOW", String.valueOf(measurement));	
		printDebugMessage("FLOW", "--------------------------");	
	}

	// print through the client this sensor was made for
	private void printDebugMessage(String tag, String debug_message){
		// Each constructor fills only one client field, and the checks run in the order client,
		// mclient, then cclient.
		if(client != null)
			client.printDebugMessage(tag, debug_message);
		else if(mclient != null)
			mclient.printDebugMessage(tag, debug_message);
		else
			cclient.printDebugMessage(tag, debug_message);
	}

}
