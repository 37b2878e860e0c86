/*
 * Reads a sagittal image and records, for every pixel column, the center and half height of its
 * non-white region in micron units. It also converts between microns and image or display
 * coordinates. getBar gives a smoothed center and half height at any Z, and SagittalAlignFrame and
 * SagittalViewer use it to fit slices and to draw the curve.
 */
import java.awt.Color;

/** 
    The reader for sagittal section file.
*/
public class SagittalReader
{
    // Assume the sagittal file will be cropped
    float[] Zrange = {6, -9};
    /**
     * Columns map linearly onto Zrange and rows onto Yrange; column 0 is Z 6 and column wid is Z
     * -9.
     */
    float[] Yrange = {0.0f, 6.3f};

    int wid;   // Width of the image
    int hit;  // Height of the image

    /**
     * Number of columns averaged on each side in getBar, and also the margin that getBar keeps
     * from the image edges.
     */
    int halfwidth = 4;

    // Center and half height of the non-white region for each pixel column
    float[][] bars = null;   

    /** 
        Constructor for sagittal image file reader
        Find the white space around the image
        And converted the pixel to micron
    */
    public SagittalReader(String sagFile) 
    {
        int[] imgSize = new int[2];

        // Get the pixel data of the sagittal image; width and height are stored in imgSize
        int[] data = ImageAligner.getPixels(sagFile, imgSize);

        wid = imgSize[0]; 
        hit = imgSize[1];

        System.out.println("Width: " + wid + " Height: " + hit);
        bars = new float[imgSize[0]][2];

        // An all-white column leaves minPos at hit and maxPos at -1, which gives a negative half
        // height for that column.
        for(int i = 0; i < imgSize[0]; i++) {
            int minPos = imgSize[1], maxPos = -1;
            for(int y = 0; y < imgSize[1]; y++) {
                int index = y * imgSize[0] + i;
                if( !new Color( data[index] ).equals( Color.white ) ){
                    if(minPos > y) minPos = y;  // minPos store the Top coordinate of the brain surface in the image
                    if(maxPos < y) maxPos = y;
                }
            }

            float minValue = getYMicron(minPos);  
            float maxValue = getYMicron(maxPos);
            bars[i][0] = (minValue + maxValue) / 2;  // Center between the top and bottom
            bars[i][1] = (maxValue - minValue) / 2;  // Half the distance between the top and bottom
        }
    }

    // Get the center / width of the segline region given a micron Z value
    // Used in SagittalViewer.java to plot the green brain curve
    public float[] getBar(float zMicron) {
        float z = getZ(zMicron);  // Convert micron to a fractional column index
		
        int lb = (int)Math.floor(z);  // The two closest index
        int ub = (int)Math.ceil(z);

        // Clamping keeps lb - k at 1 or more and ub + k at wid - 1 or less for every k below
        // halfwidth.
        if(lb < halfwidth) lb = halfwidth;
        else if(lb > wid - halfwidth) lb = wid - halfwidth; // Can not exceed the image boundary
        if(ub < halfwidth) ub = halfwidth;
        else if(ub > wid - halfwidth) ub = wid - halfwidth;

        float[] retValue = new float[2];

        // Store the averaged postion and width of green in retValue
        for(int k = 0; k < halfwidth; k++) {
            // Example: z = 10.3 gives lb 10 and ub 11, so columns 7 to 14 are summed and the sums
            // divided by 8.
            retValue[0] += bars[lb-k][0];
            retValue[0] += bars[ub+k][0];
            retValue[1] += bars[lb-k][1];
            retValue[1] += bars[ub+k][1];
        }

        retValue[0] /= 2 * halfwidth;
        retValue[1] /= 2 * halfwidth;
        return retValue;    
    }

    // Converts image coordinate to micron
    private float getZMicron(int x) 
    {
        return x * (Zrange[1] - Zrange[0])/ wid + Zrange[0] ;
    }

    private float getYMicron(int y) 
    {
        return y * (Yrange[1] - Yrange[0])/ hit + Yrange[0] ;
    }

    private float getZ(float zMicron) 
    {
        // Example: with wid 600, zMicron 0 gives (0 - 6) * 600 / (-15) = 240.
        return (zMicron - Zrange[0]) * wid / (Zrange[1] - Zrange[0]);
    }

    private float getY(float yMicron) 
    {
        return (yMicron - Yrange[0]) * hit / (Yrange[1] - Yrange[0]);
    }

    // Converts micron to pixel for a given display size
    public float getZ(float zMicron,int wid) 
    {
        // The same mapping scaled to a given display width, so the viewer can draw at any window
        // size.
        return (zMicron - Zrange[0]) * wid / (Zrange[1] - Zrange[0]);
    }

    public float getY(float yMicron,int hit) 
    {
        return (yMicron - Yrange[0]) * hit / (Yrange[1] - Yrange[0]);
    }
}
