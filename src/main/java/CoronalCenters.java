/*
 * Reads every qualifying image in a folder, finds the mean row of its non-white pixels, and turns
 * that row and the number in the file name into a coordinate triple. All triples are written as
 * one brace-nested list to a text file. main runs the steps in order: list the names, compute each
 * center into its own row of the centers array, then write.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

// CoronalCenters computes and writes out the origin positions of
// all coronal (paxino) images.

public class CoronalCenters {

    /**
     * Fixed pixel reference and per-pixel scale used to convert the mean row into the second
     * coordinate.
     */
    static int xCenterPixel = 827;
    static int yCenterPixel = 1122;

    static float xPixelRes = 6.03f;
    static float yPixelRes = 6.06f;

    /**
     * The third coordinate starts at zPaxinoStart and moves by zPaxinoUnit per file number; for
     * example, ana012.jpg gives 4280 + (-10)*12 = 4160.
     */
    static int zPaxinoStart = 4280;
    static int zPaxinoUnit = -10;

    static String outputFile = "corcenters.txt";


    public static void main(String args[]) {

	if(args.length != 1) {
	    System.out.println("Usage: java CoronalCenters <paxino_image_folder>" );
	    System.exit(0);
	}

	String filenames[] = getFileNames(args[0]);
	int centers[][] = new int[filenames.length][3];
	for(int i=0; i<filenames.length; i++) {
	    getCenter(args[0]+"/"+filenames[i], centers[i]);
	}
	writeCenters(centers);
    }


    // getFileNames-- get all paxino filenames in the specified folder
    static String[] getFileNames(String folder) {

	String names[] = new File(folder).list(
	    new FilenameFilter() {
		public boolean accept(File dir, String name) {
		    String tname = name.toLowerCase();
		    // Accepts names such as ana012.jpg in any letter case; the characters between the
		    // prefix and the extension must parse as a non-negative integer.
		    try {
		    if(tname.endsWith(".jpg") && 
		       tname.startsWith("ana") &&
		       Integer.parseInt(tname.substring(3, tname.indexOf(".jpg")))>=0)
			return true;
		    else
			return false;
		    } catch (NumberFormatException e) {
			return false;
		    }
		}
	    }
	    );
	Arrays.sort(names);
	return names;
    }


    // compute the center of an image
    static void getCenter(String file, int center[]) {
	
	System.out.print("Processing image "+file+" ...");

	int dim[] = { 0, 0 };
	int ipixels[] = ImageTransformer.getPixels(file, dim);

	int x, y;

	// compute the mean row of all non-white pixels
	int tempCenter;
	long toty = 0;
	int tcounter = 0;
	for(y=0; y<dim[1]; y++) 
	    for(x=0; x<dim[0]; x++) 
		if((ipixels[y*dim[0]+x] & 0x00ffffff) != 0x00ffffff) {
		    tcounter++;
		    toty += y;
		}
	// Integer division truncates the mean row toward zero.
	tempCenter = (int)(toty/tcounter);

	String dname = new File(file).getName();
	int coroffset = Integer.parseInt(dname.substring(3, dname.toLowerCase().indexOf(".jpg")));

	center[0] = 0;
	// The second coordinate grows as the mean row lies further above yCenterPixel; for example, a
	// mean row of 1022 gives (1122-1022)*6.06 = 606 after truncation. The first coordinate is
	// always 0.
	center[1] = (int)((yCenterPixel-tempCenter)*yPixelRes);
	center[2] = zPaxinoStart + zPaxinoUnit*coroffset;

	System.out.println(" center at "+center[0]+" "+center[1]+" "+center[2]);
    }



    // write center info into a file
    static void writeCenters(int centers[][]) {

	try {
	    BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));
	    // Output takes the form {{0,606,4160},{0,...}}, with commas only between entries.
	    bw.write("{");

	    for(int i=0; i<centers.length; i++) {
		bw.write("{"+Integer.toString(centers[i][0])+","+
			 Integer.toString(centers[i][1])+","+
			 Integer.toString(centers[i][2])+"}");
		if(i < centers.length-1) bw.write(",");
	    }


	    bw.write("}");
	    bw.close();
	} catch (IOException e) {
	    System.err.println("Write error.");
	}
    }
}
