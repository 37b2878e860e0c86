/**
 * Launches the program by creating an ImageRepairFrame and calling its init.
 */
public class ImageRepairApplication {
	
	public static void main(String[] argv) {
		new ImageRepairFrame().init();
	}

}
