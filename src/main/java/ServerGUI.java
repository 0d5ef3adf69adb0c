/*
 * Builds the Swing window for a test server: a typed port starts or stops a Server, a chosen
 * serial port opens a USB client, and picking a device in the list shows its panel. The window has
 * a left panel with a "Server" label and a device list, and a CardLayout right panel whose
 * "SERVER" card holds the controls and console; any other card is reached by a client's deviceID.
 * The static list, panel and console fields are shared, and Server.printDebugMessage writes into
 * textArea_server_consoles. Because of that, the window must be initialized before any server
 * logging.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jssc.SerialPortList;

public class ServerGUI {

	private JFrame frmTestingServer;
	private JTextField textField_port;
	private Server server;
	/**
	 * Static so other classes can reach the device list, its model, the card panel and the console
	 * without a ServerGUI reference; each is set only inside initialize().
	 */
	public static JList <String> jlist_clients;
	public static DefaultListModel <String> list_model_clients;
	public static JPanel right_panel;
	public static JTextArea textArea_server_consoles;
	public AlertThread alert_thread;


	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Queued on the Swing event thread so the frame is built and shown on the thread that owns
		// Swing components.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ServerGUI window = new ServerGUI();
					window.frmTestingServer.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public ServerGUI() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmTestingServer = new JFrame();
		frmTestingServer.setTitle("Testing Server");
		frmTestingServer.setBounds(100, 100, 951, 538);
		// EXIT_ON_CLOSE ends the JVM, so closing the window also ends any running server and
		// client threads without calling stopThread().
		frmTestingServer.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmTestingServer.getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel left_panel = new JPanel();
		left_panel.setBackground(Color.WHITE);
		frmTestingServer.getContentPane().add(left_panel, BorderLayout.WEST);
		
		final JLabel lbl_server = new JLabel("  Server");
		lbl_server.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		// Returns to the SERVER card and clears the device selection; the selection listener fires
		// only on a change, so clearing it lets a later click on the same device show its card
		// again.
		lbl_server.addMouseListener(new MouseAdapter() {   
			@Override
			public void mouseClicked(MouseEvent arg0) {
				CardLayout right_panel_layout = (CardLayout)right_panel.getLayout();
				right_panel_layout.show(right_panel, "SERVER");
				if (jlist_clients != null) {
					jlist_clients.clearSelection();
				}
			}
		});
		
		JLabel lbl_device_list = new JLabel("  Device List");
		lbl_device_list.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		JSeparator separator = new JSeparator();
		
		list_model_clients = new DefaultListModel<String>();
		jlist_clients = new JList<String>(list_model_clients);
		jlist_clients.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent list_selection_event) {
				// Skips the intermediate events sent while a selection is still being dragged, so
				// the card switch runs once per settled selection.
				if (!list_selection_event.getValueIsAdjusting()) {
					@SuppressWarnings("unchecked")
					JList <String> list = (JList<String>) list_selection_event.getSource();
					String selected_value = list.getSelectedValue();
					System.out.println(selected_value);
					// server is null before Start and after Stop, and selected_value is null after
					// clearSelection(); both cases leave the current card shown.
					if (server != null && selected_value != null) {
						for (Client client:server.client_list) {
							// A device card is found by matching the list text to a client's
							// deviceID, and the first matching client in client_list wins.
							if (selected_value.equals(client.deviceID)) {
								CardLayout right_panel_layout = (CardLayout)right_panel.getLayout();
								right_panel_layout.show(right_panel, client.deviceID);
								break;
							}
						}
					}
				}
			}
		});
		GroupLayout gl_left_panel = new GroupLayout(left_panel);
		gl_left_panel.setHorizontalGroup(
				gl_left_panel.createParallelGroup(Alignment.TRAILING)
				.addComponent(lbl_server, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
				.addGroup(gl_left_panel.createSequentialGroup()
						.addContainerGap()
						.addComponent(jlist_clients, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
						.addContainerGap())
						.addGroup(gl_left_panel.createSequentialGroup()
								.addComponent(lbl_device_list, GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
								.addContainerGap())
								.addComponent(separator, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
				);
		gl_left_panel.setVerticalGroup(
				gl_left_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_left_panel.createSequentialGroup()
						.addContainerGap()
						.addComponent(lbl_server, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(separator, GroupLayout.PREFERRED_SIZE, 4, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(lbl_device_list, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jlist_clients, GroupLayout.PREFERRED_SIZE, 254, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);
		left_panel.setLayout(gl_left_panel);

		right_panel = new JPanel();
		frmTestingServer.getContentPane().add(right_panel, BorderLayout.CENTER);
		right_panel.setLayout(new CardLayout(0, 0));

		JPanel server_panel = new JPanel();
		right_panel.add(server_panel, "SERVER");

		JLabel lbl_port = new JLabel("Port");

		textField_port = new JTextField();
		textField_port.setText("50005");
		textField_port.setColumns(10);
		
		final JButton btn_server_start = new JButton("Start");
		btn_server_start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button label doubles as state: "Start" means no server has been started from
				// this window, and "Stop" means one has.
				if (btn_server_start.getText().equals("Start")) {
					try {
						// Non-numeric port text throws NumberFormatException, which is reported to
						// the console while the label stays "Start". Server's constructor handles
						// an IOException itself, so a port that cannot be opened still yields a
						// Server whose run() returns at once, and the label still switches to
						// "Stop".
						server = new Server(Integer.parseInt(textField_port.getText()));
					} catch (NumberFormatException e1) {
						textArea_server_consoles.append("Server: ERROR: " + e1.getMessage() + "\n");
						return;
					}
					server.start();
					btn_server_start.setText("Stop");
				} else {
					if (server != null) {
						// Keeps the button unusable until the waiting thread below re-enables it,
						// so Start cannot be pressed while the old server may still hold its
						// socket.
						btn_server_start.disable();
						// Clients are stopped here first; after its loop, Server.run() also stops
						// whatever is still in its list and then clears it.
						for (Client client:server.client_list) {
							client.stopThread();
						}
						server.stopThread();
						// Dropping the reference makes the device list and the Open button ignore
						// the stopping server straight away.
						server = null;
						// the server ends after its accept times out: wait for it without freezing the window
						new Thread() {
							public void run() {
								try {
									// Waits BROADCAST_DEFAULT_TIMEOUT (10000 ms), the same value
									// as the server socket's accept timeout, so by then accept()
									// has returned and run() has seen the cleared flag.
									Thread.sleep(Server.BROADCAST_DEFAULT_TIMEOUT);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								btn_server_start.enable();
								btn_server_start.setText("Start");
							}
						}.start();
					}
				}  
			}
		});
		
		JLabel lbl_serial_port = new JLabel("Serial Port");

		final JComboBox<String> comboBox_serial_port = new JComboBox<String>();
		// The port list is rebuilt each time the combo box gains focus, so serial devices attached
		// after startup appear without a restart.
		comboBox_serial_port.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				comboBox_serial_port.removeAllItems();
				for (String item:SerialPortList.getPortNames()) {
					comboBox_serial_port.addItem(item);
				}
			}
		});

		JButton btn_serial_open = new JButton("Open");
		btn_serial_open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A serial client is opened only while a server exists, because it is tracked in
				// that server's client_list.
				if (server != null && comboBox_serial_port.getSelectedItem() != null) {
					String serial_port = comboBox_serial_port.getSelectedItem().toString();
					// A port already used by a listed client is refused, and the message names
					// that client's clientID.
					for (Client client:server.client_list) {
						if (serial_port.equals(client.getSerialPort())) {
							textArea_server_consoles.append(client.clientID + " client already exists!\n");
							return;
						}
					}
					ClientUSB client = new ClientUSB(serial_port, server.client_list);
					// The client is built first and then checked for an open port; on failure it
					// is neither added to the list nor started.
					if (!client.serialPort.isOpened()) {
						textArea_server_consoles.append(serial_port + " Port Open failed!\n");
						return;
					}
					textArea_server_consoles.append(serial_port + " Port Opened!\n");
					// Added to the list before start(), so it is part of client_list from the
					// moment its thread runs and is included when Server.run() stops the clients.
					server.client_list.add(client);
					client.start();
				}
			}
		});

		JLabel lbl_server_consoles = new JLabel("Consoles");
		
		JScrollPane scrollPane_server = new JScrollPane();
		scrollPane_server.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		GroupLayout gl_server_panel = new GroupLayout(server_panel);
		gl_server_panel.setHorizontalGroup(
				gl_server_panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_server_panel.createSequentialGroup()
						.addGroup(gl_server_panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_server_panel.createSequentialGroup()
										.addContainerGap()
										.addComponent(scrollPane_server, GroupLayout.DEFAULT_SIZE, 767, Short.MAX_VALUE))
										.addGroup(gl_server_panel.createSequentialGroup()
												.addGap(10)
												.addComponent(lbl_port)
												.addGap(18)
												.addComponent(textField_port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addGap(18)
												.addComponent(lbl_serial_port)
												.addGap(18)
												.addComponent(comboBox_serial_port, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(btn_serial_open)
												.addPreferredGap(ComponentPlacement.RELATED, 586, Short.MAX_VALUE)
												.addGroup(gl_server_panel.createParallelGroup(Alignment.LEADING)
														.addComponent(lbl_server_consoles)
														.addComponent(btn_server_start))))
														.addGap(21))
				);
		gl_server_panel.setVerticalGroup(
				gl_server_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_server_panel.createSequentialGroup()
						.addGap(5)
						.addGroup(gl_server_panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_server_panel.createSequentialGroup()
										.addGap(6)
										.addComponent(lbl_port))
										.addGroup(gl_server_panel.createSequentialGroup()
												.addGap(3)
												.addGroup(gl_server_panel.createParallelGroup(Alignment.BASELINE)
														.addComponent(textField_port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addComponent(lbl_serial_port)
														.addComponent(comboBox_serial_port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addComponent(btn_serial_open)
														.addComponent(btn_server_start))))
														.addGap(28)
														.addComponent(lbl_server_consoles)
														.addPreferredGap(ComponentPlacement.UNRELATED)
														.addComponent(scrollPane_server, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
														.addContainerGap())
				);
		
		// The console is created at the very end of initialize(); any Server.printDebugMessage
		// call appends here and moves the caret to the end so the newest line stays in view.
		textArea_server_consoles = new JTextArea();
		scrollPane_server.setViewportView(textArea_server_consoles);
		server_panel.setLayout(gl_server_panel);
	}
}
