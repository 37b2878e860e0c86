/*
 * Loads image files through the AWT toolkit, waits for them with a MediaTracker, copies their
 * pixels into an int array with a PixelGrabber, and wraps that array as an RGB BufferedImage that
 * WriteFile encodes as JPEG. The constructors cover a scaled load, a plain load that also builds a
 * colour-coded meta image from each pixel's alpha byte, a wrap of a caller's pixel array, and a
 * black-and-white rendering of a boolean grid. The static helpers read only dimensions or raw
 * pixels, without keeping an instance. main converts one file into its meta image.
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTransformer {
	/* fields */
	String filename;
	/**
	 * bimage holds the loaded or built picture; metaimage is set only by the single-filename
	 * constructor and is null from the array constructors.
	 */
	BufferedImage bimage, metaimage;
	Frame frame;
	/**
	 * Packed ARGB pixels in row-major order, at index y*width+x.
	 */
	int[] pixels;
	int width, height;

	/* constructor se: image scaling, ImageTransformer se(filename, targetWidth, targetHeight, scaleQuality)
	   perform image scaling
	*/
	public ImageTransformer(String fn, int w, int h, int scaleq) {
		Image image, scaledImage;
		MediaTracker mt;
		PixelGrabber pg;
		int hints = Image.SCALE_DEFAULT;
		filename = fn;
		width = w;
		height = h;
		frame = new Frame();
		// scaleq 0, 1 and 2 pick fast, smooth and area-averaging scaling; any other value keeps
		// SCALE_DEFAULT.
		switch ( scaleq ) {
			case 0:
				hints = Image.SCALE_FAST;
				break;
			case 1:
				hints = Image.SCALE_SMOOTH;
				break;
			case 2:
				hints = Image.SCALE_AREA_AVERAGING;
				break;
			default:
				break;
		}
		image = frame.getToolkit().createImage(filename);
		scaledImage = image.getScaledInstance(width, height, hints);
		mt = new MediaTracker(frame);
		// Waits until the scaled image is fully produced, since toolkit images load asynchronously
		// and the pixel grab needs complete data.
		mt.addImage(scaledImage, 0);
		try {
			mt.waitForID(0);
	    }
		catch (InterruptedException e) {
			System.out.println("Interrupted.");
			// On interruption the constructor returns early, leaving pixels and bimage null.
			return;
		}
System.out.println("Scaled image created.");System.out.flush();
		// The buffer is sized from the requested width and height, matching the scaled image.
		pixels = new int [width * height];
		pg = new PixelGrabber(scaledImage, 0, 0, width, height, pixels, 0, width);
		try {
			pg.grabPixels();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
System.out.println("Pixels grabbed.");System.out.flush();
		// TYPE_INT_RGB drops the alpha byte of the grabbed pixels.
		bimage = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
		bimage.setRGB(0, 0, width, height, pixels, 0, width);
System.out.println("Buffer image created.");System.out.flush();
	} /* end of constructor */

  public static void getImageDimension(String filename, int[] size) {
    Frame frame;
    Image image;
    MediaTracker mt;

    frame = new Frame();
    image = frame.getToolkit().createImage(filename);
    mt = new MediaTracker(frame);
    mt.addImage(image, 0);
    try {
	    mt.waitForID(0);
    }
    catch (InterruptedException e) {
	    System.out.println("Interrupted.");
	    return;
    }
    // Width and height are known here because waitForID returned after loading; on interruption,
    // size is left unchanged.
    size[0] = image.getWidth(frame);
    size[1] = image.getHeight(frame);
  } /* end of getImageDimension */

  public ImageTransformer(String fn) {
    Image image;
    MediaTracker mt;
    PixelGrabber pg;
    filename = fn;
    frame = new Frame();
    image = frame.getToolkit().createImage(filename);
    mt = new MediaTracker(frame);
    mt.addImage(image, 0);
    try {
	    mt.waitForID(0);
    }
    catch (InterruptedException e) {
	    System.out.println("Interrupted.");
	    return;
    }
    int w = image.getWidth(frame);
    int h = image.getHeight(frame);
    width = w;
    height = h;
    pixels = new int [width * height];
    pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
    try {
	    pg.grabPixels();
    }
    catch (InterruptedException e) {
	    e.printStackTrace();
    }
  	bimage = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
    bimage.setRGB(0, 0, width, height, pixels, 0, width);
    
    // set meta data
    int[] metaPixels = new int[w*h];
    // Builds the meta image by colour-coding each pixel's alpha byte: values 250 to 253 pick the
    // four marker colours, and any other alpha gives white.
    for (int j=0; j<h; j++)
      for (int i=0; i<w; i++) {
        // >>24 is a signed shift, so the mask is needed: 0xFB123456 shifts to 0xFFFFFFFB, and
        // masking yields 251, which the switch maps to case 1.
        metaPixels[j*w+i] = (pixels[j*w+i]>>24) & 0xff;
        switch ( (metaPixels[j*w+i]) - 250 ) {
          case 0:
            metaPixels[j*w+i] = 0xC8C8C8; break;  // grey
          case 1:
            metaPixels[j*w+i] = 0xFFFF00; break;  // yellow
          case 2:
            metaPixels[j*w+i] = 0x0000FF; break;  // blue
          case 3:
            metaPixels[j*w+i] = 0xFF0000; break;  // red
          default:
            metaPixels[j*w+i] = 0xFFFFFF; break;  // white
        } // end of switch
      } // end of for 
        
    metaimage = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
    metaimage.setRGB(0, 0, w, h, metaPixels, 0, w);
System.out.println("Meta image created.");System.out.flush();
    
    // The helper frame is disposed only in this constructor, after all pixel data has been copied
    // out.
    frame.dispose();
  } /* end of constructor #2 */

  /**
   * Uses the caller's array directly as pixels; it must hold at least w*h values in row-major
   * order.
   */
  public ImageTransformer(int[] data, int w, int h) {
    width = w;
    height = h;
    pixels = data;
    bimage = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
    bimage.setRGB(0, 0, width, height, pixels, 0, width);
    metaimage = null;
  }

  /**
   * The grid is indexed data[x][y], so its outer length is the width; true cells become black and
   * false cells white. An empty outer array fails at data[0].
   */
  public ImageTransformer(boolean[][] data) {
    int w = data.length;
    int h = data[0].length;
    width = w;
    height = h;
    
    int color1 = Color.black.getRGB();
    int color2 = Color.white.getRGB();
    pixels = new int[w*h];
    
    for (int j=0; j<h; j++)
      for (int i=0; i<w; i++) 
        if (data[i][j]) 
          pixels[j*w+i] = color1;
        else 
          pixels[j*w+i] = color2;
    bimage = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
    bimage.setRGB(0, 0, w, h, pixels, 0, w);
    metaimage = null;
  }

  /**
   * Loads a file and returns its packed pixels, writing the width and height into size[0] and
   * size[1]; returns null if the file cannot be loaded or the wait is interrupted.
   */
  public static int[] getPixels(String filename, int[] size) {
    Frame frm;
    Image img;
    MediaTracker mt;
    PixelGrabber pg;
    int w;
    int h;
    int[] rgb;

    frm = new Frame();
    img = frm.getToolkit().createImage(filename);
    mt = new MediaTracker(frm);
    mt.addImage(img, 0);
    try {
	    mt.waitForID(0);
    }
    catch (InterruptedException e) {
	    System.out.println("Interrupted.");
	    return null;
    }
    // A file the toolkit could not load gives no pixels either.
    if (mt.isErrorID(0))
	    return null;
    w = img.getWidth(frm);
    h = img.getHeight(frm);
    rgb = new int [w * h];
    pg = new PixelGrabber(img, 0, 0, w, h, rgb, 0, w);
    try {
	    pg.grabPixels();
    }
    catch (InterruptedException e) {
	    e.printStackTrace();
    }

    size[0] = w;
    size[1] = h;
    return rgb;
  } /* end of getPixels */

  /**
   * Uses the same shift and mask as the meta image and gives a value from 0 to 255 per pixel. For
   * the boolean constructor every pixel comes from Color.getRGB and reads 255.
   */
  public int[] getAlphaChannel() {
    int[] alpha = new int[width*height];
    for (int j=0; j<height; j++) 
      for (int i=0; i<width; i++)
        alpha[j*width+i] = ((pixels[j*width+i])>>24) & 0xff;

    return alpha;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

	/* WriteFile simple written, ImageTransformer.WriteFile(filename)
	   write the resulted compressed image to the disk.
	*/
	public boolean WriteFile( String fn ) {
		JPEGImageEncoder encoder;
    // Encodes bimage as JPEG at the given path; returns false if opening or writing fails, and
    // true otherwise.
    try (FileOutputStream fos = new FileOutputStream( fn )) {
			encoder = JPEGCodec.createJPEGEncoder( fos );
			encoder.encode( bimage );
		}
		catch(IOException e) {
			System.out.println( "Can not create thumbnail" );
			return false;
		}
		return true;
	} /* end of WriteFile */

	   public boolean WriteMetaFile( String fn ) {
		JPEGImageEncoder encoder;
    // Same as WriteFile, but encodes metaimage, which exists only after the single-filename
    // constructor.
    try (FileOutputStream fos = new FileOutputStream( fn )) {
			encoder = JPEGCodec.createJPEGEncoder( fos );
			encoder.encode( metaimage );
		}
		catch(IOException e) {
			System.out.println( "Can not create thumbnail" );
			return false;
		}
		return true;
	} /* end of WriteMetaFile */

	public static void main(String[] args) {
		ImageTransformer transformer;

		// Expects an input image path in args[0] and an output JPEG path in args[1].
		transformer = new ImageTransformer(args[0]);
		transformer.WriteMetaFile(args[1]);

    // Exits explicitly so AWT threads started by the toolkit do not keep the process running.
    System.exit(0);
	} /* end of main */
} /* end of class ImageTransformer */
