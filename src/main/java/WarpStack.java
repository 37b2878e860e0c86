/*
 * Collects warp parameters through a modal WarpStackDialog, checks them and runs the external
 * warp.exe to compute warps between consecutive images of a folder. The source and destination
 * file lists are written to two list files, passed on the command line and deleted after the run.
 */
import java.awt.Frame;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class WarpStack {
    /**
     * Plain relative names for the list files handed to warp.exe.
     */
    static String srcname = "srcnames.txt";
    static String deswrpname = "deswrpnames.txt";
    
    private static void deleteFiles() {
        FileTools.deleteFile(srcname);
        FileTools.deleteFile(deswrpname);
    }
    
    public static void warp(String parent, String[] filenames,
                            StatusLabel statuslabel, Frame owner)
    {
        // The dialog fills this in order: destination folder, flexibility x and y, smoothness x
        // and y, variability x and y, neighbor count.
        String[] params = new String[8];
        
        WarpStackDialog d = new WarpStackDialog(owner, parent, params);
        // Returns only after the dialog is closed, because it is modal.
        d.init();
        
        // The modal dialog has returned; a cancelled dialog leaves params empty
        for (int i=0;i<8;i++) if (params[i] == null) return;
        String desfolder = params[0];
        float flexx, flexy;
        // The flexibility fields are typed text; a non-numeric one stops the run with the same
        // message as a negative one.
        try {
            flexx = Float.valueOf(params[1]).floatValue();
            flexy = Float.valueOf(params[2]).floatValue();
        } catch (NumberFormatException e) {
            MessageDialog.ShowMessage(owner,
            "Please input non-negative values.",
            true, false);
            return;
        }
        float smox = Float.valueOf(params[3]).floatValue();
        float smoy = Float.valueOf(params[4]).floatValue();
        float varx = Float.valueOf(params[5]).floatValue();
        float vary = Float.valueOf(params[6]).floatValue();
        int neighbor = Integer.parseInt(params[7]);
        
        // Negative values stop the run with a message; zero is allowed.
        if (flexx < 0.0f || flexy < 0.0f || smox < 0.0f || smoy < 0.0f ||
        varx < 0.0f || vary < 0.0f || neighbor <0) {
            MessageDialog.ShowMessage(owner,
            "Please input non-negative values.",
            true, false);
            return;
        }
                            
        if (!FileTools.checkFolder(parent, false) ||
        !FileTools.checkFolder(desfolder, true)) {
            MessageDialog.ShowMessage(owner,
            "Please input a valid folder.",
            true, false);
            return;
        }
        
        /* Compute the number of files in folder */
        int filenum = FileTools.makeFilenames(parent, filenames, parent, srcname);
        
        /* Generate a list of destination files */
        FileTools.makeFilenames(parent, filenames, desfolder, "dat", deswrpname);
        
        // Writes values in plain decimal form with at most seven fraction digits, never in the
        // exponent form Float.toString gives for 0.00001.
        NumberFormat format = new DecimalFormat("#.#######");
        
        // The source list appears twice, then the destination list and the seven numeric
        // parameters in dialog order.
        String cmd = "warp.exe 2 "+"\""+srcname+"\" \""+srcname+"\" \""+deswrpname +"\" " + format.format(flexx)+ " "+format.format(flexy)+" "+
        format.format(smox) + " "+format.format(smoy) + " "+
        format.format(varx) + " "+format.format(vary) + " "+ Integer.toString(neighbor);
        
        System.out.println(cmd);
        // Progress counts filenum-1 steps, one per consecutive pair, so 10 files give 9 warps.
        CProgram.runCommand(cmd, statuslabel, filenum-1, "Computing pairwise warps...");
        
        // The list files are removed once runCommand returns.
        deleteFiles();
    }
}
