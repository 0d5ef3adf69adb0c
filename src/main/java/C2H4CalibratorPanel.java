/*
 * Builds a read-only Swing view of a C2H4 calibration run and refreshes it from three shared model
 * objects. The constructor lays out two sub-panels with GroupLayout, separated by JSeparators. The
 * top one is a status block with the calibration state, countdown and two ON/OFF flags. The one
 * below is a grid holding the eight sensor parameters and the flow. The constructor then stores
 * the Calibration, C2H4Sensor and FlowSensor references it was given. Each updateInfo call copies
 * current values from those objects into the text fields through updateCalibration,
 * updateC2H4Params and updateFlow, and the panel keeps no copy of the data between calls.
 */
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Overrides updateInfo from DevicePanel, so code holding only the base type can refresh this view.
 */
public class C2H4CalibratorPanel extends DevicePanel {
  public C2H4Sensor c2h4sensor;
  /**
   * Output fields for the eight sensor parameters; each is made non-editable in the constructor,
   * and only updateC2H4Params writes to them.
   */
  private JTextField textField_calibrated_gain;
  private JTextField textField_calibrated_offset;
  private JTextField textField_calibrated_humdity;
  private JTextField textField_calibrated_temperater;
  private JTextField textField_t_slope_offset;
  private JTextField textField_t_slope_slope;
  private JTextField textField_rh_slope_offset;
  private JTextField textField_rh_slope_slope;
  
  /**
   * Status outputs: updateFlow writes the flow field, and updateCalibration writes the other four.
   */
  private JTextField textField_flow;
  private JTextField textField_state;
  private JTextField textField_is_device_open_loop;
  private JTextField textField_countdown;
  private JTextField textField_is_calibrator_open_IN_valve;
  
  /**
   * The update methods read these three references each time they run, so changes made to the
   * shared objects elsewhere show up on the next refresh.
   */
  public C2H4Sensor c2h4_sensor;
  public FlowSensor flow_sensor;
  public Calibration calibration; // c2h4 calibrator
  /**
   * Fixed-text fields placed under the parameter rows; nothing writes to them after construction.
   */
  private JTextField textField;
  private JTextField textField_1;
  private JTextField textField_2;
  private JTextField txtCC;
  private JTextField textField_3;
  private JTextField textField_4;
  private JTextField textField_5;
  private JTextField textField_6;
  private JTextField textField_7;
  private JTextField textField_8;
  
  public C2H4CalibratorPanel(Calibration calibration, C2H4Sensor c2h4_sensor, FlowSensor flow_sensor){
    JPanel panel_c2h4_params = new JPanel();
    // The numeric prefixes on the parameter labels follow the index numbers in
    // C2H4Sensor.C2H4_Param_Index; for example, 0 is the calibrated offset and 4 is the RH slope
    // slope.
    JLabel lblCalibratedGain = new JLabel("1.Calibrated Gain");
    
    // setEditable(false) leaves the text selectable but blocks typing, so display fields change
    // only through setText in the update methods.
    textField_calibrated_gain = new JTextField();
    textField_calibrated_gain.setEditable(false);
    textField_calibrated_gain.setColumns(10);
    
    textField_calibrated_offset = new JTextField();
    textField_calibrated_offset.setEditable(false);
    textField_calibrated_offset.setColumns(10);
    
    JLabel lblCalibratedOffset = new JLabel("0.Calibrated Offset");
    
    textField_calibrated_humdity = new JTextField();
    textField_calibrated_humdity.setEditable(false);
    textField_calibrated_humdity.setColumns(10);
    
    JLabel lblCalibratedHumidity = new JLabel("2.Calibrated Humidity");
    
    textField_calibrated_temperater = new JTextField();
    textField_calibrated_temperater.setEditable(false);
    textField_calibrated_temperater.setColumns(10);
    
    JLabel lblcalibratedTemperature = new JLabel("3.Calibrated Temperature");
    
    JLabel lblRhSlopeSlope = new JLabel("4.RH Slope Slope");
    
    JLabel lblRhSlopeOffset = new JLabel("5.RH Slope Offset");
    
    JLabel lblTSlopeSlope = new JLabel("6.T Slope Slope");
    
    JLabel lblTSlopeOffset = new JLabel("7.T Slope Offset");
    
    textField_t_slope_offset = new JTextField();
    textField_t_slope_offset.setEditable(false);
    textField_t_slope_offset.setColumns(10);
    
    textField_t_slope_slope = new JTextField();
    textField_t_slope_slope.setEditable(false);
    textField_t_slope_slope.setColumns(10);
    
    textField_rh_slope_offset = new JTextField();
    textField_rh_slope_offset.setEditable(false);
    textField_rh_slope_offset.setColumns(10);
    
    textField_rh_slope_slope = new JTextField();
    textField_rh_slope_slope.setEditable(false);
    textField_rh_slope_slope.setColumns(10);
    
    textField_flow = new JTextField();
    textField_flow.setEditable(false);
    textField_flow.setColumns(10);
    
    JLabel lblFlow = new JLabel("Flow");
    
    // This is the one field here left editable and blank. Its vertical preferred size is set to 0
    // in the layout, so it gets no height beside the temperature row.
    textField = new JTextField();
    textField.setColumns(10);
    
    // setEnabled(false), unlike setEditable(false) above, also greys the text out. These fields
    // show fixed bracketed intervals; this one, [1600000,2100000], sits directly below the
    // calibrated offset row.
    textField_1 = new JTextField();
    textField_1.setEnabled(false);
    textField_1.setText("[1600000,2100000]");
    textField_1.setColumns(10);
    
    // Appears under the calibrated gain row, pushed down by a 26-pixel gap in a group that runs
    // parallel to that row.
    textField_2 = new JTextField();
    textField_2.setText("[200,600]");
    textField_2.setEnabled(false);
    textField_2.setColumns(10);
    
    // Sits under the calibrated temperature row, in the same column as the left labels.
    txtCC = new JTextField();
    txtCC.setText("[10 C,35 C]");
    txtCC.setEnabled(false);
    txtCC.setColumns(10);
    
    // Placed under the calibrated humidity row, baseline-aligned with textField_6 on the right.
    textField_3 = new JTextField();
    textField_3.setText("[0 , 80]");
    textField_3.setEnabled(false);
    textField_3.setColumns(10);
    
    // The four [0,50000] fields fill the right label column, one under each slope row: textField_5
    // under RH slope slope, textField_7 under RH slope offset, textField_6 under T slope slope and
    // textField_8 under T slope offset.
    textField_5 = new JTextField();
    textField_5.setText("[0,50000]");
    textField_5.setEnabled(false);
    textField_5.setColumns(10);
    
    textField_6 = new JTextField();
    textField_6.setText("[0,50000]");
    textField_6.setEnabled(false);
    textField_6.setColumns(10);
    
    textField_7 = new JTextField();
    textField_7.setText("[0,50000]");
    textField_7.setEnabled(false);
    textField_7.setColumns(10);
    
    textField_8 = new JTextField();
    textField_8.setText("[0,50000]");
    textField_8.setEnabled(false);
    textField_8.setColumns(10);
    
    // Placed last, under the flow row. A gap that can stretch to Short.MAX_VALUE pushes it toward
    // the bottom of the 294-pixel grid, 41 pixels above the end of the group.
    textField_4 = new JTextField();
    textField_4.setText("[150 , 250]");
    textField_4.setEnabled(false);
    textField_4.setColumns(10);
    // GroupLayout needs every child placed in both a horizontal and a vertical group. A component
    // added to only one makes layout throw IllegalStateException, so any new field must be
    // inserted into both trees below.
    GroupLayout gl_panel_c2h4_params = new GroupLayout(panel_c2h4_params);
    // Horizontally the grid is two label/value column pairs. On the left are labels with values
    // 109 wide; after a 38-pixel gap come the slope labels, with their values after a further
    // 26-pixel gap. The trailing container gap, 111 up to Short.MAX_VALUE, takes any spare width,
    // so the columns stay at the left.
    gl_panel_c2h4_params.setHorizontalGroup(
      gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel_c2h4_params.createSequentialGroup()
          .addContainerGap()
          .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
            .addComponent(textField_4, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
            .addGroup(gl_panel_c2h4_params.createSequentialGroup()
              .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panel_c2h4_params.createSequentialGroup()
                  .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblFlow, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblcalibratedTemperature, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)
                    .addComponent(textField_3, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblCalibratedHumidity, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtCC, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))
                  .addGap(18)
                  .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
                    .addComponent(textField_calibrated_temperater, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                    .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.TRAILING)
                      .addComponent(textField_flow, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                      .addComponent(textField_calibrated_humdity, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))))
                .addGroup(gl_panel_c2h4_params.createSequentialGroup()
                  .addComponent(lblCalibratedGain, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
                  .addGap(32)
                  .addComponent(textField_calibrated_gain, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                .addGroup(gl_panel_c2h4_params.createSequentialGroup()
                  .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.TRAILING, false)
                    .addComponent(textField_1, Alignment.LEADING)
                    .addComponent(lblCalibratedOffset, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE))
                  .addGap(41)
                  .addComponent(textField_calibrated_offset, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                .addComponent(textField_2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
              .addGap(38)
              .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
                .addComponent(textField_8, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                .addComponent(textField_6, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                .addComponent(textField_7, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                .addGroup(gl_panel_c2h4_params.createSequentialGroup()
                  .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblRhSlopeSlope, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblRhSlopeOffset, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTSlopeSlope, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTSlopeOffset, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE))
                  .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
                    .addGroup(gl_panel_c2h4_params.createSequentialGroup()
                      .addGap(138)
                      .addComponent(textField, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
                    .addGroup(gl_panel_c2h4_params.createSequentialGroup()
                      .addGap(26)
                      .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.TRAILING)
                        .addComponent(textField_rh_slope_offset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(textField_rh_slope_slope, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(textField_t_slope_slope, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(textField_t_slope_offset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                .addComponent(textField_5, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE))))
          .addContainerGap(111, Short.MAX_VALUE))
    );
    // Vertically each parameter row is a BASELINE group, so the labels and value fields in it
    // share one text baseline. Rows pair left and right labels: offset with RH slope slope, gain
    // with RH slope offset, humidity with T slope slope and temperature with T slope offset. Each
    // row is followed by its line of fixed fields.
    gl_panel_c2h4_params.setVerticalGroup(
      gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel_c2h4_params.createSequentialGroup()
          .addGap(5)
          .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.BASELINE)
            .addComponent(lblCalibratedOffset)
            .addComponent(lblRhSlopeSlope)
            .addComponent(textField_rh_slope_slope, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(textField_calibrated_offset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(ComponentPlacement.RELATED)
          .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
            .addComponent(textField_5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(textField_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(ComponentPlacement.RELATED)
          .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_panel_c2h4_params.createSequentialGroup()
              .addGap(26)
              .addComponent(textField_2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addContainerGap())
            .addGroup(gl_panel_c2h4_params.createSequentialGroup()
              .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.BASELINE)
                .addComponent(lblCalibratedGain)
                .addComponent(lblRhSlopeOffset)
                .addComponent(textField_rh_slope_offset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(textField_calibrated_gain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(ComponentPlacement.RELATED)
              .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.TRAILING)
                .addGroup(gl_panel_c2h4_params.createSequentialGroup()
                  .addComponent(textField_7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblCalibratedHumidity)
                    .addComponent(lblTSlopeSlope)
                    .addComponent(textField_t_slope_slope, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.BASELINE)
                    .addComponent(textField_3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(textField_6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(gl_panel_c2h4_params.createSequentialGroup()
                  .addComponent(textField_calibrated_humdity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addGap(26)))
              .addPreferredGap(ComponentPlacement.RELATED)
              .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.TRAILING)
                .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.BASELINE)
                  .addComponent(lblcalibratedTemperature)
                  .addComponent(lblTSlopeOffset)
                  .addComponent(textField_t_slope_offset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(textField_calibrated_temperater, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(textField, GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(ComponentPlacement.RELATED)
              .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.BASELINE)
                .addComponent(txtCC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(textField_8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(ComponentPlacement.UNRELATED)
              .addGroup(gl_panel_c2h4_params.createParallelGroup(Alignment.BASELINE)
                .addComponent(lblFlow)
                .addComponent(textField_flow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .addComponent(textField_4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addGap(41))))
    );
    // Until setLayout runs, the JPanel keeps its default FlowLayout, which ignores the group
    // definitions above.
    panel_c2h4_params.setLayout(gl_panel_c2h4_params);
    
    // The status block is created empty here so the outer layout can reference it. Its children
    // and layout are added further down, which GroupLayout allows because it only stores
    // references until layout time.
    JPanel panel_calibration = new JPanel();
    JSeparator separator = new JSeparator();
    JSeparator separator_1 = new JSeparator();
    // Outer layout of this panel: it stacks the status block, a separator, the parameter grid and
    // a second separator. Horizontally all four stretch from a default width of 724 or 734 up to
    // Short.MAX_VALUE.
    GroupLayout groupLayout = new GroupLayout(this);
    groupLayout.setHorizontalGroup(
      groupLayout.createParallelGroup(Alignment.TRAILING)
        .addComponent(separator, GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE)
        .addGroup(groupLayout.createSequentialGroup()
          .addComponent(panel_calibration, GroupLayout.DEFAULT_SIZE, 724, Short.MAX_VALUE)
          .addContainerGap())
        .addGroup(groupLayout.createSequentialGroup()
          .addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
            .addComponent(panel_c2h4_params, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 724, Short.MAX_VALUE)
            .addComponent(separator_1, GroupLayout.DEFAULT_SIZE, 724, Short.MAX_VALUE))
          .addContainerGap())
    );
    // The two sub-panels keep fixed heights, 84 for the status block and 294 for the grid. The
    // final container gap, 52 up to Short.MAX_VALUE, absorbs any extra height at the bottom.
    groupLayout.setVerticalGroup(
      groupLayout.createParallelGroup(Alignment.LEADING)
        .addGroup(groupLayout.createSequentialGroup()
          .addComponent(panel_calibration, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
          .addGap(9)
          .addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(ComponentPlacement.RELATED)
          .addComponent(panel_c2h4_params, GroupLayout.PREFERRED_SIZE, 294, GroupLayout.PREFERRED_SIZE)
          .addGap(12)
          .addComponent(separator_1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
          .addContainerGap(52, Short.MAX_VALUE))
    );
    
    // The status block's components are built after the outer layout is defined; that order is
    // fine as long as both groups of gl_panel_calibration include each component before layout.
    JLabel lblState = new JLabel("State");
    
    textField_state = new JTextField();
    textField_state.setEditable(false);
    textField_state.setColumns(10);
    
    textField_is_device_open_loop = new JTextField();
    textField_is_device_open_loop.setEditable(false);
    textField_is_device_open_loop.setColumns(10);
    
    JLabel lblIsDeviceOpen = new JLabel("Is Device Open Loop");
    
    JLabel lblCountDown = new JLabel("Count Down");
    
    textField_countdown = new JTextField();
    textField_countdown.setEditable(false);
    textField_countdown.setColumns(10);
    
    JLabel lblIsCalibratorOpen = new JLabel("Is Calibrator IN Valve ON");
    
    textField_is_calibrator_open_IN_valve = new JTextField();
    textField_is_calibrator_open_IN_valve.setEditable(false);
    textField_is_calibrator_open_IN_valve.setColumns(10);
    GroupLayout gl_panel_calibration = new GroupLayout(panel_calibration);
    // Horizontally the State and Count Down pairs form a left column, and the two ON/OFF pairs
    // form a right column 32 pixels further on. Spare width goes to the trailing gap of 189 up to
    // Short.MAX_VALUE.
    gl_panel_calibration.setHorizontalGroup(
      gl_panel_calibration.createParallelGroup(Alignment.LEADING)
        .addGroup(gl_panel_calibration.createSequentialGroup()
          .addContainerGap()
          .addGroup(gl_panel_calibration.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_panel_calibration.createSequentialGroup()
              .addComponent(lblState, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
              .addGap(59)
              .addComponent(textField_state, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))
            .addGroup(gl_panel_calibration.createSequentialGroup()
              .addComponent(lblCountDown, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
              .addGap(18)
              .addComponent(textField_countdown, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)))
          .addGap(32)
          .addGroup(gl_panel_calibration.createParallelGroup(Alignment.TRAILING)
            .addGroup(gl_panel_calibration.createSequentialGroup()
              .addComponent(lblIsCalibratorOpen, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
              .addGap(18)
              .addComponent(textField_is_calibrator_open_IN_valve, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(ComponentPlacement.RELATED))
            .addGroup(gl_panel_calibration.createSequentialGroup()
              .addComponent(lblIsDeviceOpen, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(ComponentPlacement.RELATED)
              .addComponent(textField_is_device_open_loop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
          .addContainerGap(189, Short.MAX_VALUE))
    );
    // Vertically the open-loop pair and State share the top line. The countdown field shares a
    // baseline with the calibrator IN valve pair about 21 pixels lower.
    gl_panel_calibration.setVerticalGroup(
      gl_panel_calibration.createParallelGroup(Alignment.TRAILING)
        .addGroup(gl_panel_calibration.createSequentialGroup()
          .addGap(11)
          .addGroup(gl_panel_calibration.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_panel_calibration.createSequentialGroup()
              .addGap(3)
              .addGroup(gl_panel_calibration.createParallelGroup(Alignment.BASELINE)
                .addComponent(textField_is_device_open_loop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblIsDeviceOpen)))
            .addGroup(gl_panel_calibration.createSequentialGroup()
              .addGroup(gl_panel_calibration.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panel_calibration.createSequentialGroup()
                  .addGap(3)
                  .addComponent(lblState))
                .addGroup(gl_panel_calibration.createSequentialGroup()
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(textField_state, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
              .addPreferredGap(ComponentPlacement.RELATED)
              .addGroup(gl_panel_calibration.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panel_calibration.createSequentialGroup()
                  .addGap(24)
                  .addComponent(lblCountDown))
                .addGroup(gl_panel_calibration.createSequentialGroup()
                  .addGap(21)
                  .addGroup(gl_panel_calibration.createParallelGroup(Alignment.BASELINE)
                    .addComponent(textField_countdown, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblIsCalibratorOpen)
                    .addComponent(textField_is_calibrator_open_IN_valve, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))
          .addContainerGap(12, Short.MAX_VALUE))
    );
    panel_calibration.setLayout(gl_panel_calibration);
    // This panel's own layout is installed only after both sub-panel layouts are complete.
    setLayout(groupLayout);
    
    // The references are stored last, and the constructor never reads them. A null argument
    // therefore fails only later, with a NullPointerException on the first update that
    // dereferences it.
    this.c2h4_sensor = c2h4_sensor;
    this.calibration = calibration;
    this.flow_sensor = flow_sensor;
  }
  
  public void updateCalibration(){
    // calibration.state is used as an array index into CALI_STATE_STRING. It must lie between 0
    // and the array length minus one, or the call throws ArrayIndexOutOfBoundsException.
    textField_state.setText(C2H4Calibrator.C2H4_Calibration_State.CALI_STATE_STRING[calibration.state]);
    textField_countdown.setText(String.valueOf(calibration.count_down));
    // The valve and loop flags show ON only when they equal exactly 1; values such as 0, 2 or -1
    // all display OFF.
    textField_is_calibrator_open_IN_valve.setText(calibration.is_calibrator_open_IN_valve==1 ? "ON":"OFF");
    textField_is_device_open_loop.setText(calibration.is_device_open_loop==1 ? "ON" : "OFF");
  }
  public void updateC2H4Params(){
    // String.valueOf formats the float parameters with Float.toString, so values of 10^7 or more,
    // or below 10^-3, appear in scientific form; for example, 1.6E7f shows as 1.6E7. The long
    // calibrated_offset always prints plain digits, such as 1800000.
    textField_calibrated_gain.setText(String.valueOf(this.c2h4_sensor.calibrated_gain));
    textField_calibrated_humdity.setText(String.valueOf(this.c2h4_sensor.calibrated_humidity));
    textField_calibrated_temperater.setText(String.valueOf(this.c2h4_sensor.calibrated_temperature));
    textField_calibrated_offset.setText(String.valueOf(this.c2h4_sensor.calibrated_offset));
    textField_rh_slope_offset.setText(String.valueOf(this.c2h4_sensor.rh_slope_offset));
    textField_rh_slope_slope.setText(String.valueOf(this.c2h4_sensor.rh_slope_slope));
    textField_t_slope_slope.setText(String.valueOf(this.c2h4_sensor.t_slope_slope));
    textField_t_slope_offset.setText(String.valueOf(this.c2h4_sensor.t_slope_offset));
  }
  public void updateFlow(){
    // Shows flow_sensor.measurement as it is at call time, with no rounding or formatting.
    textField_flow.setText(String.valueOf(this.flow_sensor.measurement));
  }
  /**
   * Refreshes all three sections in a fixed order. Swing components are meant to be changed on the
   * event dispatch thread, and this method does not switch threads, so callers must invoke it
   * there.
   */
  @Override
  public void updateInfo(){
    updateCalibration();
    updateC2H4Params();
    updateFlow();
  }
}
