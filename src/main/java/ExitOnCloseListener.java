/*
 * Ends the whole process with exit status 0 when the transfer window it is attached to is closed.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener extends WindowAdapter {
	private final ImageTransferFrame frame;
	ExitOnCloseListener( ImageTransferFrame transferFrame ) {
	  frame = transferFrame;
	}
	 public void windowClosing(WindowEvent e) {
	     System.exit(0);
	 }
}
