/*
 * Handles closing the processor window: exits without an owner, otherwise notifies the owning
 * frame and hides the window.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
	private final ImageProcessorFrame frame;

	WindowCloseHandler(ImageProcessorFrame processorFrame) {
		frame = processorFrame;
	}

	public void windowClosing(WindowEvent e) {
		if (frame.owner == null)
			System.exit(0);
		else {
			frame.owner.processCompleted();
			frame.hide();
		}
	}
}
