/*
 * Gathers a destination folder, a colour channel and a target width and height through
 * EqualizeDialog and checks them. It then writes source and destination name lists and runs an
 * external equalize program with those settings. The method returns the destination folder on
 * success and null after a cancel or any failed check, showing a message for bad numbers or
 * folders. Both list files are removed after the run.
 */
import java.awt.Frame;

public class Equalize {

    static String srcname = "srcnames.txt";
    static String desname = "desnames.txt";

    private static void deleteFiles(){
	FileTools.deleteFile(srcname);
	FileTools.deleteFile(desname);
    }

    // create a new dialog to get equalization parameters from
    public static String equalize(String srcFolder, String srcDirs[], 
				  StatusLabel status, Frame parent) {
	
	String destFolder = null;
	int xSize=0, ySize=0, color=0 ;
	
	String params[] =new String[4];

	new EqualizeDialog(parent, srcFolder, params).init();
	if(params[0] == null || params[1] == null || 
	   params[2] == null || params[3] == null)
	    return null;
	else {
	    destFolder = params[0];
	    
	    // Red, the remaining choice, leaves color at 0; Green maps to 1 and Blue to 2.
	    if(params[1].equalsIgnoreCase("Green"))
		color=1;
	    else
		if(params[1].equalsIgnoreCase("Blue"))
		    color=2;

	    try {
		xSize = Integer.parseInt(params[2]);
		ySize = Integer.parseInt(params[3]);
	    } catch (NumberFormatException e) {
		MessageDialog.ShowMessage(parent,
			     "Please input a valid image dimension.", true, false);
		return null;
	    }
	    
	    // Zero and negative sizes parse without error, so they are rejected here.
	    if(xSize <= 0 || ySize <= 0) {
		MessageDialog.ShowMessage(parent,
			     "Please input a valid image dimension.", true, false);
		return null;
	    }
		
	    // check if src and des are valid
	    if(!FileTools.checkFolder(srcFolder, false) || 
	       !FileTools.checkFolder(destFolder, true)) {
		MessageDialog.ShowMessage(parent,
			     "Please input a valid folder.", true, false);
		return null;
	    }
	    
	    // Both lists come from the same srcDirs, the first rooted at srcFolder and the second at
	    // destFolder. Only the first call's file count is kept and passed to runCommand.
	    int numfiles = FileTools.makeFilenames(srcFolder, srcDirs, 
						   srcFolder, srcname);
	    FileTools.makeFilenames(srcFolder, srcDirs, 
				    destFolder, desname);
	    
	    // setup & execute the program			
	    String cmd = "equalize.exe "+
		"\"" + srcname + "\"" + " " +
		"\"" + desname + "\"" + " " +
		Integer.toString(xSize) + " " +
		Integer.toString(ySize) + " " +
		Integer.toString(color);
	    CProgram.runCommand(cmd, status, numfiles,
				"Equalizing images");
	    
	    deleteFiles();
	    return destFolder;
	}
    }
}
