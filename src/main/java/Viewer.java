/*
 * Canvas that loads one image file by path and shows it scaled, with an optional overlay of its
 * folder, file name and pixel size.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.io.File;

class Viewer extends ViewPort
{
    String imagename;

    boolean showInfo = true;
    
    public Viewer(String image){
	super();
	setBackground(Color.white);
	loadImage(image);
    }

    public void toggleInfo() {
	showInfo = !showInfo;
	repaint();
	}

    public void loadImage(String image){
	imagename = image;
	img = getToolkit().createImage(image);
	
    	MediaTracker tracker = new MediaTracker(this);
    	tracker.addImage(img, 0);
    	try {
            // Blocks until the image is loaded so its width and height are known; if interrupted,
            // the old scaled image stays shown.
            tracker.waitForID(0);
    	}
    	catch (InterruptedException ie) {
	    return;
        }
	// Forces the next paint to rerun init, which rescales the new image.
	initialized = false;
        repaint();
    }

    public void paint(Graphics g)
    {
	super.paint(g);
	// The overlay appears only when the path has a parent folder; its lines are one font height
	// apart and the values start at x=60.
	if (showInfo && (new File(imagename).getParent()!=null)) {
		g.setColor(Color.blue);
		g.drawString("Folder: ", 0, 5+g.getFont().getSize());
		g.setColor(Color.black);
		g.drawString((new File(imagename)).getParent(), 60, 5+g.getFont().getSize());
		g.setColor(Color.blue);
		g.drawString("Image: ", 0, 5+2*g.getFont().getSize());
		g.setColor(Color.black);
		g.drawString((new File(imagename)).getName(), 60, 5+2*g.getFont().getSize());
		g.setColor(Color.blue);
		g.drawString("Size: ", 0, 5+3*g.getFont().getSize());
		g.setColor(Color.black);
		g.drawString(Integer.toString(img.getWidth(this))+"x"+Integer.toString(img.getHeight(this)), 60, 5+3*g.getFont().getSize());
	}
    }
}
