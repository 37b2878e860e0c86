/*
 * Closing the validator hides it and its repair frame instead of exiting, then tells the owning
 * processor, if there is one, that the repair is finished.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ValidatorWindowListener extends WindowAdapter {
	private final ImageValidatorFrame outerObject;
		ValidatorWindowListener( ImageValidatorFrame outerObj ) {
			outerObject = outerObj;
		}
		 public void windowClosing(WindowEvent e) {
		   if (outerObject.repair != null) 
		     outerObject.repair.hide();
		   outerObject.hide();
		   if (outerObject.processor != null)
          outerObject.processor.repairFinished();
		 }
	}
