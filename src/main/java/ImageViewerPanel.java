/*
 * Loads an image file into the inherited img field and blocks until it is fully loaded. It then
 * repaints and asks the owning frame to resize. paint draws the current image name over whatever
 * ViewPort paints.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.io.File;

class ImageViewerPanel extends ViewPort{
    ImageViewerFrame owner;
    public ImageViewerPanel(ImageViewerFrame owner, String imgpath){
	this.owner = owner;
	this.setBackground(Color.white);
	// During construction owner.view is not yet assigned, so the adjustscale call only updates the
	// status text.
	loadImage(imgpath);
	
    }

    public void loadImage(String imgpath){
	File file = new File(imgpath);
	// A missing file terminates the whole program with status 1.
	if(!file.exists()){System.exit(1);}
	img = getToolkit().createImage(imgpath);
	System.out.println(imgpath);
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(img,0);  // only one image, so put it to 0.
        // Waiting here makes the image's width and height available to adjustscale. An interrupt
        // returns before the repaint and the resize.
        try{mt.waitForID(0);}
        catch (InterruptedException e){return;}
	initialized = false;
        repaint();	
	owner.adjustscale();
    }
    
    public void paint(Graphics g){
	super.paint(g);
	g.drawString(owner.imgName,10,20);
    }
 }
