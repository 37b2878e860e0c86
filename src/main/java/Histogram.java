/*
 * Static helpers that write the image file names under a folder into temporary list files and run
 * external executables over them. viewHistogram reads back a histogram and shows it in an
 * AnalyzeFrame. normalizeHistogram asks for a destination folder and median, then writes
 * normalised images there. Both delete the temporary files afterwards.
 */
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class Histogram {
  /**
   * Working files in the current directory, shared by both methods and removed by deleteFiles.
   */
  static String srcname = "srcnames.txt";
  static String desname = "desnames.txt";
  static String outputname = "histogram.txt";

  private static void deleteFiles(){
    FileTools.deleteFile(srcname);
    FileTools.deleteFile(desname);
    FileTools.deleteFile(outputname);
  }

  public static void viewHistogram(String srcfolder, String[] subfolders,
				   StatusLabel label, Frame frame){
    if(!FileTools.checkFolder(srcfolder, false)) return;

    int num = FileTools.makeFilenames(srcfolder, subfolders,
				      srcfolder, srcname);
    CProgram.runCommand("getImageStatistics.exe \"" + srcname + "\" "
			+ "\"" + outputname + "\"", label, num,
			"Analyzing images");

    int[] hist = null;
    int bins;

    try (BufferedReader reader =
	new BufferedReader(new FileReader(outputname))) {
      // Expected format: the first line holds the bin count, and each following line's first token
      // is that bin's count.
      String item = reader.readLine();
      bins = Integer.parseInt(item);

      hist = new int[bins];
      int i;
      for(i = 0; i < bins; i++) {
	item = reader.readLine();
	StringTokenizer st = new StringTokenizer(item);
	item = st.nextToken();
	hist[i] = Integer.parseInt(item);
      }
    } catch(IOException | RuntimeException e) {
      // a missing, short or malformed statistics file shows no plot
      deleteFiles();
      MessageDialog.ShowMessage(frame, "Could not read the image statistics.", true, false);
      return;
    }

    AnalyzeFrame af = new AnalyzeFrame(hist);
    af.init();
    deleteFiles();
  }

  public static String normalizeHistogram(String srcfolder, String[] subfolders,
					  StatusLabel label, Frame frame){
    String desfolder = null;
    String drecord = null;
    int median = 0;

    String[] input = new String[2];
    // The dialog fills input[0] with the folder and input[1] with the median text; if either is
    // null, the method returns null.
    NormalizeDialog nd = new NormalizeDialog(frame, srcfolder, input);
    nd.init();

    desfolder = input[0];
    drecord = input[1];


    if(desfolder == null || drecord == null) return null;

    try {
      median = Integer.parseInt(drecord);
    } catch(NumberFormatException e) {
      MessageDialog md = new MessageDialog(frame, "Please input a valid median.",
					   true, false, null);
      md.init();
      return null;
    }
    
    if(FileTools.checkFolder(srcfolder, false)
       && FileTools.checkFolder(desfolder, true)) {
      // Both lists come from the same source folder and subfolders, differing only in base folder
      // and list file; num drives the progress label.
      int num = FileTools.makeFilenames(srcfolder, subfolders,
					srcfolder, srcname);
      FileTools.makeFilenames(srcfolder, subfolders,
			      desfolder, desname);
      
      CProgram.runCommand("histogram.exe \"" + srcname + "\" "
			  + "\"" + desname + "\"" + " " + median, label, num,
			  "Normalizing images");
      deleteFiles();
      return desfolder;
    } else {
      MessageDialog md = new MessageDialog(frame, "Please input a valid folder.",
					   true, false, null);
      md.init();
      return null;
    }
  }
}
