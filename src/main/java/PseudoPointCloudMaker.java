/*
 * Builds point clouds from the .jpg images in a folder whose second underscore-separated name
 * field equals a target number. makeCloud selects those files together with their positions in the
 * directory listing, passes them to ImageProfiler for profiles, and then to getClouds. getClouds
 * places each image as a rectangle in 3D using the Y and Z values from translation.par.
 * getCloudPixel and getCloud then turn dark pixel blocks into points inside that rectangle. All
 * points go to cldFile inside the folder, either as nested text lists or as binary attributes
 * followed by positions.
 */
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

public class PseudoPointCloudMaker{
    public static void main(String[] args){
	// The arguments are, in order: folder, target, precision, downsampling, profile file name and
	// cloud file name.
	PseudoPointCloudMaker.makeCloud(args[0],Integer.parseInt(args[1]),Integer.parseInt(args[2]),Integer.parseInt(args[3]),args[4],args[5]);
	System.exit(0);
    }

    public static void makeCloud(String folder, int target, int precision, int downsampling, String prfFile, String cldFile){
	File imgdir = new File(folder);
	// A missing folder ends the run silently, with nothing written.
	if(!imgdir.exists()){
	    return;
	}
	String[] filelist = imgdir.list(new FilenameFilter(){
		public boolean accept(File dir, String name){
		    if(name.toLowerCase().endsWith(".jpg")){
			return true;
		    }
		    else{
			return false;
		    }
		}
	    });
	Arrays.sort(filelist);

	Vector _imgList = new Vector();
	Vector _imgIds = new Vector();
	for(int f=0; f<filelist.length; f++){
	    // For "a_12_b.jpg", the text after the first underscore is "12_b.jpg" and the number is
	    // "12". A name with fewer than two underscores, or with a non-numeric field, throws.
	    String fileInfo = filelist[f].substring(filelist[f].indexOf("_") + 1);
	    int number = Integer.parseInt(fileInfo.substring(0, fileInfo.indexOf("_")));
	    if(number==target){
		_imgList.addElement(filelist[f]);
		// The id is the file's index in this listing, and getClouds uses it to index Ycoords and
		// Zcoords.
		_imgIds.addElement(new Integer(f));
	    }
	}
 	String[] imgList = new String[_imgList.size()];
 	int[] imgIds = new int[_imgList.size()];
	for(int i=0; i<imgList.length; i++){
	    imgList[i] = (String)_imgList.elementAt(i);
	    imgIds[i] = ((Integer)_imgIds.elementAt(i)).intValue();
	}
	// Profiles and clouds use the same selection and ids, and the profiles are produced first.
	ImageProfiler.getCoronalProfiles(folder, imgList, imgIds, prfFile, precision, true, 1);
	getClouds(folder, imgList, imgIds, cldFile, downsampling, true);
    }

    // translation parameter should have been generated
    public static void getClouds(String folder, String[] imgList, int[] imgIds, String cldFile, int downsampling, boolean binOutput){
	String transPar = folder+"/translation.par";
	// Without translation.par, the method returns before any cloud is built or written.
	if(!(new File(transPar)).exists()){
	    System.out.println("Translation parameter required.");
	    return;
	}
	
	TranslationParameter tPar = new TranslationParameter(transPar);
	
	// Fixed pixel dimensions: the width sets an x span centred on 0, and the height sets each
	// image's extent in y.
	int imgWidth = 1430;
	int imgHeight = 858;
	
	float[] xrange = {-imgWidth*TranslationParameter.pixelSize/2.0f, imgWidth*TranslationParameter.pixelSize/2.0f};
	float[][] coord = new float[4][3];
	float[][][] clouds = new float[imgList.length][][];
	int bufferSize = 0;
	for(int i=0; i<imgList.length; i++){
	    for(int v=0; v<4; v++){
		// v/2 picks the left x for corners 0 and 1 and the right x for corners 2 and 3. v%2 adds
		// one image height for corners 1 and 3. So corners 0, 1, 2 and 3 are (left,Y), (left,Y+h),
		// (right,Y) and (right,Y+h), all at the image's Z.
		coord[v][0] = xrange[v/2];
		coord[v][1] = tPar.Ycoords[imgIds[i]] + (v%2)*imgHeight*TranslationParameter.pixelSize;
		coord[v][2] = tPar.Zcoords[imgIds[i]];
	    }
	    System.out.println("Processing image "+folder+"/"+imgList[i]);
	    clouds[i] = getCloud(folder+"/"+imgList[i], coord, downsampling);
	    // bufferSize counts points over all images and is used only in the binary header.
	    bufferSize += clouds[i].length;
	}
	// Up to six decimals with no trailing zeros, so 1.5f is written as "1.5".
	DecimalFormat formatter = new DecimalFormat("#####.######");
	try{
	    if(!binOutput){
		BufferedWriter out = new BufferedWriter(new FileWriter(folder+"/"+cldFile));
		System.out.println("Write to "+folder+"/"+cldFile);
		// The text form is {{attributes...},{positions...}}. Each point's attribute entry is
		// {index, size, size, plane, plane}, with indices starting at 1. Its position entry
		// {x,y,z} follows in the same order.
		out.write("{{");
		int point_index=1;
		for(int i=0; i<clouds.length; i++){
		    for(int j=0; j<clouds[i].length; j++){
			// point index
			out.write("{"+Integer.toString(point_index)+",");
			point_index++;
			// style, point size
			out.write(Integer.toString((int)(clouds[i][j][3]))+","+Integer.toString((int)(clouds[i][j][3]))+","+i+","+i+"}");
			// True for every point except the last point of the last image, so no trailing comma
			// is written.
			if(i<clouds.length-1||j<clouds[i].length-1){
			    out.write(",");
			}
		    }
		}
		out.write("},{");
		// write position
		for(int i=0; i<clouds.length; i++){
		    for(int j=0; j<clouds[i].length; j++){
			out.write("{"+formatter.format(clouds[i][j][0])+","+formatter.format(clouds[i][j][1])+","+formatter.format(clouds[i][j][2])+"}");
			if(i<clouds.length-1||j<clouds[i].length-1){
			    out.write(",");
			}
		    }
		}
		out.write("}}");
		out.close();
	    }
	    else{
		DataOutputStream out = new DataOutputStream(new FileOutputStream(folder+"/"+cldFile));
		// Binary layout: the point count twice, then an 11-byte record per point, then all
		// positions as three big-endian floats each. A record is style byte 1, an int index, the
		// size byte twice and the plane index as a short twice.
		out.writeInt(bufferSize);
		out.writeInt(bufferSize);
		// style, point size
		int point_index=1;
		for(int i=0; i<clouds.length; i++){
		    for(int j=0; j<clouds[i].length; j++){
			// STYLE RGB POINTINDEX POINTSIZE PLANEINDEX
			out.writeByte(1);
			out.writeInt(point_index);
			out.writeByte((int)(clouds[i][j][3]));
			out.writeByte((int)(clouds[i][j][3]));
			out.writeShort(i);
			out.writeShort(i);
			point_index++;
		    }
		}
		for(int i=0; i<clouds.length; i++){
		    for(int j=0; j<clouds[i].length; j++){
			out.writeFloat(clouds[i][j][0]);
			out.writeFloat(clouds[i][j][1]);
			out.writeFloat(clouds[i][j][2]);
		    }
		}
		out.close();
	    }
	    System.out.println("Writing finished.");
	}
	catch(IOException e){
	    System.err.println("Not able to write to file "+folder+"/"+cldFile);
	}
    }

    static float[][] getCloud(String imgPath, float[][] coord, int downSampling){
	int[] solution = new int[2];
	int[][] ptvec = getCloudPixel(imgPath, solution, downSampling);
	float[][] result = new float[ptvec.length][4];
	float[] vx = new float[3];
	float[] vy = new float[3];
	for(int d=0; d<3; d++){
	    // vx spans corner 1 to corner 3 across solution[0] pixels, and vy spans corner 0 to corner
	    // 1 across solution[1] pixels. Since those corners differ only in x and only in y, a pixel
	    // (px,py) lands at corner 0 + px*vx + py*vy.
	    vx[d] = (coord[3][d]-coord[1][d])/solution[0];
	    vy[d] = (coord[1][d]-coord[0][d])/solution[1];
	}
	for(int i=0; i<ptvec.length; i++){
	    for(int d=0; d<3; d++){
		result[i][d] = coord[0][d]+ptvec[i][0]*vx[d]+ptvec[i][1]*vy[d];
	    }
	    // The fourth slot carries the darkness level, 1 to 3, which the writer outputs as point
	    // size.
	    result[i][3] = ptvec[i][2];
	}
	return result;
    }

    static int[][] getCloudPixel(String imgFile, int[] solution, int featureVol){
	int threshold1 = 130;
	int threshold2 = 140;
	int threshold3 = 150;
	Vector ptvec = new Vector();
	int[] map = ImageTransformer.getPixels(imgFile, solution);
	// step is the side of a square sampling block. For 1430x858 pixels and featureVol 100, it is
	// (858-1)/100 = 8 with integer division.
	int step = (Math.min(solution[0],solution[1])-1)/featureVol;
	// The loops stop one step short of each edge, so every block lies inside the pixel map.
	for(int x=0; x<solution[0]-step; x+=step){
	    for(int y=0; y<solution[1]-step; y+=step){
		// get local color
		int color = 0;
		for(int xs=x; xs<x+step; xs++){
		    for(int ys=y; ys<y+step; ys++){
			// Only the low 8 bits of each packed pixel are summed.
			color += map[ys*solution[0]+xs]&0xFF;
		    }
		}
		// This gives the block average; for example, step 8 sums 64 pixels and divides by 64.
		color /= step*step;
		int[] newpoint = new int[3];
		newpoint[0] = x;
		newpoint[1] = y;
		// Darker blocks get larger sizes: an average of at most 130 gives 3, at most 140 gives 2
		// and at most 150 gives 1. Brighter blocks produce no point.
		if(color<=threshold1) newpoint[2] = 3;
		else if(color<=threshold2) newpoint[2] = 2;
		else if(color<=threshold3) newpoint[2] = 1;
		else continue;
		ptvec.addElement(newpoint);
	    }
	}
	int[][] result = new int[ptvec.size()][3];
	for(int i=0; i<result.length; i++){
	    result[i] = (int[])ptvec.elementAt(i);
	}
	System.out.println("ptvec size: "+ptvec.size());
	return result;
    }
 }
