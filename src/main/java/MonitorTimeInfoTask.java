/*
 * Scheduled on a Timer, each run asks the held monitor to update its info.
 */
import java.util.TimerTask;

public class MonitorTimeInfoTask extends TimerTask {
	public Monitor monitor = null;
	
	public MonitorTimeInfoTask(Monitor monitor){
		this.monitor = monitor;
	}
	
	@Override
	public void run() {
		// The field is public and can be set to null after construction, so each run checks it
		// again.
		if(monitor != null)
			monitor.updateInfo();
	}
}
