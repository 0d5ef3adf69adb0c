/*
 * Timer task that calls the controller's updateInfo on each run and prints any exception.
 */
import java.util.TimerTask;

public class ControllerTimeInfoTask extends TimerTask{
	
	public ControllerTimeInfoTask(Controller c){
		
		this.controller = c;
	}
	public Controller controller;
	
	public void run() {
	      try{
	    	  controller.updateInfo();
	      }catch(Exception ex ){
	    	  System.out.println(ex);
	      }
	}	

}
