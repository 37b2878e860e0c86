/*
 * Asks the user for a destination folder, a cutting direction and a cut count through
 * CrosscutDialog. It then writes list files of source and output image names and runs an external
 * crosscut program over them. The two list files have fixed relative names and are deleted after
 * the run. The method returns null when the dialog is cancelled or input fails validation, and the
 * destination folder otherwise.
 */
import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class Crosscut {

    static String srcname = "srcnames.txt";
    static String desname = "desnames.txt";

    private static void deleteFiles(){
	FileTools.deleteFile(srcname);
	FileTools.deleteFile(desname);
    }
  
    // create a new dialog to get crosscut parameters from
    public static String viewCrosscut(String srcFolder, String srcDirs[], 
				      StatusLabel status, Frame parent) {
	
	String destFolder = null;
	int crossDir=0, numcuts=0;
	
	String params[] =new String[3];

	// The modal dialog blocks until it closes and fills params; cancelling leaves all three
	// entries null.
	new CrosscutDialog(parent, srcFolder, params).init();
	if(params[0] == null || params[1] == null || params[2] == null)
	    return null;
	else {
	    destFolder = params[0];

	     // Any direction other than Horizontal, that is Sagittal, keeps crossDir at 0.
	     if(params[1].equalsIgnoreCase("Horizontal"))
		crossDir=1;
	    
	    try {
		numcuts = Integer.parseInt(params[2]);
	    } catch (NumberFormatException e) {
		new MessageDialog(
				  parent, "Please input a valid number of cuts", true, false, null).init();
		return null;
	    }

	    // check if src and des are valid
	    if(!FileTools.checkFolder(srcFolder, false) || 
	       !FileTools.checkFolder(destFolder, true)) {
		new MessageDialog(
				  parent, "Please input a valid folder.", true, false, null).init();
		return null;
	    }
	    
	    int numfiles = FileTools.makeFilenames(srcFolder, srcDirs, 
						   srcFolder, srcname);
	    
	    //write crosscut destination images filenames to desfile
	    try{
		BufferedWriter output = new BufferedWriter(
							   new FileWriter(desname));
		// Each output name carries a three-digit zero-padded index, made by taking 1000+i and
		// dropping its first digit; for example, cut 7 becomes Sagittal007.jpg.
		for(int i=0;i<numcuts;i++)
		    if(crossDir==0)
			output.write(destFolder+"/Sagittal"+
				     Integer.toString(1000+i).substring(1, 4)+
				     ".jpg\n");
		    else
			output.write(destFolder+"/Horizontal"+
				     Integer.toString(1000+i).substring(1, 4)+
				     ".jpg\n");
		output.close();  
	    } catch (IOException e){}
	    
	    // setup & execute the program			
	    String cmd = "crosscut.exe "+
		"\"" + srcname + "\"" + " " +
		"\"" + desname + "\"" + " " +
		"0 ";
	    // The direction flag, 0 or 1, is appended after the fixed 0 argument.
	    if(crossDir ==1) 
		cmd+=" 1 ";
	    else
		cmd+=" 0 ";
	    // The source file count returned by makeFilenames is passed to runCommand together with
	    // the status label.
	    CProgram.runCommand(cmd, status, numfiles, "Cross-cutting images");
	    
	    deleteFiles();
	    return destFolder;
	}
    }
}
