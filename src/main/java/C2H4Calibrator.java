public class C2H4Calibrator {
	
	public Client client;
	public FlowSensor flow_sensor;
	public C2H4Sensor c2h4_sensor;
	public Calibration calibration;
	//calibration state
	public static class C2H4_Calibration_State {
		public static final int CALI_STATE_0 = 0;
		public static final int CALI_STATE_STABILIZING = 1;
		public static final int CALI_STATE_PRESET_OFFSET = 2;
		public static final int CALI_STATE_PRESET_SLOPE_GAIN = 3;
		public static final int CALI_STATE_TSLOPE_OFFSET = 4;
		public static final int CALI_STATE_END = 5;

		public static final String[] CALI_STATE_STRING = new String[] {"BEGINNING", "STABILIZING", "PRESET OFFSET", "PRESET SLOPE GAIN",
													"T SLOPE OFFSET", "END"};
	}
	
	//parameter ranges
		public static class C2H4_Param_Range {
			public static final int C2H4_PARAM_CALIBRATED_OFFSET_MAX = 2100000;	//set the range of the offset and gain parameter
			public static final int C2H4_PARAM_CALIBRATED_OFFSET_MIN = 1600000;
			public static final int C2H4_PARAM_CALIBRATED_GAIN_MAX = 600;
			public static final int C2H4_PARAM_CALIBRATED_GAIN_MIN = 200;
			
			public static final int C2H4_PARAM_CALIBRATED_HUMIDITY_MAX = 80; //set the range of humidity sensor
			public static final int C2H4_PARAM_CALIBRATED_HUMIDITY_MIN = 0;
				
			public static final int C2H4_PARAM_CALIBRATED_TEMPERATURE_MAX = 35; //set the range of temperature sensor
			public static final int C2H4_PARAM_CALIBRATED_TEMPERATURE_MIN = 10;
			
			public static final int C2H4_PARAM_RH_SLOPE_SLOPE_MAX = 50000; //range of RH_Slope slope
			public static final int C2H4_PARAM_RH_SLOPE_SLOPE_MIN = 0;
			public static final int C2H4_PARAM_RH_SLOPE_OFFSET_MAX = 50000; //range of RH_Slope offset
			public static final int C2H4_PARAM_RH_SLOPE_OFFSET_MIN = 0;
			
			public static final int C2H4_PARAM_T_SLOPE_SLOPE_MAX = 50000; //range of T_Slope slope
			public static final int C2H4_PARAM_T_SLOPE_SLOPE_MIN = 0;
			public static final int C2H4_PARAM_T_SLOPE_OFFSET_MAX = 50000; //range of T_Slope offset
			public static final int C2H4_PARAM_T_SLOPE_OFFSET_MIN = 0;
			
			public static final int CI900_FLOW_MAX = 250; //normal range for the flow reported by the CI900 device
			public static final int CI900_FLOW_MIN = 150;	
				
		}
		
	//calibrator constants
	public static final int CALIBRATOR_FLOW_MAX = 100;
	public static final int CALIBRATOR_FLOW_MIN = 50;
	
	
	
	
	
	
	public C2H4Calibrator(Client client) {
		this.client = client;
		flow_sensor = new FlowSensor(client);
		calibration = client.calibration;
		c2h4_sensor = new C2H4Sensor (client);
	}
	
	public boolean checkFlow() {
		
		//check only if system is in a running calibration state (that doesn't include the beginning and end)
		if (calibration.state > C2H4_Calibration_State.CALI_STATE_0 && calibration.state < C2H4_Calibration_State.CALI_STATE_END) {
			if (C2H4_Param_Range.CI900_FLOW_MIN > flow_sensor.measurement || flow_sensor.measurement > C2H4_Param_Range.CI900_FLOW_MAX) {
				return false;
			}
		}
		return true;
		
	}
	

}
