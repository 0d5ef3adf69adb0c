/**
 * Keeps calibration settings as numeric fields, sets fixed defaults at construction, overwrites
 * them from a message of index,value pairs, and logs the resulting values through the client's
 * debug output.
 */
public class Calibration {
	public int state;
	public long count_down;
	public int is_device_open_loop;
	public int is_calibrator_connected;
	public int is_calibrator_open_IN_valve;
	public Client client;
	
	public static class Calibration_Params {
		public final static int STATE = 0;
		public final static int COUNT_DOWN = 1;
		public final static int IS_DEVICE_OPEN_LOOP = 2;
		public final static int IS_CALIBRATOR_OPEN_IN_VALVE = 3;

	}
	
	public void initCalibrationParams() {
		state = 0;
		count_down = 1;
		is_device_open_loop = 0;
		is_calibrator_connected = 0;
		is_calibrator_open_IN_valve = 0;

	}
	
	public Calibration(Client client) {
		this.client = client;
		// Every log call goes through client, so a null client makes getParams and printParams
		// throw.
		initCalibrationParams();
	}
	
	public void getParams(String param_string) {
		//format as {param_index,param_value:param_index,param_value:...}
		String[] params = param_string.split(":");
		try {
			for (int i = 0; i< params.length; i++) {
				String[] param = params[i].split(",");
				// A pair without a comma makes param[1] throw ArrayIndexOutOfBoundsException,
				// which propagates because only NumberFormatException is caught.
				int param_index = Integer.parseInt(param[0]);
				switch (param_index) {
				case Calibration_Params.STATE:
					state = Integer.parseInt(param[1]);
					break;
				case Calibration_Params.COUNT_DOWN:
					count_down = Long.parseLong(param[1]);
					break;
				case Calibration_Params.IS_DEVICE_OPEN_LOOP:
					is_device_open_loop = Integer.parseInt(param[1]);
					break;
				case Calibration_Params.IS_CALIBRATOR_OPEN_IN_VALVE:
					is_calibrator_open_IN_valve = Integer.parseInt(param[1]);
					break;
				// Unknown indices are logged and skipped; later pairs are still applied.
				default:
					client.printDebugMessage("Calibration", "index out of bound");
					break;
				}
			}
		} catch (NumberFormatException e) {
			// Parsing stops at the bad pair, but fields set by earlier pairs keep their new
			// values.
			client.printDebugMessage("Calibration", "Can not parse Params");
		}
		// Runs even after a parse failure, so the log shows the values actually held.
		printParams();
	}
	
	public void printParams() {
		client.printDebugMessage("Calibration", "---------params--------");
		client.printDebugMessage("Calibration", "state: " + state);
		client.printDebugMessage("Calibration", "count down: " + count_down);
		client.printDebugMessage("Calibration", "is device open loop: " + is_device_open_loop);
		client.printDebugMessage("Calibration", "is calibrator open IN valve: " + is_calibrator_open_IN_valve);
		client.printDebugMessage("Calibration", "----------------------");
	}
	
	
}
