/*
 * Builds the single Swing window that monitors and calibrates gas-sensing devices and sends them
 * text commands. Devices reach the controller in two ways: a serial port opened with the jssc
 * library becomes a USB client, and a network server accepts clients on a TCP port. Both kinds end
 * up in the server's shared client_list. Picking an entry in the device list sets selectingClient,
 * and nearly every button then sends an '@'-prefixed, newline-terminated command through that
 * client's sendPacket, only while it reports is_connected. A java.util.Timer runs a task every
 * second that is given this controller, and updateInfo copies the selected client's board readings
 * into the labels and charts. Readings go to a CSV file through a static PrintWriter that is
 * opened in append mode and closed when the window closes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Many fields are public or static so that the client, server, timer-task and chart classes can
 * reach the same widgets and the shared writer without a reference chain; there is only one window
 * per process.
 */
public class Controller {

	private JFrame frmController;
	/**
	 * Created at the end of initialize; it runs ControllerTimeInfoTask on its own background
	 * thread every 1000 ms.
	 */
	public Timer timer = null;
	/**
	 * Fixed to true here, so initialize removes the Stabilization, Script and Fixed-volume tabs
	 * after building them.
	 */
	private boolean isUserMode = true;

	
	/**
	 * Created empty by the constructor before initialize runs.
	 */
	public ArrayList<Board> device_list = null;
	/**
	 * Constructed in initialize with the port typed in textField; its client_list is the list that
	 * every lookup in this class walks.
	 */
	public static ControllerServer server = null;
	
	/**
	 * Refilled from SerialPortList every time the serial combo box gains focus.
	 */
	String[] COMportNames = null;
	JComboBox<String> comboBox;
	/**
	 * Set by connectSerial from the combo box; it is also part of the duplicate-client check
	 * there.
	 */
	String selectedCOMPort = null;
	public SerialPort serialPort;
	public String buffer = "";
	private JTextField textField;
	private JTextField textField_1;
	private JPasswordField passwordField;

	boolean isUSBDeviceConnected = false;

	/**
	 * Static log pane; printDebugMessage appends to it, while the custom-command Send buttons wipe
	 * it before a command goes out.
	 */
	public static JTextArea textArea;
	JButton btnNewButton_2;
	JButton btnSetZeroes;
	JButton btnSend;
	JButton btnSetSpan1;
	JButton btnSetSpan2;
	JButton btnSetSpan;
	JButton button_5;
	JButton button_o2_down;
	JButton button_o2_up;
	JButton button_co2lo_down;
	JButton button_co2lo_up;
	JButton button_c2h4lo_down;
	JButton button_c2h4lo_up;
	JButton button_2;
	
	/**
	 * Shows list_model_clients; its selected string is matched by substring against client IDs,
	 * not compared for equality.
	 */
	public static JList<String> list;
	public JLabel C2H4Value;
	public JLabel O2Value;
	public JLabel CO2Value;
	public JLabel TemperatureValue;
	public JLabel RHValue;
	public JLabel FlowrateValue;

	public JLabel GainValue;
	public JLabel OffsetValue;
	public JLabel StateValue;
	public JLabel stab_count;
	
	public JLabel lblPpm_1;
	
	public JButton ChamberInBtn;
	public JButton ChamberOutBtn;
	public JButton LoopBtn;
	
	public static JSpinner spinner;	             // interval	
	public static JSpinner spinner_5;	             // device series	
	public static JSpinner spinner_6;	             // device series	
	
	public static JSpinner spinner_1;	             // flow meter
	public static JSpinner spinner_2;	             // O2 STD
	public static JSpinner spinner_3;	             // CO2 STD
	public static JSpinner spinner_4;	             // C2H4 STD
	public static JSpinner spinner_13;	             // CO2 STD
	public static JSpinner spinner_14;	             // C2H4 STD

	public JTabbedPane tabbedPane_1;
	
	/**
	 * Holds only the clientIDs that contain "STAB"; it is rebuilt each time it gains focus.
	 */
	static JComboBox<String> comboBox_1;
	
	public JPanel panel_7;
	public JPanel panel_8;
	public JPanel panel_9;
	public JPanel panel_10;
	public JPanel panel_11;
	public JPanel panel_12;
	public JPanel panel_13;
    
    JRadioButton rdbtnNewRadioButton;
    JRadioButton rdbtnNewRadioButton_1;
    /* device list */
    public ControllerClient selectingClient = null;
    /**
     * Entries are plain strings; connecting classes and the Set Series handler add and remove
     * them, and the lookups match them with contains against clientID or deviceID.
     */
    public static DefaultListModel<String> list_model_clients;
	/**
	 * Opened in append mode at startup, replaced through the "..." file chooser and closed in
	 * windowClosing; it is null if the first open failed.
	 */
	public static PrintWriter writer; 
	private JPanel panel_14;
	private JPanel panel_15;
	private JButton btnSetSpan3;
	private JSpinner spinner_7;
	private JLabel label_2;
	private JSpinner spinner_8;
	private JLabel lblC;
	private JComboBox cb_customCMD;
	private JLabel lblChout;
	private JLabel lblLoop_1;
    private JPanel panel_17;
    
    /**
     * Gas chart on the Monitor tab; updateInfo appends one three-value sample (C2H4, CO2, O2) per
     * refresh.
     */
    static XYchart charts;
    /**
     * Gain chart on the Stabilization tab; pairing a stabilizer adds a series named after the
     * selected deviceID.
     */
    static XYchart stab_charts;
    private JTabbedPane tabbedPane_2;
    private JPanel panel_18;
    private JPanel panel_19;
    private JPanel panel_20;
    private JLabel lblDeviceSeries;
    private JTabbedPane tabbedPane_3;
    private JPanel panel_22;
    private JButton button;
    private JSpinner spinner_10;
    private JLabel label_3;
    private JSpinner spinner_11;
    private JSpinner spinner_15;
    private JLabel label_4;
    private JPanel panel_23;
    private JButton button_1;
    private JComboBox cb_customCMD2;
    private JPanel panel_24;
    private JSpinner spinner_12;
    private JLabel label_5;
    private JButton button_3;
    private JPanel panel_26;
    private JLabel label_7;
    private JButton button_rh_up;
    private JButton button_rh_down;
    private JLabel label_8;
    private JLabel label_6;
    private JRadioButton rdbtnStd;
    private JRadioButton rdbtnEr;
    private JRadioButton radioButton;
    private JRadioButton radioButton_1;
    private JPanel panel_27;
    private JButton btnNewButton_9;
    /**
     * Save dialog for the CSV output file; it is preset to SaveFile so the dialog opens on the
     * current target.
     */
    JFileChooser fc;
    private JTextField textField_2;
    /**
     * The platform's default user directory, read from a throwaway chooser's file system view.
     */
    String DefaultFolder;
    /**
     * Full path of the CSV file; it starts as DefaultFolder plus "data.csv" and changes only when
     * a new writer opens without error.
     */
    String SaveFile;
    private JPanel panel_31;
    private JPanel panel_32;
    private JPanel panel_33;
    private JPanel panel_34;
    private JPanel panel_35;
    private JPanel panel_36;
    private JPanel panel_16;
    
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Swing components must be built and shown on the event dispatch thread, so construction
		// is queued there instead of running on the main thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Controller window = new Controller();
					window.frmController.setVisible(true);
				} catch (Exception e) {
					// Any failure while building the window is printed and the frame is never
					// shown; the process keeps running only while other threads such as the timer
					// stay alive.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public Controller() {
		// The list must exist before initialize, which builds the whole window in one pass.
		device_list = new ArrayList<Board>();
		initialize();
		
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		try {
			 // A look and feel missing on the current platform throws; the empty catch keeps the
			 // default look and continues.
			 UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {}
		
		this.frmController = new JFrame();
		frmController.setResizable(false);
		frmController.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				// windowClosing runs before EXIT_ON_CLOSE ends the process, so closing the writer
				// here flushes rows still held by the BufferedWriter that would otherwise be lost.
				if(writer!=null) writer.close();
			}
		});
		fc = new JFileChooser(); 
		DefaultFolder = new JFileChooser().getFileSystemView().getDefaultDirectory().toString(); 
		// When DefaultFolder is non-null the file becomes "<default dir>/data.csv" with the
		// platform separator; otherwise SaveFile stays null.
		if(DefaultFolder!=null) SaveFile = DefaultFolder+File.separator+"data.csv";
		fc.setSelectedFile(new File(SaveFile));

		frmController.setTitle(" F-900 Controller - v1.0");
		// Fixed 883 by 585 frame with resizing disabled, because the tab contents are placed with
		// absolute setBounds and would not re-flow.
		frmController.setBounds(100, 100, 883, 585);
		frmController.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmController.getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel panel_4 = new JPanel();
		frmController.getContentPane().add(panel_4, BorderLayout.CENTER);
		panel_4.setLayout(new BorderLayout(0, 0));
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		panel_4.add(tabbedPane, BorderLayout.CENTER);
		
		// Created before the Monitor tab so the panel at 503 can add it; a null second argument is
		// passed, while the gain chart below gets the title "Gain".
		charts = new XYchart(XYchart.CHART_TYPE.GASES, null);
		// A one-element zero sample used only to seed the stabilization chart at 722.
		float[] newData1 = {0F}; 
		
		JPanel panel = new JPanel();
		tabbedPane.addTab("Connection", null, panel, null);
		// Null layout: every child on this tab is positioned by its own setBounds call.
		panel.setLayout(null);
		
		panel_33 = new JPanel();
		panel_33.setBounds(10, 23, 329, 69);
		panel.add(panel_33);
		panel_33.setLayout(new BoxLayout(panel_33, BoxLayout.X_AXIS));
		
		panel_19 = new JPanel();
		panel_33.add(panel_19);
		panel_19.setBorder(new TitledBorder(null, "Serial", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_19.setLayout(null);
		
		JLabel lblSerialport = new JLabel("Serial Port");
		lblSerialport.setBounds(29, 29, 63, 18);
		panel_19.add(lblSerialport);
		
		comboBox = new JComboBox<String>();
		comboBox.setBounds(90, 24, 105, 23);
		panel_19.add(comboBox);
		comboBox.setOpaque(false);
		comboBox.setBorder(new LineBorder(new Color(171, 173, 179)));
		comboBox.setBackground(Color.WHITE);
		
		JButton btnNewButton = new JButton("Open");
		btnNewButton.setBounds(229, 24, 73, 23);
		panel_19.add(btnNewButton);
		
		panel_34 = new JPanel();
		panel_34.setBounds(10, 119, 329, 69);
		panel.add(panel_34);
		panel_34.setLayout(new BoxLayout(panel_34, BoxLayout.X_AXIS));
		
		panel_18 = new JPanel();
		panel_34.add(panel_18);
		panel_18.setBorder(new TitledBorder(null, "WiFi", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_18.setLayout(null);
		
		textField = new JTextField();
		textField.setBounds(111, 22, 86, 25);
		panel_18.add(textField);
		// Default network port text; it is parsed once at 464 to build the server and again when
		// Start is pressed, so edits take effect only at Start.
		textField.setText("50005");
		textField.setColumns(10);
		
		btnNewButton_2 = new JButton("Start");
		btnNewButton_2.setBounds(230, 24, 68, 23);
		panel_18.add(btnNewButton_2);
		
		JLabel lblNetworkPort = new JLabel("Network Port");
		lblNetworkPort.setBounds(38, 28, 76, 14);
		panel_18.add(lblNetworkPort);
		
		panel_35 = new JPanel();
		panel_35.setBounds(349, 23, 513, 259);
		panel.add(panel_35);
		panel_35.setLayout(new BoxLayout(panel_35, BoxLayout.X_AXIS));
		
		panel_20 = new JPanel();
		panel_35.add(panel_20);
		panel_20.setBorder(new TitledBorder(null, "Parameters", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_20.setLayout(null);
		
		spinner_5 = new JSpinner();
		spinner_5.setBounds(99, 26, 85, 30);
		panel_20.add(spinner_5);
		// Integer model, default 14, unbounded, step 1; it is the high part of the series ID built
		// at 442.
		spinner_5.setModel(new SpinnerNumberModel(new Integer(14), null, null, new Integer(1)));
		
		// Keeps JSpinner's default integer model (starting at 0, unbounded); it is the low part of
		// the series ID.
		spinner_6 = new JSpinner();
		spinner_6.setBounds(194, 26, 85, 30);
		panel_20.add(spinner_6);
		
		JButton btnNewButton_8 = new JButton("Set Series");
		btnNewButton_8.setBounds(289, 30, 104, 23);
		panel_20.add(btnNewButton_8);
		
		JLabel lblNewLabel_1 = new JLabel("Poll Interval");
		lblNewLabel_1.setBounds(25, 92, 63, 14);
		panel_20.add(lblNewLabel_1);
		
		spinner = new JSpinner();
		spinner.setBounds(98, 83, 85, 30);
		panel_20.add(spinner);
		// Poll interval in seconds, clamped by the model to 1..60 with default 5; it is static so
		// other classes can read it.
		spinner.setModel(new SpinnerNumberModel(5, 1, 60, 1));
		
		JLabel lbls = new JLabel("(s)");
		lbls.setBounds(188, 92, 19, 14);
		panel_20.add(lbls);
		
		textField_1 = new JTextField();
		textField_1.setBounds(98, 195, 232, 23);
		panel_20.add(textField_1);
		textField_1.setColumns(10);
		
		JLabel lblSsid = new JLabel("Network ID");
		lblSsid.setBounds(25, 201, 63, 17);
		panel_20.add(lblSsid);
		
		JLabel lblNewLabel = new JLabel("Passcode");
		lblNewLabel.setBounds(25, 229, 46, 14);
		panel_20.add(lblNewLabel);
		
		passwordField = new JPasswordField();
		passwordField.setBounds(98, 223, 232, 23);
		panel_20.add(passwordField);
		
		JButton btnNewButton_1 = new JButton("Save to Device");
		btnNewButton_1.setBounds(343, 223, 105, 23);
		panel_20.add(btnNewButton_1);
		
		lblDeviceSeries = new JLabel("Dev Series");
		lblDeviceSeries.setBounds(26, 34, 63, 14);
		panel_20.add(lblDeviceSeries);
		
		textField_2 = new JTextField();
		// Read-only; it reflects SaveFile and changes only when the chooser opens a new writer.
		textField_2.setEditable(false);
		textField_2.setBounds(99, 136, 312, 24);
		panel_20.add(textField_2);
		textField_2.setColumns(10);
		textField_2.setText(SaveFile);
		
		JButton btnNewButton_10 = new JButton("...");
		btnNewButton_10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The writer is swapped only when the user approves a file; cancelling leaves the
				// current writer and path untouched.
				int returnVal = fc.showSaveDialog(fc);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
			    	 try {
						// The new writer is opened before the old one is closed, so if the open
						// throws, the previous writer and SaveFile stay in use; append mode keeps
						// existing rows in the chosen file.
						PrintWriter new_writer = new PrintWriter(new BufferedWriter(new FileWriter(fc.getSelectedFile().getPath(), true)));
						if(writer!=null) writer.close();
						writer = new_writer;
						SaveFile = fc.getSelectedFile().getPath();
						textField_2.setText(SaveFile);
					} catch (IOException e) {
						// On failure only the log shows the error; SaveFile and textField_2 keep
						// the old path.
						printDebugMessage("ERROR", e.toString());
					}
				}
			}
		});
		btnNewButton_10.setBounds(421, 139, 27, 21);
		panel_20.add(btnNewButton_10);
		
		JLabel lblOutput = new JLabel("Output");
		lblOutput.setBounds(26, 142, 63, 14);
		panel_20.add(lblOutput);
		
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Without a selection there is nothing to match against client IDs, so the handler
				// logs and stops.
				if(list.isSelectionEmpty()) { 
					printDebugMessage("", "No device selected!");
				 	return;
				}
				Iterator<ControllerClient> iterator = server.client_list.iterator();	
				while(iterator.hasNext()){
					ControllerClient a_client = iterator.next();
					// The first client whose clientID contains the selected text wins; list order
					// decides between clients with overlapping IDs.
					if(a_client.clientID!=null && a_client.clientID.contains(list.getSelectedValue())) 
					{
						if(a_client.is_connected==false) {
							printDebugMessage(a_client.clientID, "device not connected!");
						} else {
							textArea.setText(textArea.getText()+ "\n" + "setting network info");
							// Payload is "<network id>,<passcode>"; spaces become '$', so "home
							// net" and "a b" give "@setNW,home$net,a$b,\n".
							String packet_value = textField_1.getText()+","+passwordField.getText();
							packet_value = packet_value.replace(" ", "$");
							a_client.sendPacket("@setNW"+","+ packet_value +"," + "\n");
						}
						// Returns after the first matching client whether or not it was connected,
						// so the "No device connected!" message below is reached only when no
						// clientID matched.
						return;
					}
				}
				printDebugMessage("", "No device connected!");
			}
		});
		
		btnNewButton_8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Series ID = high spinner × 1000 + low spinner; with 14 and 27 this is 14*1000+27
				// = 14027, sent as "$14027$".
				String id = String.valueOf((Integer)spinner_5.getValue() * 1000 + (Integer)spinner_6.getValue());
				if(selectingClient!=null  && selectingClient.is_connected){
					// Nothing is sent or renamed unless a selected client exists and is connected.
					selectingClient.sendPacket("@set series $"+id+"$\n");
					// The old list entry must be removed before deviceID is reassigned, because
					// removeElement looks it up by the old string.
					list_model_clients.removeElement(selectingClient.deviceID);
					// The new name is devType, a dash and the ID, e.g. type "X" with ID 14027
					// becomes "X-14027", added at the end of the list.
					selectingClient.deviceID = selectingClient.devType+"-"+id;
					list_model_clients.addElement(selectingClient.deviceID);
					
				}
				
			}
		});
			
		
		btnNewButton_2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) {
				// The port is read again at click time; non-numeric text throws
				// NumberFormatException here, so the server is not started and the button stays
				// enabled.
				server.port_number = Integer.parseInt(textField.getText());
				server.start();
				// Disabled after one start so the server cannot be started a second time from this
				// window.
				btnNewButton_2.setEnabled(false);
			}
		});
	
		// The server object exists from startup so other handlers can walk its client_list even
		// before Start is pressed.
		server = new ControllerServer(Integer.parseInt(textField.getText()));
	
		// Opening a serial port is delegated to connectSerial, which also guards against duplicate
		// USB clients.
		btnNewButton.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent arg0) {
				connectSerial();
			}
		});
		
		comboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent arg0) {	
			}
		});
		
		
		
		comboBox.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent arg0) {
				// Ports are enumerated each time the box gains focus, so devices plugged in after
				// startup appear without a restart.
				COMportNames = SerialPortList.getPortNames();
				// Clearing first avoids duplicates; it also drops the previous selection, so the
				// user must pick a port again after each refocus.
				comboBox.removeAllItems();
				for (String item : COMportNames)
				{
					comboBox.addItem(item);
				}
				
			}
		});
		
		JPanel panel_1 = new JPanel();
		tabbedPane.addTab("Monitor", null, panel_1, null);
		panel_1.setLayout(null);
		
		panel_17 = new JPanel();
		panel_17.setBounds(354, 0, 514, 344);
		panel_1.add(panel_17);
		panel_17.setLayout(new BorderLayout(0, 0));
		
		// The gas chart fills panel_17 through its BorderLayout.
		panel_17.add(charts);
		
		panel_36 = new JPanel();
		panel_36.setBounds(0, 0, 353, 169);
		panel_1.add(panel_36);
		panel_36.setLayout(new BoxLayout(panel_36, BoxLayout.X_AXIS));
		
		JPanel panel_2 = new JPanel();
		panel_36.add(panel_2);
		panel_2.setBackground(SystemColor.text);
		panel_2.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_2.setLayout(null);
		
		JLabel lblCh = new JLabel("C2H4");
		lblCh.setBounds(45, 11, 43, 20);
		panel_2.add(lblCh);
		lblCh.setFont(new Font("Tahoma", Font.BOLD, 16));
		
		CO2Value = new JLabel("0.0");
		CO2Value.setBounds(10, 52, 189, 29);
		panel_2.add(CO2Value);
		CO2Value.setForeground(new Color(0, 0, 255));
		CO2Value.setFont(new Font("Courier New", Font.BOLD, 18));
		
		C2H4Value = new JLabel("0.0");
		C2H4Value.setBounds(100, 5, 176, 40);
		panel_2.add(C2H4Value);
		C2H4Value.setBackground(Color.DARK_GRAY);
		C2H4Value.setForeground(new Color(255, 0, 0));
		C2H4Value.setFont(new Font("Tahoma", Font.PLAIN, 34));
		
		O2Value = new JLabel("0.0");
		O2Value.setBounds(10, 83, 189, 29);
		panel_2.add(O2Value);
		O2Value.setForeground(new Color(0, 128, 0));
		O2Value.setFont(new Font("Courier New", Font.BOLD, 18));
		
		FlowrateValue = new JLabel("0.0");
		FlowrateValue.setBounds(75, 123, 189, 29);
		panel_2.add(FlowrateValue);
		FlowrateValue.setFont(new Font("Courier New", Font.BOLD, 18));
		
		TemperatureValue = new JLabel("0.0");
		TemperatureValue.setBounds(209, 53, 93, 27);
		panel_2.add(TemperatureValue);
		TemperatureValue.setFont(new Font("Courier New", Font.BOLD, 18));
		
		RHValue = new JLabel("0.0");
		RHValue.setBounds(209, 83, 93, 29);
		panel_2.add(RHValue);
		RHValue.setFont(new Font("Courier New", Font.BOLD, 18));
		
		panel_16 = new JPanel();
		panel_16.setBounds(0, 180, 353, 109);
		panel_1.add(panel_16);
		panel_16.setLayout(new BoxLayout(panel_16, BoxLayout.X_AXIS));
		
		JPanel panel_6 = new JPanel();
		panel_16.add(panel_6);
		panel_6.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Manual", TitledBorder.LEFT, TitledBorder.TOP, null, null));
		panel_6.setLayout(null);
		
		
		// The four unlabeled buttons form a cross: up (44,23), left (22,48), right (66,48) and
		// down (44,73); each sends "@setKey,<direction>,\n".
		JButton btnNewButton_4 = new JButton("");
		btnNewButton_4.setBorder(UIManager.getBorder("CheckBox.border"));
		btnNewButton_4.setBounds(44, 23, 23, 23);
		panel_6.add(btnNewButton_4);
		
		JButton btnNewButton_3 = new JButton("");
		btnNewButton_3.setBorder(UIManager.getBorder("CheckBox.border"));
		btnNewButton_3.setBounds(22, 48, 23, 23);
		panel_6.add(btnNewButton_3);
		
		JButton btnNewButton_5 = new JButton("");
		btnNewButton_5.setBorder(UIManager.getBorder("CheckBox.border"));
		btnNewButton_5.setBounds(44, 73, 23, 23);
		panel_6.add(btnNewButton_5);
		
		JButton btnNewButton_6 = new JButton("");
		btnNewButton_6.setBorder(UIManager.getBorder("CheckBox.border"));
		btnNewButton_6.setBounds(66, 48, 23, 23);
		panel_6.add(btnNewButton_6);
		
		JButton btnEnter = new JButton("Enter");
		btnEnter.setForeground(SystemColor.textHighlight);
		btnEnter.setBounds(94, 20, 59, 23);
		panel_6.add(btnEnter);
		
		JButton btnStop = new JButton("Stop");
		btnStop.setForeground(new Color(255, 0, 0));
		btnStop.setBackground(SystemColor.menu);
		btnStop.setBounds(130, 48, 59, 23);
		panel_6.add(btnStop);
		
		JButton btnSave = new JButton("Save");
		btnSave.setForeground(new Color(0, 128, 0));
		btnSave.setBounds(108, 75, 59, 23);
		panel_6.add(btnSave);
		
		JLabel lblLoop = new JLabel("CH_IN");
		lblLoop.setBounds(294, 22, 36, 14);
		panel_6.add(lblLoop);
		lblLoop.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		// Its caption is not fixed here; updateInfo sets it from board.ChamberIN on every refresh,
		// and the LOOP and CH_OUT buttons work the same way.
		ChamberInBtn = new JButton("");
		ChamberInBtn.setBorder(UIManager.getBorder("CheckBox.border"));
		ChamberInBtn.setBounds(211, 13, 73, 23);
		panel_6.add(ChamberInBtn);
		
		ChamberOutBtn = new JButton("");
		ChamberOutBtn.setBorder(UIManager.getBorder("CheckBox.border"));
		ChamberOutBtn.setBounds(211, 45, 73, 23);
		panel_6.add(ChamberOutBtn);
		
		lblChout = new JLabel("CH_OUT");
		lblChout.setBounds(294, 50, 54, 14);
		panel_6.add(lblChout);
		lblChout.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		LoopBtn = new JButton("");
		LoopBtn.setBorder(UIManager.getBorder("CheckBox.border"));
		LoopBtn.setBounds(211, 75, 73, 23);
		panel_6.add(LoopBtn);
		
		lblLoop_1 = new JLabel("LOOP");
		lblLoop_1.setBounds(297, 79, 44, 14);
		panel_6.add(lblLoop_1);
		lblLoop_1.setFont(new Font("Tahoma", Font.BOLD, 11));
		// Every key button follows the same guard: a missing or disconnected selectingClient makes
		// the click do nothing, without a log line.
		LoopBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,Loop,\n");
				}
			}
		});

		ChamberOutBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,chOUT,\n");
				}
			}
		});
		
		ChamberInBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,chIN,\n");
				}
			}
		});
		
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,save,\n");
				}
			}
		});
		
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,stop,\n");
				}
			}
		});
		
		btnEnter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,enter,\n");
				}
			}
		});
		
		btnNewButton_6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,right,\n");
				}
			}
		});
		
		btnNewButton_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,down,\n");
				}
			}
		});
		
		btnNewButton_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,left,\n");
				}
			}
		});
		
		btnNewButton_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(selectingClient!=null && selectingClient.is_connected){
					selectingClient.sendPacket("@setKey,up,\n");
				}
			}
		});
		
		charts.setVisible(true);
		
		// Holds the two calibration sub-tabs and is added to the main tabs as "Calibration" at
		// 851.
		tabbedPane_1 = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane_1.addFocusListener(new FocusAdapter() {
		
			@Override
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		stab_charts = new XYchart(XYchart.CHART_TYPE.STANDARD, "Gain");
		// Seeded with a single zero sample so the chart has data before any stabilizer is paired.
		stab_charts.appendDataset(newData1);

		JPanel panel_3 = new JPanel();
		tabbedPane.addTab("Stabilization", null, panel_3, null);
		panel_3.setLayout(null);
		
		
		JPanel panel_5 = new JPanel();
		panel_5.setBounds(new Rectangle(3, 3, 3, 3));
		panel_5.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		panel_5.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel_5.setBackground(SystemColor.menu);
		panel_5.setBorder(new TitledBorder(null, "Status", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_5.setBounds(10, 11, 323, 153);
		panel_3.add(panel_5);
		panel_5.setLayout(null);
		
		
		StateValue = new JLabel("State:  Unknown");
		StateValue.setBounds(10, 21, 192, 21);
		
		StateValue.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		panel_5.add(StateValue);
		
		GainValue = new JLabel("0.0");
		GainValue.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		GainValue.setBounds(10, 131, 248, 21);
		panel_5.add(GainValue);
		
		OffsetValue = new JLabel("0.0");
		OffsetValue.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		OffsetValue.setBounds(10, 98, 261, 21);
		panel_5.add(OffsetValue);
		
		JLabel StatusValue = new JLabel("Status: Unknown");
		StatusValue.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		StatusValue.setBounds(10, 66, 192, 21);
		panel_5.add(StatusValue);
		
		stab_count = new JLabel("Duration: Unknown");
		stab_count.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		stab_count.setBounds(10, 42, 192, 21);
		panel_5.add(stab_count);
		
		
		
		comboBox_1 = new JComboBox<String>();
		comboBox_1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				// Rebuilt on each focus gain from the live client_list, keeping only IDs
				// containing "STAB", so clients that joined since the last open show up.
				comboBox_1.removeAllItems();
				for (ControllerClient a_client : server.client_list){
	                if (a_client.clientID != null && a_client.clientID.contains("STAB")) {
	                	comboBox_1.addItem(a_client.clientID);     
	                }
				}								
			}
		});
		comboBox_1.setBounds(20, 179, 119, 25);
		panel_3.add(comboBox_1);
		
		
		JButton btnNewButton_7 = new JButton("Pair Stabilizer");
		btnNewButton_7.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String stabclient = null;
				// Pairing needs three things: a stabilizer chosen in the combo, a selected client,
				// and that client's stabilization object; if any is missing the click does
				// nothing.
				if(comboBox_1.getSelectedItem()!=null && selectingClient!=null && selectingClient.stabilization!=null) {
					stabclient = comboBox_1.getSelectedItem().toString();
					Iterator<ControllerClient> iterator = server.client_list.iterator();	
					while(iterator.hasNext()){
						ControllerClient a_client = iterator.next();
						if(a_client.clientID!=null && a_client.clientID.contains(stabclient)) 
						{
							// The first client whose ID contains the chosen text lends its board
							// to the selected client's stabilization, and the loop stops there.
							selectingClient.stabilization.stabilizer = a_client.board;
		                	stab_charts.addNewSeries(selectingClient.deviceID);
		                	break;
						}
					}
				}
			}
		});
		btnNewButton_7.setBounds(182, 180, 109, 23);
		panel_3.add(btnNewButton_7);
		
		
		JPanel panel_21 = new JPanel();
		panel_21.setBounds(343, 11, 514, 322);
		panel_3.add(panel_21);
		panel_21.setLayout(new BorderLayout(0, 0));
		
		panel_21.add(stab_charts);
		
		JSpinner spinner_9 = new JSpinner();
		// Default 2000, step 100, unbounded; the label beside it gives the unit as ppb.
		spinner_9.setModel(new SpinnerNumberModel(new Integer(2000), null, null, new Integer(100)));
		spinner_9.setBounds(55, 215, 84, 25);
		panel_3.add(spinner_9);
		
		JButton btnSetGasPpb = new JButton("set Gas");
		btnSetGasPpb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		btnSetGasPpb.setBounds(182, 214, 109, 23);
		panel_3.add(btnSetGasPpb);
		
		spinner_15 = new JSpinner();
		spinner_15.setModel(new SpinnerNumberModel(new Integer(45), null, null, new Integer(1)));
		spinner_15.setBounds(55, 247, 84, 25);
		panel_3.add(spinner_15);
		
		JButton btnSetInterval = new JButton("set Interval");
		btnSetInterval.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					// Sends the cycle time from spinner_15; with the default 45 the packet is
					// "@set stab Param cycle_time $45$\n".
					selectingClient.sendPacket("@set stab Param cycle_time $"+spinner_15.getValue()+"$\n");
				}
			}
		});
		btnSetInterval.setBounds(182, 248, 109, 23);
		panel_3.add(btnSetInterval);
		
		JLabel lblNewLabel_3 = new JLabel("ppb");
		lblNewLabel_3.setBounds(149, 220, 27, 14);
		panel_3.add(lblNewLabel_3);
		
		JLabel lblMin = new JLabel("min");
		lblMin.setBounds(149, 252, 27, 14);
		panel_3.add(lblMin);
		
		tabbedPane.addTab("Calibration", null, tabbedPane_1, null);
		// Index 3 is Calibration at this point (Connection 0, Monitor 1, Stabilization 2,
		// Calibration 3); this call has to run before the removal below, which shifts Calibration
		// to index 2.
		tabbedPane.setEnabledAt(3, true);
		
		// Only the tab is removed; its components, stab_charts and their listeners are still
		// created and kept.
		if(isUserMode) tabbedPane.remove(panel_3); 
		
		panel_7 = new JPanel();
		tabbedPane_1.addTab("F950", null, panel_7, null);
		panel_7.setLayout(null);
		
		panel_8 = new JPanel();
		panel_8.setBorder(new TitledBorder( 	UIManager.getBorder("TitledBorder.border"), "2. Flow: adjust according to flow meter", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_8.setBounds(10, 73, 228, 63);
		panel_7.add(panel_8);
		panel_8.setLayout(null);
		
		spinner_1 = new JSpinner();
		// Sends the new flow unit and stores it in the board's flow_sensor as well; updateInfo
		// later writes that board value back with setValue, which fires this listener again only
		// when the value actually changes.
		spinner_1.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					selectingClient.sendPacket("@set flow_unit $"+spinner_1.getValue()+"$\n");
					// The model holds a Float, so parsing its string form gives back the same
					// number.
					selectingClient.board.flow_sensor.flow_unit = Float.parseFloat(spinner_1.getValue().toString());
				}
			}
		});
		spinner_1.setEnabled(false);
		// Float model with a minimum of 0 and a step of 0.001; there is no upper bound.
		spinner_1.setModel(new SpinnerNumberModel(new Float(0), new Float(0), null, new Float(0.001)));
		spinner_1.setBounds(135, 22, 61, 31);
		panel_8.add(spinner_1);
		
		JLabel lblFlowUnit = new JLabel("Flow Unit (mL/pulse)");
		lblFlowUnit.setBounds(10, 30, 115, 14);
		panel_8.add(lblFlowUnit);
		
		panel_9 = new JPanel();
		panel_9.setLayout(null);
		panel_9.setBorder(new TitledBorder(	UIManager.getBorder("TitledBorder.border"), "1. Zeroes All Sensors: Use KMnO4", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_9.setBounds(10, 11, 228, 51);
		panel_7.add(panel_9);
		
		btnSetZeroes = new JButton("Set Zeroes");
		btnSetZeroes.setEnabled(false);
		btnSetZeroes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Triggers the device's automatic zero for all sensors; the command text ends with
				// a space before the newline.
				if(selectingClient!=null  && selectingClient.is_connected)
					selectingClient.sendPacket("@set zero_auto \n");
			}
		});
		btnSetZeroes.setBounds(10, 20, 89, 23);
		panel_9.add(btnSetZeroes);
		
		panel_10 = new JPanel();
		panel_10.setLayout(null);
		panel_10.setBorder(new TitledBorder( 	UIManager.getBorder("TitledBorder.border"), "Custom CMD", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_10.setBounds(10, 229, 340, 43);
		panel_7.add(panel_10);
		
		btnSend = new JButton("Send");
		btnSend.setEnabled(false);
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					if(selectingClient!=null  && selectingClient.is_connected){
						// Sends whatever is typed or picked in the editable combo plus a newline,
						// then clears the log so the device's reply starts on an empty pane.
						selectingClient.sendPacket(cb_customCMD.getSelectedItem() + "\n");
						textArea.setText("");
					}
			}
		});
		btnSend.setBounds(273, 13, 57, 23);
		panel_10.add(btnSend);
		
		cb_customCMD = new JComboBox();
		// Editable presets in the form "@set <sensor> <param> $value$"; any other text can be
		// typed and is sent as is.
		cb_customCMD.setModel(new DefaultComboBoxModel(new String[] {"@get param_info", "@set co2 gain $0.50$", "@set co2 offset $1.2$", "@set co2 stabilize_thd $0.002$", "@set o2g2 gain $51002$", "@set o2g2 offset $1200$", "@set o2g2 stabilize_thd $0.009$", "@set c2h4 gain $800$", "@set c2h4 offset $1500$", "@set c2h4 stabilize_thd $0.005$", "@set flow_rate $67$", "@set external_V $1.45$", "@set pump_V $1.00$"}));
		cb_customCMD.setMaximumRowCount(16);
		cb_customCMD.setEditable(true);
		cb_customCMD.setBounds(10, 14, 240, 20);
		panel_10.add(cb_customCMD);
		
		panel_11 = new JPanel();
		panel_11.setLayout(null);
		panel_11.setBorder(new TitledBorder(  UIManager.getBorder("TitledBorder.border"),  "4. O2: Use O2 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_11.setBounds(397, 11, 258, 63);
		panel_7.add(panel_11);
		
		btnSetSpan = new JButton("Set Span");
		btnSetSpan.setEnabled(false);
		btnSetSpan.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent arg0) {
				// Float spinner values print with a decimal, so the default 50 is sent as "@set
				// span_auto o2g2 $50.0$\n".
				if(selectingClient!=null  && selectingClient.is_connected)
					selectingClient.sendPacket("@set span_auto o2g2 $"+spinner_2.getValue()+"$\n");	
			}
		});
		btnSetSpan.setBounds(129, 25, 89, 23);
		panel_11.add(btnSetSpan);		
		
		spinner_2 = new JSpinner();
		spinner_2.setEnabled(false);
		spinner_2.setModel(new SpinnerNumberModel(new Float(50), null, null, new Float(1)));
		spinner_2.setBounds(27, 21, 61, 31);
		panel_11.add(spinner_2);
		
		JLabel label = new JLabel("%");
		label.setBounds(92, 29, 27, 14);
		panel_11.add(label);
		
		panel_12 = new JPanel();
		panel_12.setLayout(null);
		panel_12.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "5. CO2: Use CO2 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_12.setBounds(397, 85, 258, 63);
		panel_7.add(panel_12);
		
		btnSetSpan1 = new JButton("Set Span");
		btnSetSpan1.setEnabled(false);
		btnSetSpan1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected)
					selectingClient.sendPacket("@set span_auto co2 $"+spinner_3.getValue()+"$\n");	
			}
		});
		btnSetSpan1.setBounds(129, 25, 89, 23);
		panel_12.add(btnSetSpan1);
		
		spinner_3 = new JSpinner();
		spinner_3.setEnabled(false);
		spinner_3.setModel(new SpinnerNumberModel(new Float(20), null, null, new Float(1)));
		spinner_3.setBounds(27, 21, 61, 31);
		panel_12.add(spinner_3);
		
		JLabel label_1 = new JLabel("%");
		label_1.setBounds(92, 29, 27, 14);
		panel_12.add(label_1);
		
		panel_13 = new JPanel();
		panel_13.setLayout(null);
		panel_13.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "6. C2H4: Use C2H4 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_13.setBounds(397, 165, 258, 63);
		panel_7.add(panel_13);
		
		btnSetSpan2 = new JButton("Set Span");
		btnSetSpan2.setEnabled(false);
		btnSetSpan2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected)
					selectingClient.sendPacket("@set span_auto c2h4 $"+spinner_4.getValue()+"$\n");	
			}
		});
		btnSetSpan2.setBounds(129, 25, 89, 23);
		panel_13.add(btnSetSpan2);
		
		spinner_4 = new JSpinner();
		spinner_4.setEnabled(false);
		spinner_4.setModel(new SpinnerNumberModel(new Float(10), null, null, new Float(1)));
		spinner_4.setBounds(27, 21, 61, 31);
		panel_13.add(spinner_4);
		
		JLabel lblPpm = new JLabel("ppm");
		lblPpm.setBounds(92, 29, 27, 14);
		panel_13.add(lblPpm);
		
		panel_15 = new JPanel();
		panel_15.setLayout(null);
		panel_15.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "3. RH: Use ambient air", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_15.setBounds(10, 142, 228, 63);
		panel_7.add(panel_15);
		
		btnSetSpan3 = new JButton("Set Span");
		btnSetSpan3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					// Three packets go in order: the reference humidity, the reference
					// temperature, then the span trigger, so the device has both references before
					// it spans; with defaults these are "$35$" and "$25.0$".
					selectingClient.sendPacket("@set humid ext_rh $"+spinner_7.getValue()+"$\n");
					selectingClient.sendPacket("@set humid ext_t $"+spinner_8.getValue()+"$\n");
					selectingClient.sendPacket("@set humid span_auto \n");
				}	
			}
		});
		btnSetSpan3.setEnabled(false);
		btnSetSpan3.setBounds(143, 25, 75, 23);
		panel_15.add(btnSetSpan3);
		
		spinner_7 = new JSpinner();
		spinner_7.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				if(selectingClient!=null) {
					boolean is_connected = selectingClient.is_connected;
				}
					
			}
		});
		// Integer model, default 35, unbounded; its value is sent as the reference RH in percent.
		spinner_7.setModel(new SpinnerNumberModel(new Integer(35), null, null, new Integer(1)));
		spinner_7.setEnabled(false);
		spinner_7.setBounds(10, 21, 45, 31);
		panel_15.add(spinner_7);
		
		label_2 = new JLabel("%");
		label_2.setBounds(56, 29, 27, 14);
		panel_15.add(label_2);
		
		spinner_8 = new JSpinner();
		spinner_8.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(selectingClient!=null) {
					boolean is_connected = selectingClient.is_connected;
				}
				
			}
		});
		spinner_8.setEnabled(false);
		// Float model, default 25 with step 0.5; its value is sent as the reference temperature.
		spinner_8.setModel(new SpinnerNumberModel(new Float(25), null, null, new Float(0.5)));
		spinner_8.setBounds(75, 21, 45, 31);
		panel_15.add(spinner_8);
		
		lblC = new JLabel("C");
		lblC.setBounds(125, 29, 27, 14);
		panel_15.add(lblC);
		
		panel_14 = new JPanel();
		tabbedPane_1.addTab("CI900", null, panel_14, null);
		panel_14.setLayout(null);
		
		panel_22 = new JPanel();
		panel_22.setLayout(null);
		panel_22.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "3. RH: Use ambient air, C2H4 STD off/ER on", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_22.setBounds(10, 128, 320, 73);
		panel_14.add(panel_22);
		
		button = new JButton("Set Span");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					String sensor;
					// The In/Out radio pair chooses which humidity sensor the span targets, giving
					// for example "@set humid in span_auto \n".
					if(rdbtnNewRadioButton.isSelected()) sensor="in"; else sensor ="out";
					selectingClient.sendPacket("@set humid ext_rh $"+spinner_10.getValue()+"$\n");
					selectingClient.sendPacket("@set humid ext_t $"+spinner_11.getValue()+"$\n");
					selectingClient.sendPacket("@set humid "+sensor+" span_auto \n");
				}	
			}
		});
		button.setEnabled(false);
		button.setBounds(145, 39, 75, 23);
		panel_22.add(button);
		
		spinner_10 = new JSpinner();
		spinner_10.setModel(new SpinnerNumberModel(new Integer(25), null, null, new Integer(1)));
		spinner_10.setEnabled(false);
		spinner_10.setBounds(10, 21, 45, 31);
		panel_22.add(spinner_10);
		
		label_3 = new JLabel("%");
		label_3.setBounds(56, 29, 27, 14);
		panel_22.add(label_3);
		
		spinner_11 = new JSpinner();
		spinner_11.setModel(new SpinnerNumberModel(new Integer(25), null, null, new Integer(1)));
		spinner_11.setEnabled(false);
		spinner_11.setBounds(75, 21, 45, 31);
		panel_22.add(spinner_11);
		
		label_4 = new JLabel("C");
		label_4.setBounds(125, 29, 27, 14);
		panel_22.add(label_4);
		
		button_rh_up = new JButton("+");
		button_rh_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					String sensor;
					if(rdbtnNewRadioButton.isSelected()) sensor="in"; else sensor ="out";
					// Sends the manual zero step with the word down for the chosen sensor, e.g.
					// "@set zero_man humid in down\n".
					selectingClient.sendPacket("@set zero_man humid "+sensor+" down\n");
				}
			}
		});
		button_rh_up.setEnabled(false);
		button_rh_up.setBounds(270, 11, 40, 23);
		panel_22.add(button_rh_up);
		
		button_rh_down = new JButton("-");
		button_rh_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					String sensor;
					if(rdbtnNewRadioButton.isSelected()) sensor="in"; else sensor ="out";
					// Sends the manual zero step with the word up for the chosen sensor, e.g.
					// "@set zero_man humid out up\n" when Out is selected.
					selectingClient.sendPacket("@set zero_man humid "+sensor+" up\n");
				}
			}
		});
		button_rh_down.setEnabled(false);
		button_rh_down.setBounds(270, 39, 40, 23);
		panel_22.add(button_rh_down);
		
		label_8 = new JLabel("Zero");
		label_8.setBounds(240, 29, 27, 14);
		panel_22.add(label_8);
		
		rdbtnNewRadioButton = new JRadioButton("In");
		// "In" starts selected, so the in/out checks in the humidity handlers always find one of
		// the two buttons set.
		rdbtnNewRadioButton.setSelected(true);
		rdbtnNewRadioButton.setBounds(138, 12, 45, 23);
		panel_22.add(rdbtnNewRadioButton);
		
		rdbtnNewRadioButton_1 = new JRadioButton("Out");
		rdbtnNewRadioButton_1.setBounds(179, 12, 45, 23);
		panel_22.add(rdbtnNewRadioButton_1);
		
		// The group makes In and Out mutually exclusive; without it both could be on and the
		// handlers would always pick "in".
		ButtonGroup group = new ButtonGroup();
		group.add(rdbtnNewRadioButton);
		group.add(rdbtnNewRadioButton_1);
		
		
		panel_23 = new JPanel();
		panel_23.setLayout(null);
		panel_23.setBorder(new TitledBorder(	UIManager.getBorder("TitledBorder.border"), "Custom CMD", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_23.setBounds(10, 212, 302, 43);
		panel_14.add(panel_23);
		
		button_1 = new JButton("Send");
		button_1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent arg0) {
				if(selectingClient!=null  && selectingClient.is_connected){
					selectingClient.sendPacket(cb_customCMD2.getSelectedItem() + "\n");
					textArea.setText("");
				}							
			}
		});
		button_1.setBounds(237, 13, 57, 23);
		panel_23.add(button_1);
		
		cb_customCMD2 = new JComboBox();
		// Same editable preset list as the first tab minus the last entry, and it is sent the same
		// way.
		cb_customCMD2.setModel(new DefaultComboBoxModel(new String[] {"@get param_info", "@set co2 gain $0.50$", "@set co2 offset $1.2$", "@set co2 stabilize_thd $0.002$", "@set o2g2 gain $51002$", "@set o2g2 offset $1200$", "@set o2g2 stabilize_thd $0.009$", "@set c2h4 gain $800$", "@set c2h4 offset $1500$", "@set c2h4 stabilize_thd $0.005$", "@set flow_rate $67$", "@set external_V $1.45$"}));
		cb_customCMD2.setMaximumRowCount(16);
		cb_customCMD2.setEditable(true);
		cb_customCMD2.setBounds(10, 14, 217, 20);
		panel_23.add(cb_customCMD2);
		
		panel_24 = new JPanel();
		panel_24.setLayout(null);
		panel_24.setBorder(new TitledBorder(  UIManager.getBorder("TitledBorder.border"),  "4. O2: Use O2 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_24.setBounds(368, 11, 308, 73);
		panel_14.add(panel_24);
		
		spinner_12 = new JSpinner();
		spinner_12.setModel(new SpinnerNumberModel(new Integer(50), null, null, new Integer(1)));
		spinner_12.setEnabled(false);
		spinner_12.setBounds(27, 21, 61, 31);
		panel_24.add(spinner_12);
		
		label_5 = new JLabel("%");
		label_5.setBounds(92, 29, 27, 14);
		panel_24.add(label_5);
		
		button_3 = new JButton("Set Span");
		button_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(selectingClient!=null  && selectingClient.is_connected)
					selectingClient.sendPacket("@set span_auto o2g2 $"+spinner_12.getValue()+"$\n");	
			}
		});
		button_3.setEnabled(false);
		button_3.setBounds(118, 25, 89, 23);
		panel_24.add(button_3);
		
		button_o2_down = new JButton("-");
		button_o2_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected)
					selectingClient.sendPacket("@set zero_man o2g2 up\n");
			}
		});
		button_o2_down.setEnabled(false);
		button_o2_down.setBounds(259, 39, 40, 23);
		panel_24.add(button_o2_down);
		
		button_o2_up = new JButton("+");
		button_o2_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected)
					selectingClient.sendPacket("@set zero_man o2g2 down\n");
			}
		});
		button_o2_up.setEnabled(false);
		button_o2_up.setBounds(259, 11, 40, 23);
		panel_24.add(button_o2_up);
		
		JLabel lblZero = new JLabel("Zero");
		lblZero.setBounds(233, 29, 27, 14);
		panel_24.add(lblZero);
		
		JPanel panel_25 = new JPanel();
		panel_25.setLayout(null);
		panel_25.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "5. CO2: Use CO2 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_25.setBounds(367, 95, 309, 73);
		panel_14.add(panel_25);
		
		spinner_13 = new JSpinner();
		spinner_13.setModel(new SpinnerNumberModel(new Integer(20), null, null, new Integer(1)));
		spinner_13.setEnabled(false);
		spinner_13.setBounds(27, 21, 61, 31);
		panel_25.add(spinner_13);
		
		label_6 = new JLabel("%");
		label_6.setBounds(92, 29, 27, 14);
		panel_25.add(label_6);
		
		button_5 = new JButton("Set Span");
		button_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					String sensor;
					// STD targets the co2_hires sensor and ER targets co2_lores; with STD and the
					// default 20 the packet is "@set span_auto co2_hires $20$\n".
					if(rdbtnStd.isSelected()) 
						sensor =   "co2_hires";
					else
						sensor =   "co2_lores";
					selectingClient.sendPacket("@set span_auto "+sensor+" $"+spinner_13.getValue()+"$\n");	
				}
			}
		});
		button_5.setEnabled(false);
		button_5.setBounds(118, 39, 89, 23);
		panel_25.add(button_5);
		
		button_co2lo_down = new JButton("-");
		button_co2lo_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected){
					String sensor;
					if(rdbtnStd.isSelected()) 
						sensor =   "co2_hires";
					else
						sensor =   "co2_lores";
					selectingClient.sendPacket("@set zero_man "+sensor+" down\n");
				}
			}
		});
		button_co2lo_down.setEnabled(false);
		button_co2lo_down.setBounds(257, 39, 40, 23);
		panel_25.add(button_co2lo_down);
		
		button_co2lo_up = new JButton("+");
		button_co2lo_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					String sensor;
					if(rdbtnStd.isSelected()) 
						sensor =   "co2_hires";
					else
						sensor =   "co2_lores";
					selectingClient.sendPacket("@set zero_man "+sensor+" up\n");
				}
			}
		});
		button_co2lo_up.setEnabled(false);
		button_co2lo_up.setBounds(257, 11, 40, 23);
		panel_25.add(button_co2lo_up);
		
		label_7 = new JLabel("Zero");
		label_7.setBounds(232, 15, 27, 14);
		panel_25.add(label_7);
		
		rdbtnStd = new JRadioButton("STD");
		// Item events fire on both select and deselect, so choosing ER deselects STD and runs the
		// else branch; registering the listener before setSelected(true) at 1315 makes the STD
		// branch run once at startup.
		rdbtnStd.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if(rdbtnStd.isSelected()) {
					label_6.setText("%");
					// Replacing the model resets the value: STD gives 20 % with step 1, ER gives
					// 1000 ppm with step 100, so a value typed before switching is lost.
					spinner_13.setModel(new SpinnerNumberModel(new Integer(20), null, null, new Integer(1)));
				} else {
					label_6.setText("ppm");
					spinner_13.setModel(new SpinnerNumberModel(new Integer(1000), null, null, new Integer(100)));
				}
			}
		});
		rdbtnStd.setSelected(true);
		rdbtnStd.setBounds(118, 11, 45, 23);
		panel_25.add(rdbtnStd);
		
		rdbtnEr = new JRadioButton("ER");
		rdbtnEr.setBounds(159, 11, 45, 23);
		panel_25.add(rdbtnEr);
		
		ButtonGroup group1 = new ButtonGroup();
		group1.add(rdbtnStd);
		group1.add(rdbtnEr);
		
		
		panel_26 = new JPanel();
		panel_26.setLayout(null);
		panel_26.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "1. Flow: ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_26.setBounds(10, 11, 212, 43);
		panel_14.add(panel_26);
		
		JLabel lblNewLabel_2 = new JLabel("Use Setup>Calibration>Flow menu");
		lblNewLabel_2.setBounds(21, 20, 180, 14);
		panel_26.add(lblNewLabel_2);
		
		JPanel panel_28 = new JPanel();
		panel_28.setLayout(null);
		panel_28.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "6. C2H4 ER: Use C2H4 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_28.setBounds(368, 182, 309, 73);
		panel_14.add(panel_28);
		
		spinner_14 = new JSpinner();
		spinner_14.setModel(new SpinnerNumberModel(new Integer(10), null, null, new Integer(1)));
		spinner_14.setEnabled(false);
		spinner_14.setBounds(27, 21, 61, 31);
		panel_28.add(spinner_14);
		
		lblPpm_1 = new JLabel("ppm");
		lblPpm_1.setBounds(92, 29, 27, 14);
		panel_28.add(lblPpm_1);
		
		button_2 = new JButton("Set Span");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					String sensor;
					// STD targets c2h4_hires and ER targets c2h4_lores, e.g. ER with the default
					// 10 gives "@set span_auto c2h4_lores $10$\n".
					if(radioButton.isSelected()) 
						sensor =   "c2h4_hires";
					else
						sensor =   "c2h4_lores";
					selectingClient.sendPacket("@set span_auto "+sensor+" $"+spinner_14.getValue()+"$\n");	
				}
			}
		});
		button_2.setEnabled(false);
		button_2.setBounds(116, 39, 89, 23);
		panel_28.add(button_2);
		
		button_c2h4lo_down = new JButton("-");
		button_c2h4lo_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null  && selectingClient.is_connected) {
					String sensor;
					if(radioButton.isSelected()) 
						sensor =   "c2h4_hires";
					else
						sensor =   "c2h4_lores";
					// Sends the word up for the chosen C2H4 sensor.
					selectingClient.sendPacket("@set zero_man "+sensor+" up\n");
				}
			}
		});
		button_c2h4lo_down.setEnabled(false);
		button_c2h4lo_down.setBounds(257, 39, 40, 23);
		panel_28.add(button_c2h4lo_down);
		
		button_c2h4lo_up = new JButton("+");
		button_c2h4lo_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient!=null && selectingClient.is_connected) {
					String sensor;
					if(radioButton.isSelected()) 
						sensor =   "c2h4_hires";
					else
						sensor =   "c2h4_lores";
					// Sends the word down for the chosen C2H4 sensor.
					selectingClient.sendPacket("@set zero_man "+sensor+" down\n");
				}
			}
		});
		button_c2h4lo_up.setEnabled(false);
		button_c2h4lo_up.setBounds(257, 11, 40, 23);
		panel_28.add(button_c2h4lo_up);
		
		JLabel label_9 = new JLabel("Zero");
		label_9.setBounds(232, 15, 27, 14);
		panel_28.add(label_9);
		
		radioButton = new JRadioButton("STD");
		// STD switches the spinner to ppb with default 500 and step 10, and ER switches back to
		// ppm with default 10 and step 1; ER starts selected, so the initial 10 ppm model at 1345
		// already matches the ER branch.
		radioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if(radioButton.isSelected()) {
					lblPpm_1.setText("ppb");
					spinner_14.setModel(new SpinnerNumberModel(new Integer(500), null, null, new Integer(10)));
				} else {
					lblPpm_1.setText("ppm");
					spinner_14.setModel(new SpinnerNumberModel(new Integer(10), null, null, new Integer(1)));
				}
			}
		});
		radioButton.setBounds(116, 11, 45, 23);
		panel_28.add(radioButton);
		
		radioButton_1 = new JRadioButton("ER");
		radioButton_1.setSelected(true);
		radioButton_1.setBounds(157, 11, 45, 23);
		
		// Both buttons must share the group so that choosing STD clears ER and fires the deselect
		// case.
		ButtonGroup group2 = new ButtonGroup();
		group2.add(radioButton_1);
		group2.add(radioButton);
		
		panel_28.add(radioButton_1);
		
		panel_27 = new JPanel();
		panel_27.setLayout(null);
		panel_27.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2. Zero all sensors: Use N2 for 10 mins, C2H4 STD off/ ER on", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_27.setBounds(10, 65, 320, 52);
		panel_14.add(panel_27);
		
		btnNewButton_9 = new JButton("Zero All");
		btnNewButton_9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts the device's automatic zero of every sensor in one command.
				if(selectingClient!=null  && selectingClient.is_connected)
					selectingClient.sendPacket("@set zero_all_auto\n");	
			}
		});
		btnNewButton_9.setEnabled(false);
		btnNewButton_9.setBounds(10, 18, 89, 23);
		panel_27.add(btnNewButton_9);
		
		
		
		
		tabbedPane_2 = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addTab("Script", null, tabbedPane_2, null);
		
		tabbedPane_3 = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addTab("Fixed volume report/sync", null, tabbedPane_3, null);
		
		// With isUserMode set, the two tabs just added are removed again and never shown.
		if(isUserMode) {
			tabbedPane.remove(tabbedPane_2);
			tabbedPane.remove(tabbedPane_3);
		}
		
		// The model has to exist before the JList at 1483 is built on it; devices appear in the
		// list only when elements are added to this model.
		list_model_clients = new DefaultListModel<String>();
		
		panel_31 = new JPanel();
		panel_4.add(panel_31, BorderLayout.NORTH);
		panel_31.setLayout(new BorderLayout(0, 0));
		
		panel_32 = new JPanel();
		panel_31.add(panel_32, BorderLayout.WEST);
		
		JPanel panel_30 = new JPanel();
		panel_32.add(panel_30);
		GridBagLayout gbl_panel_30 = new GridBagLayout();
		// A single GridBag cell 139 wide and 175 high; the zero entries and MIN_VALUE weights are
		// the usual closing values for the row and column arrays.
		gbl_panel_30.columnWidths = new int[]{139, 0};
		gbl_panel_30.rowHeights = new int[]{175, 0};
		gbl_panel_30.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_30.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_30.setLayout(gbl_panel_30);
		
		list = new JList<String>(list_model_clients);
		list.setVisibleRowCount(5);
		GridBagConstraints gbc_list = new GridBagConstraints();
		gbc_list.fill = GridBagConstraints.BOTH;
		gbc_list.gridx = 0;
		gbc_list.gridy = 0;
		panel_30.add(list, gbc_list);
		
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
			// Clearing the selection (including when the selected entry is removed) fires this
			// listener too; returning keeps the previous selectingClient.
			if(list.isSelectionEmpty()) return;
		
				
			Iterator<ControllerClient> iterator = server.client_list.iterator();
			while (iterator.hasNext()) {
				ControllerClient client = iterator.next();
				// The lookup matches the list text against clientID, while updateInfo matches it
				// against deviceID.
				if (client.clientID != null && client.clientID.contains(list.getSelectedValue())) {
					if (client.is_connected == false) {
						// A disconnected match is only logged; selectingClient keeps pointing at
						// the previous client.
						printDebugMessage(client.clientID, "device not connected!");
						break;
					} else {
						selectingClient = client;
						break;
					}
                }
			}
		  }
	    });
	
		// Calibration controls are enabled when the list gains focus, not when the selection
		// changes, so they reflect whichever client was selected at the last focus gain.
		list.addFocusListener(
		new FocusAdapter() {
			   public void focusGained(FocusEvent e) {
			    if(selectingClient != null) {
			    	// Devices whose devType contains the first calibration tab's title get that
			    	// tab's controls and are asked for "@get param_csv"; those matching the second
			    	// tab get its controls; any other type changes nothing.
			    	if(selectingClient.devType.contains("F950")) { // F950
					    spinner_1.setEnabled(true);	            // flow meter		
						spinner_2.setEnabled(true);
						spinner_3.setEnabled(true);
						spinner_4.setEnabled(true);
						spinner_7.setEnabled(true);
						spinner_8.setEnabled(true);
						btnSend.setEnabled(true);
						btnSetSpan.setEnabled(true);
						btnSetSpan1.setEnabled(true);
						btnSetSpan2.setEnabled(true);
						btnSetSpan3.setEnabled(true);
						btnSetZeroes.setEnabled(true);
						selectingClient.sendPacket("@get param_csv\n");
			    	} else if(selectingClient.devType.contains("CI900")) {
			    		spinner_10.setEnabled(true);
				    	spinner_11.setEnabled(true);
				    	button.setEnabled(true);
				    	button_2.setEnabled(true);
				    	button_3.setEnabled(true);
				    	btnNewButton_9.setEnabled(true);
				    	button_5.setEnabled(true);
				    	spinner_12.setEnabled(true);
				    	spinner_13.setEnabled(true);
				    	button_co2lo_down.setEnabled(true);
				    	button_co2lo_up.setEnabled(true);
				    	button_o2_down.setEnabled(true);
				    	button_o2_up.setEnabled(true);
				    	button_c2h4lo_down.setEnabled(true);
				    	button_c2h4lo_up.setEnabled(true);
				    	button_rh_down.setEnabled(true);
				    	button_rh_up.setEnabled(true);
				    	spinner_14.setEnabled(true);
			    	}
			    } else {
			    	// With no client chosen, only part of the first tab's controls is disabled;
			    	// the humidity controls and the second tab keep their current state.
			    	spinner_1.setEnabled(false);	            // flow meter		
			    	spinner_2.setEnabled(false);
			    	spinner_3.setEnabled(false);
			    	spinner_4.setEnabled(false);
			    	btnSend.setEnabled(false);
			    	btnSetSpan.setEnabled(false);
			    	btnSetSpan1.setEnabled(false);
			    	btnSetSpan2.setEnabled(false);
			    	btnSetZeroes.setEnabled(false);
			    }
			}
		});
		
		JPanel panel_29 = new JPanel();
		panel_31.add(panel_29, BorderLayout.CENTER);
		panel_29.setLayout(null);
		

		
		// logging area
		textArea = new JTextArea();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
		textArea.setLineWrap(true);
		// Both scroll bars are always shown; with line wrap on, the horizontal one has little to
		// scroll.
		JScrollPane scroll = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroll.setBounds(0, 0, 728, 185);
		panel_29.add(scroll);
		
		// start timer
		timer = new Timer();
	    ControllerTimeInfoTask info_timer_task = new ControllerTimeInfoTask(this);
	    timer.schedule(info_timer_task, 1000, 1000); // 1s period		
	    try {
	    	// The CSV writer opens only after textArea exists, so a failed open can be logged;
	    	// FileWriter creates the file if it is missing and appends otherwise.
	    	writer = new PrintWriter(new BufferedWriter(new FileWriter(SaveFile, true)));
		} catch (FileNotFoundException e1) {
			// The more specific IOException subclasses are caught first; each failure is only
			// logged and writer stays null.
			printDebugMessage("ERROR", e1.toString());
		} catch (UnsupportedEncodingException e1) {
			printDebugMessage("ERROR", e1.toString());
		} catch (IOException e1) {
			printDebugMessage("ERROR", e1.toString());
		}
	}
	
	public void test() {
	}
	
  /**
   * Opens the chosen serial port and registers it as a new USB client in the shared client list,
   * which stays unchanged if the port is already registered or fails to open.
   */
  public void connectSerial(){
		textArea.getText();	
		// No port chosen (for example right after the focus refresh cleared the combo) means
		// nothing happens.
		if(comboBox.getSelectedItem() == null) return;
		selectedCOMPort = comboBox.getSelectedItem().toString();
		Iterator<ControllerClient> iterator = server.client_list.iterator();	
		while(iterator.hasNext()){
			ControllerClient client = iterator.next();
			// A port is refused if any clientID contains "USB", the port name and a dash; for port
			// "COM3" the check looks for "USBCOM3-".
			if(client.clientID!=null && client.clientID.contains("USB" + selectedCOMPort + "-")) {
				textArea.append(client.clientID+" client already exists!\n");
				return;
			}
		}
			
		SerialPort a_port = new SerialPort(selectedCOMPort);
		try {
			// openPort throws SerialPortException when the port is busy or missing, which skips
			// client creation and goes to the failure message.
			a_port.openPort();
			textArea.setText(textArea.getText()+ "\n" + selectedCOMPort + " Port Opened!"); 
			// The client gets the opened port and the shared list; it is added to the list before
			// start so that other lookups can find it as soon as it runs.
			ControllerClient client = new ControllerClientUSB(a_port, server.client_list);
			server.client_list.add(client);
			client.start();
		} catch (SerialPortException ex){
			textArea.setText(textArea.getText()+ "\n" +  selectedCOMPort + " Port Open failed!");
		}
	}
			
			

	// ---------------------------------------------- device list management ------------------------------------------------------		
	public void printDebugMessage(String tag, String debug_message) {
		// Adds one line such as "Server: ERROR: <message>" for the tag "ERROR".
		textArea.append("Server: " + tag + ": " + debug_message + "\n");
	}
	
	/**
	 * Refreshes the Monitor and Stabilization labels and charts from the selected client's board;
	 * it does nothing when the list has no selection or no deviceID contains the selected text.
	 */
	public void updateInfo() {
		if(list.isSelectionEmpty()) return;
		
		Iterator<ControllerClient> iterator = server.client_list.iterator();
		while (iterator.hasNext()) {
			ControllerClient client = iterator.next();
			// Only the first client whose deviceID contains the selected text is used; the return
			// below ends the search whether or not it was connected.
			if (client.deviceID != null && client.deviceID.contains(list.getSelectedValue())) {
				if (client.is_connected == false) {
					printDebugMessage(client.clientID, "device not connected!");
				} else {
					// Readings are printed with Float.toString, so a value of 1.5 shows as
					// "1.5ppm".
					C2H4Value.setText(Float.toString(client.board.c2h4_sensor.measurement) + "ppm");
					CO2Value.setText(" CO2 " + Float.toString(client.board.co2_sensor.measurement) + "%(ppm)");
					O2Value.setText("  O2 " + Float.toString(client.board.o2_sensor.measurement) + "%");
					TemperatureValue.setText(" T " + Float.toString(client.board.temperature_sensor.measurement) + "C");
					RHValue.setText("RH " + Float.toString(client.board.rh_sensor.measurement) + "%");
					FlowrateValue.setText("Flow " + Float.toString(client.board.flow_sensor.measurement) + "ml/min");
					
					// The three valve buttons display the board's current text for chamber in,
					// chamber out and loop.
					ChamberInBtn.setText(client.board.ChamberIN);
					ChamberOutBtn.setText(client.board.ChamberOUT);
					LoopBtn.setText(client.board.Loop);
					
					if(client.stabilization != null) {
						GainValue.setText("C2H4 Gain " + Float.toString(client.stabilization.C2H4gain));
						OffsetValue.setText("C2H4 Offset " + Float.toString(client.stabilization.C2H4offset));
						StateValue.setText("State: " + Integer.toString(client.stabilization.state));
						final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						// count is taken as seconds: Date(count*1000) formatted as HH:mm:ss in UTC
						// shows elapsed time with no local-zone shift, e.g. 3725 gives "01:02:05";
						// the hour field wraps after 24 hours, so 90000 gives "01:00:00".
						client.stabilization.duration = new Date(client.stabilization.count*1000L);
						stab_count.setText("Duration: " + df.format(client.stabilization.duration));
						
						// While stabilization state equals 1 no sample is added to the gas chart;
						// every other state, and clients without stabilization, add C2H4, CO2 and
						// O2 in that order.
						if(client.stabilization.state != 1) {
							float[] newData= {client.board.c2h4_sensor.measurement, client.board.co2_sensor.measurement, client.board.o2_sensor.measurement}; 
						    charts.appendDataset(newData);
						}
					}
					else {
						float[] newData= {client.board.c2h4_sensor.measurement, client.board.co2_sensor.measurement, client.board.o2_sensor.measurement}; 
					 	charts.appendDataset(newData);
					}
					 
					// Copies the board's flow unit into the spinner only for deviceIDs containing
					// the first calibration tab's title; this setValue fires the spinner's change
					// listener when the value differs.
					if(client.deviceID.contains("F950"))
						spinner_1.setValue(client.board.flow_sensor.flow_unit);
				}
				return;
			}
		}	
	}
}
