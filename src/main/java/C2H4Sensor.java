/**
 * Holds the eight calibration parameters of a C2H4 sensor and fills them from a colon-separated
 * parameter string. Each constructor stores one of three client types and leaves the other two
 * null. getC2H4Params and printParams both send their debug output through the client field. Other
 * code, such as the calibrator panel's display, reads the public fields directly.
 */
public class C2H4Sensor {
  /**
   * The offset is the only integral parameter and is parsed with Long.parseLong, so a decimal
   * value such as 1.5 at index 0 fails parsing and is logged.
   */
  public long calibrated_offset;
  public float calibrated_gain;
  public float calibrated_humidity;    
  public float calibrated_temperature; 
  public float rh_slope_slope;
  public float rh_slope_offset;
  public float t_slope_slope;
  public float t_slope_offset;
  public float measurement = 0.f;

  public Client client;     // devices/simulators  
  public MonitorClient mclient;     // monitor
  public ControllerClient cclient;  // c2h4 calibrator
  /**
   * These indices are the leading number of each entry in the parameter string.
   */
  public static class C2H4_Param_Index {
    public final static int C2H4_PARAM_CALIBRATED_OFFSET = 0;       
    public final static int C2H4_PARAM_CALIBRATED_GAIN =1;        
    public final static int C2H4_PARAM_CALIBRATED_HUMIDITY=2;       
    public final static int C2H4_PARAM_CALIBRATED_TEMPERATURE=3;     
    public final static int C2H4_PARAM_RH_SLOPE_SLOPE=4;
    public final static int C2H4_PARAM_RH_SLOPE_OFFSET=5;
    public final static int C2H4_PARAM_T_SLOPE_SLOPE=6;
    public final static int C2H4_PARAM_T_SLOPE_OFFSET=7;
  }
  
  public C2H4Sensor(Client client){
    this.client = client;
  }
  public C2H4Sensor(MonitorClient client){
    this.mclient = client;
  }
  public C2H4Sensor(ControllerClient client){
    this.cclient = client;
  }
  /**
   * Parses index,value entries separated by colons; for example, "0,1800000:1,350.5" sets
   * calibrated_offset to 1800000 and calibrated_gain to 350.5. Entries are applied in order, so a
   * repeated index keeps its last value. A bad entry is logged and skipped without undoing earlier
   * ones. An empty string yields one empty entry, which fails Integer.parseInt and is logged.
   */
  public void getC2H4Params(String param_string){
    String[] params = param_string.split(":");
    for(int i = 0; i < params.length; i++){
      String[] param = params[i].split(",");
      try {
        int param_index = Integer.parseInt(param[0]);
        switch ( param_index ){
        case C2H4_Param_Index.C2H4_PARAM_CALIBRATED_OFFSET:
          this.calibrated_offset = Long.parseLong(param[1]);
          break;
        case C2H4_Param_Index.C2H4_PARAM_CALIBRATED_GAIN: 
          this.calibrated_gain = Float.parseFloat(param[1]);
          break;
        case C2H4_Param_Index.C2H4_PARAM_CALIBRATED_HUMIDITY:
          this.calibrated_humidity = Float.parseFloat(param[1]);
          break;
        case C2H4_Param_Index.C2H4_PARAM_CALIBRATED_TEMPERATURE:
          this.calibrated_temperature = Float.parseFloat(param[1]);
          break;
        case C2H4_Param_Index.C2H4_PARAM_RH_SLOPE_SLOPE:
          this.rh_slope_slope = Float.parseFloat(param[1]);
          break;
        case C2H4_Param_Index.C2H4_PARAM_RH_SLOPE_OFFSET:
          this.rh_slope_offset = Float.parseFloat(param[1]);
          break;
        case C2H4_Param_Index.C2H4_PARAM_T_SLOPE_SLOPE:
          this.t_slope_slope = Float.parseFloat(param[1]);
          break;
        case C2H4_Param_Index.C2H4_PARAM_T_SLOPE_OFFSET:
          this.t_slope_offset = Float.parseFloat(param[1]);
          break;
        // An index outside 0 to 7, such as in "9,1.0", changes no field.
        default:
          client.printDebugMessage("C2H4Sensor:", "index out of bound");
          break;
        }
      } catch (NumberFormatException e) {
        client.printDebugMessage("C2H4Sensor:", "Can not parse Params");
      }
    }
  }
  public void printParams(){
    client.printDebugMessage("C2H4", "---------params--------");
    client.printDebugMessage("C2H4","calibrated_offset: " + this.calibrated_offset);
    client.printDebugMessage("C2H4","calibrated_gain: " + this.calibrated_gain);
    client.printDebugMessage("C2H4","calibrated_humidity: " + this.calibrated_humidity);
    client.printDebugMessage("C2H4","calibrated_temperature: " + this.calibrated_temperature);
    client.printDebugMessage("C2H4","rh_slope_slope: " + this.rh_slope_slope);
    client.printDebugMessage("C2H4","rh_slope_offset: " + this.rh_slope_offset);
    client.printDebugMessage("C2H4","t_slope_slope: " + this.t_slope_slope);
    client.printDebugMessage("C2H4","t_slope_offset: " + this.t_slope_offset);
    client.printDebugMessage("C2H4","----------------------");
  }
}
