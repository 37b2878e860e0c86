/*
 * Holds the settings for component segmentation: a threshold, a color channel, a cluster size,
 * start pixels, a mask of selected components and an optional symmetric line. The values load from
 * and save to a plain text file with one value per line. The read constructor and write use the
 * same order, so a written file reads back into the same values.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** 
    Parameters for the adaptive segmentation component labeling
    algorithm.
*/

public class SegmentationParameter
{
    // --------------------------------------------------------
    //  Default values
    // --------------------------------------------------------
    // Threshold to determine whether the pixel belongs to the vessel
    public int threshold = 250;   
    // The key component color: red, green, blue, grayscale
    public int pixtype = 0;   
    
    // Initial size of the components
    public int clustersize = 1000;  
    // Start pixels for every clusters
    public int[][] start = {{1,1}};

    // --------------------------------------------------------
    // Component info
    // --------------------------------------------------------
    // Number of components, shared by all instances
    public static int numComponents = 1000;
    /**
     * Length is numComponents; 1 marks a selected component, and write counts only entries equal
     * to 1.
     */
    public int[] componentMask;

    // --------------------------------------------------------
    // Symmetric Line 
    // -------------------------------------------------------
    public int[] symline = null;

    SegmentationParameter()
    {
	// The default constructor selects every component.
	componentMask = new int[numComponents];
	for(int i = 0; i < numComponents; i++) 
            componentMask[i] = 1;
    }

    SegmentationParameter(String segFile)
    {
	// Starts from the defaults, every component selected, which a file that cannot be read keeps.
	this();
	try (BufferedReader reader = new BufferedReader( new FileReader(segFile) )) {

            // File order: threshold, pixtype, clustersize, start count, then an x and y line per
            // start, then the selected count and ids. A non-numeric line throws
            // NumberFormatException out of the constructor, because only IOException is caught.
            threshold = Integer.parseInt( reader.readLine() );
            pixtype = Integer.parseInt( reader.readLine() );
            clustersize = Integer.parseInt( reader.readLine() );
	
            int numStart = Integer.parseInt( reader.readLine() );
            start = new int[numStart][2];
            for(int i = 0; i < numStart; i++) {
                start[i][0] = Integer.parseInt( reader.readLine() );
                start[i][1] = Integer.parseInt( reader.readLine() );
            }

            // A new int array is all zero, so only the ids listed in the file end up selected
            // here.
            componentMask = new int[numComponents];
            int numSelect = Integer.parseInt( reader.readLine() );
            for(int i = 0; i < numSelect; i++) {
                int id = Integer.parseInt( reader.readLine() );
                // Each id must be in 0..numComponents-1, or the array index throws.
                componentMask[id] = 1;
            }

	    // An optional "Symmetric line" marker, matched ignoring case, is followed by two integers;
	    // without it symline stays null.
	    String line = reader.readLine();
	    if( line != null && line.equalsIgnoreCase("Symmetric line") ){
		symline = new int[2];
		symline[0] = Integer.parseInt( reader.readLine() );
		symline[1] = Integer.parseInt( reader.readLine() );
	    }            
	} 
	catch (IOException e){
            // On a read error, fields read so far keep their new values and the rest keep their
            // defaults.
            System.err.println("Not able to read from file " + segFile);
        }		
    }
	
    public void write(String segFile)  {
	try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(segFile));
            writer.write(Integer.toString(threshold) + "\n");
            writer.write(Integer.toString(pixtype) + "\n");
            writer.write(Integer.toString(clustersize) + "\n");
            
            writer.write(Integer.toString(start.length) + "\n");
            for(int i = 0; i < start.length; i++) {
                writer.write(Integer.toString(start[i][0]) + "\n");
                writer.write(Integer.toString(start[i][1]) + "\n");                
            }

            // The count is written before the ids, because the reader needs it to know how many id
            // lines follow.
            int numSelect = 0;
            for(int i = 0; i < numComponents; i++) {
                if(componentMask[i] == 1) numSelect ++;
            }
            writer.write(Integer.toString(numSelect) + "\n");
            for(int i = 0; i < numComponents; i++) {
                if(componentMask[i] == 1) {
                    writer.write(Integer.toString(i) + "\n");
                }
            }
	    // The marker is written only when symline is set, which matches the optional read.
	    if(symline != null) {
		writer.write("Symmetric line" + "\n");
		writer.write(Integer.toString(symline[0]) + "\n");
		writer.write(Integer.toString(symline[1]) + "\n");
	    }           
	    writer.close();
	} 
	catch(IOException e) {
            System.err.println("Not able to write to file " + segFile);
        }
    }

    public String getPixelTypeString() {
        switch(pixtype){
        case 0: return "Red";
        case 1: return "Green";
        case 2: return "Blue";
        case 3: return "Grayscale";
        }
        // Any pixtype outside 0 to 3 gives null.
        return null;
    }

    public String getSymlineString() {
        // A null symline reports "Automatic" and a set one reports "Manual".
        if(symline == null) {
            return "Automatic";
        }
        else{
            return "Manual";
        }
    }
}
