/*
 * Batch-moves image files: it collects images recursively under a folder, optionally shrinks them
 * by an integer factor, renames them from the well position encoded in their names, and then
 * writes them locally as JPEG or uploads them. transfer uploads the original bytes unchanged.
 * transform and transformAndTransfer first check the folders, compute the output names with
 * getOutputNames, and then hand both arrays, index for index, to processImages or
 * processAndTransferImages. Uploads go through GeneClient.putFile to the host below, and progress
 * goes to infoFrame when it is not null.
 */
import com.sun.image.codec.jpeg.JPEGCodec;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.imageio.ImageIO;

public class ImageTransfer{
 
  /**
   * Server address used by every upload in this class; the system property imagetransfer.host
   * points it elsewhere, such as at this machine.
   */
  public static String hostname=System.getProperty("imagetransfer.host","203.0.113.56");

  /* 
   * Transfers all images from a local directory to the server.
   * Scans recursively in the local directory for the images.
   */
  public static boolean transfer(String srcdir, String destdir, ImageTransferFrame infoFrame){
    String[] imagenames=getFileNames(srcdir,true);
    // An image that cannot be read or sent is counted as failed and the rest are still sent; the
    // result tells whether every image reached the server.
    boolean sent=true;

    for (int i=0; i<imagenames.length; i++){
      if (infoFrame!=null)
        infoFrame.updateImageCount(i+1, imagenames.length);
      try{
        File file = new File(imagenames[i]);
        FileInputStream inputfile = new FileInputStream(imagenames[i]);
        byte[] filebuf = new byte[(int)file.length()];
        inputfile.read(filebuf);
        inputfile.close();
	// The remote name is destdir plus the bare file name, so destdir must end with a separator,
	// and same-named files from different subfolders get the same remote name.
	if (!GeneClient.putFile(hostname,
		               destdir+file.getName(),
		               filebuf))
	  sent=false;
      } catch (IOException e){
	sent=false;
      }
    }
    return sent;
  }

  /*
   * Reads all images from a directory on the local computer,
   * transform them, then sends the transformed images to the 
   * server.
   */
  public static boolean transformAndTransfer(String srcdir, String destdir, int size, int format, int wells_per_letter, int wells_per_number, int max_replic, ImageTransferFrame infoFrame){
    File dir = new File(srcdir);
    // Only the local source is checked, because the destination is on the server; a missing source
    // ends the JVM.
    if (!dir.exists() || !dir.isDirectory()){
      System.out.println("Folder does not exist.");
      System.exit(1);
    }
    String[] imagenames=getFileNames(srcdir,true);
    String[] outputnames=getOutputNames(destdir,imagenames,wells_per_letter,wells_per_number,max_replic,format);  
    return processAndTransferImages(imagenames,outputnames,size,format,infoFrame);
  }


  /*
   * Reads all images from a directory on the local computer,
   * transform them, then saves the transformed images on the 
   * local computer.
   */
  public static void transform(String srcdir, String destdir, int size, int format, int wells_per_letter, int wells_per_number, int max_replic, ImageTransferFrame infoFrame){
    File dsrc = new File(srcdir);
    File ddest= new File(destdir);
    // Both folders must already exist as local directories, otherwise the JVM exits.
    if (!dsrc.exists() || !ddest.exists() 
        || !dsrc.isDirectory() || !ddest.isDirectory() ){
      System.out.println("Folder(s) do not exist.");
      System.exit(1);
    }
    String[] imagenames=getFileNames(srcdir,true);
    String[] outputnames=getOutputNames(destdir,imagenames,wells_per_letter,wells_per_number,max_replic,format);  
    processImages(imagenames,outputnames,size,format,infoFrame);
  }

  /*
   * Reads all the images specified by the imagename array, resample
   * them, and then save them to a new file.
   */
  
  /* Batch processes images on local filesystem. */
  public static void processImages(String[] imagename, String[] outputname, int size, int format, ImageTransferFrame infoFrame){
    Image image;
    BufferedImage bimg;
    for (int i=0; i<imagename.length; i++){
      if (infoFrame!=null)
        infoFrame.updateImageCount(i+1, imagename.length);
      // Format 0 selects the JPEG path through an RGB BufferedImage; any other value takes the
      // Image path.
      if (format==0){
        bimg = getBImage(imagename[i], size);
	writeImageJPEG(bimg,outputname[i]);
      } else{
        image = getImage(imagename[i], size);
	writeImagePNG(image,outputname[i]);
      }
    }
  }

  /* Batch processes local images, then save it onto the server */
  public static boolean processAndTransferImages(String[] imagename, String[] outputname, int size, int format, ImageTransferFrame infoFrame){
    Image image;
    BufferedImage bimg;
    
    // One scratch file in the working directory is deleted, written anew for each image and then
    // read back whole for upload; an image that fails is counted and the rest are still sent.
    String tempname="temp.dat";
    boolean sent=true;
    for (int i=0; i<imagename.length; i++){
      if (infoFrame!=null)
        infoFrame.updateImageCount(i+1, imagename.length);
      try{
        new File(tempname).delete();
        if (format==0){
          bimg = getBImage(imagename[i], size);
	  writeImageJPEG(bimg,tempname);
        } else{
          image = getImage(imagename[i], size);
	  writeImagePNG(image,tempname);
        }
        File file = new File(tempname);
        FileInputStream inputfile = new FileInputStream(tempname);
        byte[] filebuf = new byte[(int)file.length()];
        inputfile.read(filebuf);
        inputfile.close();
	if (!GeneClient.putFile(hostname,
		           outputname[i],
		           filebuf))
	  sent=false;
      } catch (IOException e){
	sent=false;
      }
    }
    return sent;
  }

  public static void writeImageJPEG(BufferedImage bimg, String outputname){
    try{
      System.out.println(outputname);
      if (bimg==null) throw new IOException("no image");
      FileOutputStream out = new FileOutputStream(outputname);
      JPEGCodec.createJPEGEncoder(out).encode(bimg);
      out.close();
    } catch (IOException e){
      System.out.println("Can not create image");
    }

  }

  public static void writeImagePNG(Image image, String outputname){
    try{
      System.out.println(outputname);
      if (image==null) throw new IOException("no image");
      // The grabber waits for the scaled image and reports its size.
      PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
      pg.grabPixels();
      int wid=pg.getWidth();
      int hit=pg.getHeight();
      BufferedImage bimg = new BufferedImage(wid,hit,BufferedImage.TYPE_INT_RGB);
      bimg.setRGB(0, 0, wid, hit, (int[])pg.getPixels(), 0, wid);
      ImageIO.write(bimg, "png", new File(outputname));
    } catch (IOException e){
      System.out.println("Can not create image");
    } catch (InterruptedException e){
      System.out.println("Interrupted.");
    }
  }

  /* Loads an image and scales it down by the given factor. */
  public static Image getImage(String filename, int size){
    // getImage: MediaTracker blocks until loading finishes so width and height are known; sizes
    // use integer division, e.g. 1000x800 with size 4 gives 250x200; returns null if interrupted.
    int scaleMethod=Image.SCALE_SMOOTH;
    Frame f = new Frame();
    Image img=f.getToolkit().createImage(filename);     
    MediaTracker mt = new MediaTracker(f);   // Ensure image is completely loaded into memory.
    mt.addImage(img, 0);            
    try{
      mt.waitForID(0);
    }catch(InterruptedException e){
      System.out.println("Interrupted.");
      return null;
    }
    // An image the toolkit could not load has width -1, and one smaller than the factor scales to
    // 0; neither has a size to scale to.
    if (img.getWidth(f)/size<=0 || img.getHeight(f)/size<=0)
      return null;
    Image scaleimage 
           = img.getScaledInstance(img.getWidth(f)/size,img.getHeight(f)/size,scaleMethod);
    System.out.println("Scaled image created.");
    System.out.flush();
    return scaleimage;
  }

  /* Loads an image, scales it down by the given factor and returns it as an RGB BufferedImage. */
  public static BufferedImage getBImage(String filename, int size){
    int scaleMethod=Image.SCALE_SMOOTH;
    Frame f = new Frame();
    Image img=f.getToolkit().createImage(filename);     
                                    // Ensure image is completely loaded into memory.
    MediaTracker mt = new MediaTracker(f);   
    mt.addImage(img, 0);            
    try{
      mt.waitForID(0);
    }catch(InterruptedException e){
      System.out.println("Interrupted.");
      return null;
    }

    int wid=img.getWidth(f)/size;
    int hit=img.getHeight(f)/size;
    // As in getImage, an image with no size to scale to gives null.
    if (wid<=0 || hit<=0)
      return null;
    Image scaleimage 
           = img.getScaledInstance(wid,hit,scaleMethod);
    // The scaled image is read into an int array and copied into a TYPE_INT_RGB image, which has
    // no alpha channel.
    int pixels[] = new int[wid*hit];
    PixelGrabber pg = new PixelGrabber (scaleimage, 0, 0, wid, hit, pixels, 0, wid);
    try {
      pg.grabPixels();
    }catch(InterruptedException e){
      e.printStackTrace();
    }
    BufferedImage bimg = new BufferedImage(wid,hit,BufferedImage.TYPE_INT_RGB);
    bimg.setRGB(0, 0, wid, hit, pixels, 0,wid);
    return bimg;
  }

  public static String[] getOutputNames(String destdir, String[] filename, int wells_per_letter, int wells_per_number, int max_replic, int format){
    int well,row,col;
    String[] outputname= new String[filename.length];
    // A set of delimiter characters for StringTokenizer, not a regular expression; the slash is
    // not in it, so directory parts become early tokens and only the last three matter.
    String regex="_[](){}.";
    for (int i=0; i<outputname.length; i++){
      StringTokenizer str=new StringTokenizer(filename[i],regex); 
      Vector v=new Vector();
      while(str.hasMoreTokens()){
        v.addElement(str.nextToken());
      }  
      // For ".../p_3_002b.jpg" the tokens end with "3", "002b", "jpg", so replicstr is "3" and
      // rowandcol is "002b".
      String replicstr=(String)(v.elementAt(v.size()-3));
      String rowandcol=(String)(v.elementAt(v.size()-2));  

      // Three digits give the row (2) and the fourth character a column letter counted from a: 'b'
      // gives 11 - 10 + 1 = 2.
      row=Integer.parseInt(rowandcol.substring(0,3));
      col=Character.getNumericValue(rowandcol.charAt(3))-
          Character.getNumericValue('a')+1;
      // With max_replic 5 and wells_per_number 4: 3 + 1*5 + 1*5*4 = 28.
      well=Integer.parseInt(replicstr)+(col-1)*max_replic
                +(row-1)*max_replic*wells_per_number;
      if (format==0){
        // Adding 1000 and dropping the first digit pads to three digits, e.g. 28 becomes "028",
        // giving "dest/028_3_002b.jpg".
        outputname[i]=destdir+"/"
                             +Integer.toString(well+1000).substring(1)
  	                 +"_"+replicstr
		           	 +"_"+rowandcol+".jpg";
      }
      else{
        outputname[i]=destdir+"/"
                             +Integer.toString(well+1000).substring(1)
  	                 +"_"+replicstr
		           	 +"_"+rowandcol+".png";
      }
    }
    return outputname;
  }


  /* Gets an array of the filenames of all jpg,png,tif images
   * recursively in a given directory. It goes to all the subfolders.
   */
  public static String[] getFileNames(String dirname, boolean full){
    File dir = new File(dirname);
    String[] result;

    // obtain all image files
    String[] imagenames = dir.list(new FilenameFilter(){
        // The extension check ignores case, so ".JPG" matches too.
        public boolean accept(File dir, String name){
          String newname = name.toLowerCase();
          if (!newname.endsWith(".png") && !newname.endsWith(".jpg") 
                              && !newname.endsWith(".tif"))
            return false;
          return true; 
        }
    });
    // File.list returns null when the path is not a readable directory, and that is treated as
    // empty.
    if (imagenames==null || imagenames.length==0) imagenames = new String[0];

    // images in the subfolders
    String[] folders=dir.list(new FilenameFilter(){
      public boolean accept(File dir, String name){
       if ((new File(dir.getPath()+"/"+name)).isDirectory())
         return true;
       else return false;
      }
    });
    
    String[][] subimgs; 
    int numsubimgs = 0;
    if (folders==null || folders.length==0){
      subimgs=new String[0][];
    } else {
      subimgs=new String[folders.length][];
      for (int i=0; i<folders.length; i++){
        // Recursive results are appended as returned, so with full false they carry no folder
        // prefix either.
        subimgs[i]=getFileNames(dirname+"/"+folders[i],full);
        numsubimgs+=subimgs[i].length;
      }
    }

    // All names now
    result=new String[imagenames.length+numsubimgs];
    for (int i=0; i<imagenames.length; i++){
      if (full)
        result[i]=dirname+"/"+imagenames[i];
      else
        result[i]=imagenames[i];
    }
    int index=imagenames.length;
    for (int i=0; i<subimgs.length; i++){
      for (int j=0; j<subimgs[i].length; j++){
        result[index]=subimgs[i][j];
	index++;
      }
    }
    // Printed at every recursion level, counting this folder and everything below it.
    System.out.println(Integer.toString(index)+" Images are found.");

    return result;
  }


  public static void main(String[] args){
    // Expects a source and a destination folder; the fixed values select factor 4, JPEG output, 4
    // wells per number and 5 replicates.
    String srcdir=args[0];
    String destdir=args[1];
    transform(srcdir,destdir,4,0,13,4,5,null);
  }
}
