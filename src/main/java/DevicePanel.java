/*
 * Swing panel whose updateInfo does nothing; subclasses may override it to refresh.
 */
import javax.swing.JPanel;

public class DevicePanel extends JPanel {

	public void updateInfo(){
		return;
	}

}
