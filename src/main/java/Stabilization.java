/*
 * Holds a stabilization run's state, count, duration, C2H4 gain and offset values and a prompt
 * message, optionally linked to a Board; both constructors start state at zero.
 */
import java.util.Date;

public class Stabilization {
	public int state;
	public long count;
	public Date duration;
	public Board stabilizer = null;
	
	public float C2H4gain_previous = 0;
	public float C2H4gain = 0;
	public float C2H4offset = 0;
	
	public String promptMessage = null;
	
	public void getParams(String str) {
	}
	
	public void initCalibrationParams() {
	}
	
	public void printParams() {
	}
	
	public Stabilization() {
		state = 0;
	}
	
	public Stabilization(Board stabilizer) {
		this.stabilizer = stabilizer;
		this.state = 0;
	}
}
