/*
 * Shows a Swing panel for reading and writing a device's network ID and password through its
 * owning Client. Both buttons report to actionPerformed, which builds a Packet addressed from the
 * client's clientID to its deviceID and sends it straight over that client's link. Get sends an
 * empty OP_NETWORK request. Set sends the two text fields joined by a comma. When the answer
 * arrives, Client.processPacket stores networkID and password and calls updateInfo, which copies
 * them back into the text fields.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CI900Panel extends DevicePanel implements ActionListener {
	private JTextField textField_ssid;
	private JTextField textField_password;
	private JButton btn_get_network_info;
	private JButton btn_set_network_info;
	/**
	 * Client whose IDs address every packet this panel builds and whose networkID/password fields
	 * updateInfo reads; it is assigned at the end of the constructor, before any button event can
	 * arrive.
	 */
	public final Client client;
	
	/**
	 * Create the panel.
	 */
	public CI900Panel(Client client) {
		
		JLabel lbl_networkId = new JLabel("Network ID");
		
		textField_ssid = new JTextField();
		textField_ssid.setText("EXAMPLE-SSID");
		textField_ssid.setColumns(10);
		
		JLabel lbl_password = new JLabel("Password");
		
		textField_password = new JTextField();
		textField_password.setText("YOUR_PASSWORD");
		textField_password.setColumns(10);
		
		btn_get_network_info = new JButton("Get");
		// Both buttons share this panel as their listener, so actionPerformed must tell them apart
		// by event source.
		btn_get_network_info.addActionListener(this);
		
		btn_set_network_info = new JButton("Set");
		btn_set_network_info.setToolTipText("should perform Get after Set to double check");
		btn_set_network_info.addActionListener(this);
		
		// Two columns: the labels (65 px wide) and the Get button on the left, then a 37 px gap,
		// then the text fields and the 60 px Set button on the right.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(lbl_password, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
						.addComponent(btn_get_network_info)
						.addComponent(lbl_networkId, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE))
					.addGap(37)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(textField_password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(textField_ssid, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(btn_set_network_info, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
					.addGap(252))
		);
		// Rows from top to bottom: the two buttons on one baseline, then the network ID row, then
		// the password row, with the leftover height absorbed below.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(btn_get_network_info)
						.addComponent(btn_set_network_info))
					.addGap(17)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lbl_networkId)
						.addComponent(textField_ssid, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(14)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lbl_password)
						.addComponent(textField_password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(195, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
		
		this.client = client;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast holds because only the two JButtons register this listener.
		JButton button = (JButton) e.getSource();
		if (button.equals(btn_get_network_info)) {
			System.out.println("Perform get network info");
			// Object instance 0 and an empty value form a plain read request; the reply is handled
			// by Client.processPacket, not here.
			Packet packet = new Packet (client.clientID, client.deviceID, Packet.Command.CMD_GET, Packet.ObjectType.OT_COMM, 0, Packet.ObjectProperty.OP_NETWORK, "");
			client.printDebugMessage("send", packet.toJSONString());
			client.sendPacket(packet);
		} else if (button.equals(btn_set_network_info)) {
			System.out.println("Perform set network info");
			// The value is "ssid,password" with every space turned into '$', e.g. "My Net" and "pa
			// ss" become "My$Net,pa$ss".
			String packet_value = this.textField_ssid.getText() + "," + this.textField_password.getText();
			packet_value = packet_value.replace(" ", "$");
			Packet packet = new Packet (client.clientID, client.deviceID, Packet.Command.CMD_SET, Packet.ObjectType.OT_COMM, 0, Packet.ObjectProperty.OP_NETWORK, packet_value);
			client.printDebugMessage("send", packet.toJSONString());
			client.sendPacket(packet);
		}

	}

	@Override
	public void updateInfo() {
		// Called from Client.processPacket after an OP_NETWORK response, so it shows what the
		// device reported.
		textField_ssid.setText(client.networkID);
		textField_password.setText(client.password);
	}
}
