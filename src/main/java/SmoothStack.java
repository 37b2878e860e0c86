/*
 * Asks a modal dialog for an output folder, a warp-file folder and two filter widths, then writes
 * three filename lists to fixed text files and runs an external warp program over them while
 * reporting progress. The dialog fills a shared four-slot array. Any slot left null means the user
 * did not confirm, and smooth then returns null without running anything.
 */
import java.awt.Frame;

public class SmoothStack {
	static String srcname = "srcnames.txt";
	static String srcwrpname = "srcwrpnames.txt";
	static String desname = "desnames.txt";
	private static void deleteFiles() {
		FileTools.deleteFile(srcname);
		FileTools.deleteFile(srcwrpname);
		FileTools.deleteFile(desname);
	}
	public static String smooth(String srcFolder, String[] extensions, StatusLabel status,
		Frame window) {
		// get the name of desFolder
		String[] params = new String[4];
		SmoothStackDialog stackSmooth = new SmoothStackDialog(window, srcFolder, params);
		stackSmooth.init();
		int i;
		// All four slots must be set. Cancel nulls only slot 0, and closing the dialog any other
		// way leaves all four null, so both cases stop here.
		for (i = 0; i < 4; i++) {
			if (params[i] == null) {
				return null;
			}
		}
		String desFolder = params[0];
		String srcwrpFolder = params[1];
		// Slots 2 and 3 hold digit strings taken from the dialog's choice lists, so parsing
		// succeeds.
		int gwid = Integer.parseInt(params[2]);
		int fwid = Integer.parseInt(params[3]);

		if ( (!FileTools.checkFolder(srcFolder, false))
			|| (!FileTools.checkFolder(srcwrpFolder, false))
			|| (!FileTools.checkFolder(desFolder, true))) {
			MessageDialog.ShowMessage(window, "Please input a valid folder.", true, false);
			return null;
		}
		// set extension for *.dat files
		String[] dextensions = {
			"dat"};
		// get the filenames
		int nCount = FileTools.makeFilenames(srcFolder, extensions, srcFolder, srcname);
		FileTools.makeFilenames(srcwrpFolder, dextensions, srcwrpFolder, srcwrpname);
		FileTools.makeFilenames(srcFolder, extensions, desFolder, desname);

		// The command passes the mode 3, the quoted list files and the two widths. With the dialog
		// defaults it ends in "20 3".
		String theCommand = "warp.exe 3 " + "\"" + srcname + "\"" + " " + "\"" + desname + "\"";
		theCommand += " " + "\"" + srcwrpname + "\"" + " ";
		theCommand += Integer.toString(gwid) + " " + Integer.toString(fwid);
		System.out.println(theCommand);
		// nCount, the number of source images listed, becomes the progress total.
		CProgram.runCommand(theCommand,status,nCount,"Deforming images...");
		deleteFiles();
		return desFolder;
	}
}
