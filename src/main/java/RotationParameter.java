/*
 * Reads per-image axis data from a text file with one number per line. The file holds a count,
 * then two shared 3-float vectors, then one 3-float point per image. Each image's row 0 holds its
 * adjusted point, and rows 1 and 2 hold the two adjusted shared vectors. getAxes copies one
 * image's 3x3 block into a caller matrix.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// rotation axes for each image
class RotationParameter{
    int numImages;
    float[][][] axes;
    
    public RotationParameter(String filePath){
	try (BufferedReader in = new BufferedReader(new FileReader(filePath))) {
	    numImages = Integer.parseInt(in.readLine());
	    axes = new float[numImages][3][3];
	    
	    float[][] axeNormal = new float[2][3];
	    for(int i=0; i<2; i++){
	    	for(int j=0; j<3; j++){
	    		axeNormal[i][j] = Float.valueOf(in.readLine()).floatValue();
	    	}
	    }
	    // The shared vectors are adjusted once, before any image row refers to them.
	    fixVector(axeNormal[0]);
	    fixVector(axeNormal[1]);
	    
	    for(int i=0; i<numImages; i++){
	    	for(int j=0; j<3; j++){
	    		axes[i][0][j] = Float.valueOf(in.readLine()).floatValue();
	    	}
	    	// Rows 1 and 2 of every image are the same two array objects, so a change through one
	    	// image's row shows in all images.
	    	axes[i][1] = axeNormal[0];
	    	axes[i][2] = axeNormal[1];
	    	fixPoint(axes[i][0]);
	    }
	}
	catch (IOException e){}
    }
    
    public void fixPoint(float[] p){
    	// x is negated and y is subtracted from a fixed offset, while z is kept.
    	p[0] = -p[0];
    	p[1] = 5.82292f-p[1];
    }

    public void fixVector(float[] p){
    	p[0] = -p[0];
    	// Vectors only have x and y negated, with no offset, as befits directions.
    	p[1] = -p[1];
    }    
    public void getAxes(int index, float[][] matrix){
    	for(int i=0; i<3; i++){
    		for(int j=0; j<3; j++){
    			matrix[i][j] = axes[index][i][j];
    		}
    	}
    }
}
