/*
 * Handles closing the processor window: exits without an owner, otherwise notifies the owning
 * frame and hides the window.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
	private final ImageProcessorFrame mv3d;

	WindowCloseHandler(ImageProcessorFrame pfrFrame) {
		mv3d = pfrFrame;
	}

	public void windowClosing(WindowEvent e) {
		if (mv3d.owner == null)
			System.exit(0);
		else {
			mv3d.owner.processCompleted();
			mv3d.hide();
		}
	}
}
