/*
 * Closing the validator hides it and its repair frame instead of exiting, then tells the owning
 * processor, if there is one, that the repair is finished.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ValidatorWindowListener extends WindowAdapter {
	private final ImageValidatorFrame validator;
		ValidatorWindowListener( ImageValidatorFrame validatorFrame ) {
			validator = validatorFrame;
		}
		 public void windowClosing(WindowEvent e) {
		   if (validator.repair != null) 
		     validator.repair.hide();
		   validator.hide();
		   if (validator.processor != null)
          validator.processor.repairFinished();
		 }
	}
