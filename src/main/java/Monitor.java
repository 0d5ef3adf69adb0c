/*
 * Builds and runs a Swing window that lists clients of a MonitorServer, shows the sensor readings
 * of the selected client and sends it key and network-setting commands. Initialization ends by
 * starting the server on the port typed in the Network Port field (50005 by default). It then
 * schedules a MonitorTimeInfoTask every second and opens data.csv for appending. Serial devices
 * join through connectSerial, which wraps an opened jssc port in a MonitorClientUSB and adds it to
 * the server's client_list. The list selection, the Save to Device button and updateInfo each find
 * their client by checking whether its clientID contains the selected list entry.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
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
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Keeps the window, the running server and the chosen client as fields so that connectSerial,
 * updateInfo and the listeners can reach them after initialize returns.
 */
public class Monitor {

	private JFrame frmCidMonitor;

	/**
	 * Runs MonitorTimeInfoTask on the Timer's own background thread, not on the Swing event
	 * thread.
	 */
	public Timer timer = null;
	public ArrayList<Board> device_list = null; 
	/**
	 * Null while the server is stopped; every device action checks it first and does nothing, or
	 * logs a message, when it is null.
	 */
	MonitorServer server = null;
	String[] COMportNames = null;
	JComboBox<String> comboBox;
	/**
	 * Last port name picked in connectSerial, used to build the "USB" + port + "-" substring that
	 * detects an existing client for that port.
	 */
	String selectedCOMPort = null;
	public SerialPort serialPort;
	public String buffer = "";
	private JTextField textField;
	private JTextField textField_1;
	private JPasswordField passwordField;
	boolean isUSBDeviceConnected = false;
	/**
	 * Static, so every Monitor shares one log area; constructing a second Monitor would replace it
	 * for all callers.
	 */
	public static JTextArea textArea;
	JButton btnNewButton_2;
	/**
	 * Shows the entries of list_model_clients; the selected string is matched as a substring of
	 * each client's clientID.
	 */
	public static JList<String> list;
	public JLabel C2H4Value;
	public JLabel O2Value;
	public JLabel CO2Value;
	public JLabel TemperatureValue;
	public JLabel RHValue;
	public JLabel FlowrateValue;
	public JButton ChamberInBtn;
	public JButton ChamberOutBtn;
	public JButton LoopBtn;
	public static JSpinner spinner;
	/**
	 * Set only by the list listener, and only when the matched client is connected; selecting a
	 * disconnected device leaves the previous client here, so keypad buttons keep sending to it.
	 */
	public MonitorClient selectingClient = null;
	public static DefaultListModel<String> list_model_clients;
	/**
	 * Appending writer for data.csv; stays null when opening fails, and the close handler checks
	 * for that.
	 */
	public static PrintWriter writer;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the window on the Swing event thread; any exception during construction is
		// printed, and the window is then never shown.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Monitor window = new Monitor();
					window.frmCidMonitor.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public Monitor() {
		this.device_list = new ArrayList<Board>();
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {		
		// A failure to load this look and feel is ignored, so the default look stays in use.
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e1) {}
		
		frmCidMonitor = new JFrame();
		// Closing the writer here flushes its buffered rows to data.csv; Swing runs window
		// listeners before the EXIT_ON_CLOSE exit.
		frmCidMonitor.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				if(writer != null) writer.close();
				
			}
		});
		frmCidMonitor.setTitle("CI-900 Monitor - v1.0 Beta");
		frmCidMonitor.setBounds(100, 100, 747, 572);
		frmCidMonitor.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmCidMonitor.getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel panel_4 = new JPanel();
		frmCidMonitor.getContentPane().add(panel_4, BorderLayout.CENTER);
		// Null layout: each child component is placed only by its own setBounds call.
		panel_4.setLayout(null);
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(10, 213, 721, 322);
		panel_4.add(tabbedPane);
		
		JPanel panel = new JPanel();
		tabbedPane.addTab("Connection", null, panel, null);
		
		this.comboBox = new JComboBox<String>();
		this.comboBox.setBounds(407, 13, 105, 23);
		this.comboBox.setOpaque(false);
		this.comboBox.setBorder(new LineBorder (new Color(171, 173, 179)));
		this.comboBox.setBackground(Color.WHITE);
		this.comboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
			}
		});
		// Reloads the port names each time the combo box gains focus, so ports attached after
		// start-up appear; removeAllItems first keeps names from repeating.
		this.comboBox.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				COMportNames = SerialPortList.getPortNames();
				
				comboBox.removeAllItems();

				for(String item: COMportNames){
					comboBox.addItem(item);
				}
			}
		});
		panel.setLayout(null);
		panel.add(this.comboBox);
		
		JButton btnNewButton = new JButton("Open");
		btnNewButton.setBounds(523, 13, 68, 23);
		btnNewButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				connectSerial();
			}
		});
		panel.add(btnNewButton);
		
		JLabel lblSerialport = new JLabel("Serial Port");
		lblSerialport.setBounds(346, 18, 63, 18);
		panel.add(lblSerialport);
		
		JLabel lblNetworkPort = new JLabel("Network Port");
		lblNetworkPort.setBounds(11, 17, 76, 14);
		panel.add(lblNetworkPort);
		
		textField = new JTextField();
		textField.setBounds(84, 14, 86, 20);
		// Parsed with Integer.parseInt both at start-up and on Start, so non-numeric text throws
		// NumberFormatException from those calls.
		textField.setText("50005");
		panel.add(textField);
		textField.setColumns(10);
		
		textField_1 = new JTextField();
		textField_1.setBounds(83, 58, 161, 20);
		panel.add(textField_1);
		textField_1.setColumns(10);
		
		JLabel lblSsid = new JLabel("Network ID");
		lblSsid.setBounds(10, 61, 63, 17);
		panel.add(lblSsid);
		
		JLabel lblNewLabel = new JLabel("Passcode");
		lblNewLabel.setBounds(10, 92, 46, 14);
		panel.add(lblNewLabel);
		
		passwordField = new JPasswordField();
		passwordField.setBounds(83, 89, 162, 20);
		panel.add(passwordField);
		
		JButton btnNewButton_1 = new JButton("Save to Device");
		btnNewButton_1.setBounds(83, 121, 105, 23);
		btnNewButton_1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				MonitorClient c;
				
				// Saving needs both a selected list entry and a running server, checked in that
				// order.
				if(list.isSelectionEmpty()) {
					printDebugMessage("","No device selected!");
					return;
				}
				if(server == null) {
					printDebugMessage("","No device connected!");
					return;
				}
				
				for(Iterator<MonitorClient> iterator = server.client_list.iterator(); iterator.hasNext();) {
					c = iterator.next();
					
					// The first client in client_list order whose ID contains the selected text is
					// used, even if other clients also match.
					if(c.clientID!=null && c.clientID.contains(list.getSelectedValue())) {
						if(c.is_connected == false){
							printDebugMessage(c.clientID,"device not connected!");
						}else {
							Monitor.textArea.setText(Monitor.textArea.getText()+"\n"+"setting network info");
							// Packs network ID and passcode as comma-separated text with spaces
							// turned into $, e.g. "My Net" and "a b" give "@setNW,My$Net,a$b,\n".
							String packet_value = textField_1.getText() + "," + passwordField.getText();
							packet_value = packet_value.replace(" ","$");
							c.sendPacket("@setNW,"+packet_value+",\n");
						}
						// Returning after the first match, connected or not, means the final "No
						// device connected!" is logged only when no client matched.
						return;
					}
				}
				printDebugMessage("","No device connected!");
			}
		});
		panel.add(btnNewButton_1);

		// Starts labelled Stop because initialize starts the server before the window is shown.
		this.btnNewButton_2 = new JButton("Stop");
		btnNewButton_2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The label is the server state: "Start" means stopped, so a click creates a
				// server on the current port text; otherwise the running server is stopped.
				if(btnNewButton_2.getText().equals("Start")) {
					// server start
					server = new MonitorServer(Integer.parseInt(textField.getText()));
					server.start();
					btnNewButton_2.setText("Stop");
				}else if(server != null){
					// server stop
					btnNewButton_2.disable();
					// The button stays disabled and labelled Stop until the wait below ends, so a
					// new server cannot be started while the old one is still shutting down.
					server.stopThread();
					server = null;
					
					// the server ends after its accept times out: wait for it without freezing the window
					new Thread() {
						public void run() {
							try {
								// Thread.sleep takes milliseconds, so the wait is
								// Server.BROADCAST_DEFAULT_TIMEOUT milliseconds.
								Thread.sleep(Server.BROADCAST_DEFAULT_TIMEOUT);
							} catch (InterruptedException e) {
								printDebugMessage("ERROR",e.toString());
							}
							btnNewButton_2.enable();
							btnNewButton_2.setText("Start");
						}
					}.start();
				}
			}
		});
		btnNewButton_2.setBounds(180, 13, 68, 23);
		panel.add(btnNewButton_2);
		
		JLabel lblNewLabel_1 = new JLabel("Poll Interval");
		lblNewLabel_1.setBounds(11, 186, 63, 14);
		panel.add(lblNewLabel_1);
		
		spinner = new JSpinner();
		// Poll interval in seconds: starts at 3 and ranges from 1 to 60 in steps of 1; the spinner
		// is static so other classes can read it.
		spinner.setModel(new SpinnerNumberModel(3, 1, 60, 1));
		spinner.setBounds(84, 183, 46, 20);
		panel.add(spinner);
		
		JLabel lbls = new JLabel("(s)");
		lbls.setBounds(132, 186, 19, 14);
		panel.add(lbls);
		
		JPanel panel_1 = new JPanel();
		tabbedPane.addTab("Monitor", null, panel_1, null);
		panel_1.setLayout(null);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBackground(SystemColor.text);
		panel_2.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		panel_2.setBounds(23, 11, 404, 261);
		panel_1.add(panel_2);
		panel_2.setLayout(null);
		
		JLabel lblCh = new JLabel("C2H4");
		lblCh.setBounds(70, 78, 43, 20);
		panel_2.add(lblCh);
		lblCh.setFont(new Font("Tahoma", Font.BOLD, 16));
		
		CO2Value = new JLabel("0.0");
		CO2Value.setBounds(27, 144, 189, 29);
		panel_2.add(CO2Value);
		CO2Value.setForeground(Color.BLACK);
		CO2Value.setFont(new Font("Courier New", Font.BOLD, 18));
		
		C2H4Value = new JLabel("0.0");
		C2H4Value.setBounds(150, 56, 176, 48);
		panel_2.add(C2H4Value);
		C2H4Value.setBackground(Color.DARK_GRAY);
		C2H4Value.setForeground(Color.RED);
		C2H4Value.setFont(new Font("Tahoma", Font.PLAIN, 34));
		
		O2Value = new JLabel("0.0");
		O2Value.setBounds(27, 182, 189, 29);
		panel_2.add(O2Value);
		O2Value.setForeground(Color.BLACK);
		O2Value.setFont(new Font("Courier New", Font.BOLD, 18));
		
		JLabel lblChamberIn = new JLabel("Chamber In");
		lblChamberIn.setBounds(17, 11, 71, 14);
		panel_2.add(lblChamberIn);
		
		JLabel lblChamberOut = new JLabel("Chamber Out");
		lblChamberOut.setBounds(164, 11, 71, 14);
		panel_2.add(lblChamberOut);
		
		JLabel lblLoop = new JLabel("Loop");
		lblLoop.setBounds(304, 11, 36, 14);
		panel_2.add(lblLoop);
		
		FlowrateValue = new JLabel("0.0");
		FlowrateValue.setBounds(27, 224, 189, 29);
		panel_2.add(FlowrateValue);
		FlowrateValue.setFont(new Font("Courier New", Font.BOLD, 18));
		
		TemperatureValue = new JLabel("0.0");
		TemperatureValue.setBounds(227, 145, 165, 27);
		panel_2.add(TemperatureValue);
		TemperatureValue.setFont(new Font("Courier New", Font.BOLD, 18));
		
		RHValue = new JLabel("0.0");
		RHValue.setBounds(226, 182, 165, 29);
		panel_2.add(RHValue);
		RHValue.setFont(new Font("Courier New", Font.BOLD, 18));

		// Chamber In, Chamber Out and Loop start blank; updateInfo sets their labels from the
		// selected board's ChamberIN, ChamberOUT and Loop strings.
		ChamberInBtn = new JButton("");
		ChamberInBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every keypad button sends "@setKey,<key>,\n" to selectingClient only when it
				// exists and is connected; otherwise the click is ignored.
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,chIN,\n");
			}
		});
		ChamberInBtn.setBounds(17, 26, 89, 23);
		panel_2.add(ChamberInBtn);
		
		ChamberOutBtn = new JButton("");
		ChamberOutBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,chOUT,\n");
			}
		});
		ChamberOutBtn.setBounds(164, 26, 89, 23);
		panel_2.add(ChamberOutBtn);
		
		LoopBtn = new JButton("");
		LoopBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,Loop,\n");
			}
		});
		LoopBtn.setBounds(304, 26, 89, 23);
		panel_2.add(LoopBtn);

		JButton btnNewButton_3 = new JButton("");
		btnNewButton_3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,left,\n");
			}
		});
		btnNewButton_3.setBounds(437, 99, 38, 23);
		panel_1.add(btnNewButton_3);
		
		JButton btnNewButton_4 = new JButton("");
		btnNewButton_4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,up,\n");
			}
		});
		btnNewButton_4.setBounds(466, 65, 38, 23);
		panel_1.add(btnNewButton_4);
		
		JButton btnNewButton_5 = new JButton("");
		btnNewButton_5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,down,\n");
			}
		});
		btnNewButton_5.setBounds(466, 130, 38, 23);
		panel_1.add(btnNewButton_5);
		
		JButton btnNewButton_6 = new JButton("");
		btnNewButton_6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,right,\n");
			}
		});
		btnNewButton_6.setBounds(494, 99, 38, 23);
		panel_1.add(btnNewButton_6);

		JButton btnEnter = new JButton("enter");
		btnEnter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,enter,\n");
			}
		});
		btnEnter.setBounds(582, 65, 67, 23);
		panel_1.add(btnEnter);
		
		JButton btnStop = new JButton("stop");
		btnStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,stop,\n");
			}
		});
		btnStop.setBounds(582, 130, 67, 23);
		panel_1.add(btnStop);
		
		JButton btnSave = new JButton("save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if((selectingClient!=null) && (selectingClient.is_connected==true))
					selectingClient.sendPacket("@setKey,save,\n");
			}
		});
		btnSave.setBounds(628, 99, 67, 23);
		panel_1.add(btnSave);
		
		textArea = new JTextArea ();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
		textArea.setLineWrap(true);
		
		// Both scroll bars are always shown; with line wrap on, the horizontal one has nothing to
		// scroll.
		JScrollPane scroll = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroll.setBounds(137, 11, 584, 186);
		panel_4.add(scroll);
		
		list_model_clients = new DefaultListModel<String>();
		// Assigns the static list through this, so the last constructed Monitor's list is the one
		// all code sees.
		this.list = new JList<String>(list_model_clients);
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent arg0) {
				MonitorClient c;
				// Selection changes are ignored while nothing is selected or the server is
				// stopped.
				if(list.isSelectionEmpty() || server == null) return;

				for(Iterator<MonitorClient> iterator = server.client_list.iterator(); iterator.hasNext();) {
					c = iterator.next();
					if(c.clientID!=null && c.clientID.contains(list.getSelectedValue())) {
						if(c.is_connected == false){
							printDebugMessage(c.clientID,"device not connected!");
						}else{
							// Only a connected match becomes the target of the keypad buttons; a
							// disconnected match is logged instead.
							selectingClient = c;
						}
						return;
					}
				}
			}
		});
		list.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
		list.setBounds(10, 11, 117, 186);
		panel_4.add(list);
		
		// The server starts at once on the default port, which matches the Stop label set on the
		// toggle button.
		this.server = new MonitorServer(Integer.parseInt(textField.getText()));
		server.start();
		
		timer = new Timer();
		MonitorTimeInfoTask info_timer_task = new MonitorTimeInfoTask(this);
		// First run one second after start-up, then once every second.
		timer.schedule(info_timer_task, 1000, 1000);
		
		try {
			// The true flag makes FileWriter append, so each run adds rows after earlier ones; on
			// any failure the error is logged and writer stays null.
			writer = new PrintWriter(new BufferedWriter(new FileWriter("data.csv", true)));
		} catch (FileNotFoundException e1) {
			printDebugMessage("ERROR",e1.toString());
		} catch (UnsupportedEncodingException e1) {
			printDebugMessage("ERROR",e1.toString());
		} catch (IOException e1) {
			printDebugMessage("ERROR",e1.toString());
		}
	}

	public void connectSerial(){
		textArea.getText();
		// With no port chosen or the server stopped, nothing is opened and nothing is logged.
		if(comboBox.getSelectedItem() == null || server == null) return;
		
		this.selectedCOMPort = comboBox.getSelectedItem().toString();
		
		// 1. Stop if a client with the same port name already exists
		for(Iterator<MonitorClient> iterator = server.client_list.iterator(); iterator.hasNext();) {
			MonitorClient c = iterator.next();
			// A port already served is refused: for port COM3 any client whose ID contains
			// "USBCOM3-" stops the open.
			if(c.clientID!=null && c.clientID.contains("USB" + this.selectedCOMPort + "-")) {
						textArea.append(c.clientID + " client already exists!\n");
				return;
			}
		}

		// 2. Try to open serial port which is selected.
    	SerialPort a_port = new SerialPort(selectedCOMPort);
    	try {
    		// openPort throws SerialPortException when the port cannot be opened; then a failure
    		// line is logged and no client is created.
    		a_port.openPort();
    		textArea.setText(textArea.getText()+"\n"+this.selectedCOMPort+" Port Opened!");
    		// The client gets the shared client_list and is added to it before start, so it is
    		// already listed when its thread begins.
    		MonitorClient client = new MonitorClientUSB(a_port,server.client_list);
			server.client_list.add(client);
			client.start();
    	} catch (SerialPortException ex) {
    		textArea.setText(textArea.getText()+"\n"+this.selectedCOMPort+" Port Open failed!");
    	}
	}
	
	/**
	 * Appends a tagged debug line to the log area.
	 */
	public void printDebugMessage(String tag, String debug_message){
		// Lines read "Server: <tag>: <message>", e.g. tag "ERROR" gives "Server: ERROR: ...".
		textArea.append("Server: " + tag + ": " + debug_message+"\n");
	}
	
	/**
	 * Copies the readings of the selected client's board into the Monitor labels, formatting each
	 * with Double.toString and a unit, e.g. a C2H4 measurement of 1.5 shows "1.5ppm" and a CO2 of
	 * 0.04 shows " CO2 0.04%".
	 */
	public void updateInfo() {
		MonitorClient c;

		// Same guards as the list listener: no selection or no server means the labels keep their
		// last values.
		if(list.isSelectionEmpty() || server == null) return;
		
		for(Iterator<MonitorClient> iterator = server.client_list.iterator(); iterator.hasNext();) {
			c = iterator.next();
			if(c.clientID!=null && c.clientID.contains(list.getSelectedValue())) {
				if(c.is_connected == true){
					this.C2H4Value.setText(Double.toString(c.board.c2h4_sensor.measurement)+"ppm");
					this.CO2Value.setText(" CO2 "+Double.toString(c.board.co2_sensor.measurement)+"%");
					this.O2Value.setText("  O2 "+Double.toString(c.board.o2_sensor.measurement)+"%");
					this.TemperatureValue.setText(" T "+Double.toString(c.board.temperature_sensor.measurement)+"C");
					this.RHValue.setText("RH "+Double.toString(c.board.rh_sensor.measurement)+"%");
					this.FlowrateValue.setText("Flow "+Double.toString(c.board.flow_sensor.measurement)+"ml/min");
					this.ChamberInBtn.setText(c.board.ChamberIN);
					this.ChamberOutBtn.setText(c.board.ChamberOUT);
					this.LoopBtn.setText(c.board.Loop);
				}else{
					// A matched but disconnected client leaves the labels unchanged and logs a
					// line on every call.
					printDebugMessage(c.clientID,"device not connected!");
				}
				return;
			}
		}
	}
}
