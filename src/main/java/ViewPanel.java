/*
 * Shows the working image of an ImageRepairFrame, lets the user flip between it and a second
 * image, and turns mouse input into frame actions. Mouse motion records the cursor in curx/cury.
 * In threshold picking or symmetry mode it also triggers repaints, so paint can draw the matching
 * hint text and cross marks over the scaled image. Clicks advance the same modes: picking ends
 * with a threshold kept or dropped, symmetry takes two points and stores the line through them, in
 * image pixels, in frame.para.symline, and other clicks toggle a selection.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class ViewPanel extends ViewPort implements MouseListener, MouseMotionListener
{
    /**
     * Owner whose mode flags (pickingMode, symMode), pixel data and control panel this panel reads
     * and updates.
     */
    ImageRepairFrame frame;

    /**
     * Source pixel size from Image.getWidth/getHeight, which give -1 while the size is not yet
     * known.
     */
    int iHeight;
    int iWidth;

    int curx;
    int cury;

    /**
     * First symmetry point in panel coordinates, captured when mode 1 ends.
     */
    int symx;
    int symy;
    
    public ViewPanel(ImageRepairFrame aFrame, Image aImg, Image secondImg){
	frame = aFrame;
	imgs = new Image[2];
	// Slot 0 is shown first and toggleImage cycles the slots; multiImages must be true before the
	// base init runs so it allocates one scaled copy per slot.
	img = aImg; imgs[0] = aImg; imgs[1] = secondImg;
	multiImages = true;
	
	iWidth=img.getWidth(this);
	iHeight=img.getHeight(this);
    }

    public void reload(){
	img = frame.image;
	// The second slot is refreshed from frame.gi too, so both views follow the frame's current
	// state.
	imgs[0] = img; imgs[1] = frame.gi.getImage();

	iWidth=img.getWidth(this);
	iHeight=img.getHeight(this);

	resizeImage();
	repaint();
    }

    public void setImage(Image aImg){
	/* for showing the non-filled image */
	img = aImg;
	// Only slot 0 changes; the second image is kept.
	imgs[0] = aImg;

	iWidth=img.getWidth(this);
	iHeight=img.getHeight(this);
	
	resizeImage();
	repaint();
    }

    public void init(){

	super.init();
	addMouseListener(this);
	addMouseMotionListener(this);
	addComponentListener(this);
    }

    public int[] getTopBottom(int x0, int y0, int x1, int y1, int h){
        /* 
           Given a line(x0,y0)-(x1,y1), find its intersection points
           with the image boundaries: y=0 and y=h.
           Return an array of the two points.
        */
        
        if(y0==y1) return null;
        
        int[] points = new int[2];
        
        // x where the line meets y=0, equal to (x0*y1 - x1*y0)/(y1-y0); float math avoids integer
        // division and the cast truncates. Example: (0,0)-(10,10) with h=100 gives top x=0 and
        // bottom x=100.
        points[0] = (int)( ((float)x0*y1)/(y1-y0) + ((float)x1*y0)/(y0-y1) );
        points[1] = (int)( ((float)x0*(y1-h))/(y1-y0) + ((float)x1*(y0-h))/(y0-y1) );
        
        return points;
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
        int pixel;
        if(frame.pickingMode) {
            // Low 8 bits of the display pixel, so the shown threshold is 0..255.
            pixel = frame.getDisplayPixel(frame.getCurrentPixelColor()) & 0x000000ff;
            
            /* Put up the hint message */
            
            Font f = g.getFont();
            g.setColor(Color.green);
            g.setFont(new Font("Arial", Font.BOLD, 14));
            // Green means a left click will accept the value; black means it is outside
            // minThr..maxThr and a click will only cancel.
            if(pixel<frame.control.minThr || pixel>frame.control.maxThr) g.setColor(Color.black);
            g.drawString("Threshold: "+Integer.toString(pixel), 10, 20);
            g.setFont(f);
            
            /* Put up the cross mark */
            
            g.drawLine(curx-10, cury, curx+10, cury);
            g.drawLine(curx, cury-10, curx, cury+10);
        } else if (frame.symMode==1) {
            /* symmetry, mode 1: waiting for first point selection */
            
            Font f = g.getFont();
            g.setColor(Color.magenta);
            g.setFont(new Font("Arial", Font.BOLD, 14));
            g.drawString("Pick first point", 10, 20);
            g.setFont(f);
            /* Put up the cross mark */
            
            g.setColor(Color.magenta);
            g.drawLine(curx-10, cury, curx+10, cury);
            g.drawLine(curx, cury-10, curx, cury+10);
        } else if (frame.symMode==2) {
            /* symmetry, mode 2: show the two points and potential symmetry lines */
            
            Font f = g.getFont();
            g.setColor(Color.magenta);
            g.setFont(new Font("Arial", Font.BOLD, 14));
            g.drawString("Pick second point", 10, 20);
            g.setFont(f);
            
            /* Put up the two cross marks */
            
            g.setColor(Color.magenta);
            g.drawLine(symx-10, symy, symx+10, symy);
            g.drawLine(symx, symy-10, symx, symy+10);
            g.drawLine(curx-10, cury, curx+10, cury);
            g.drawLine(curx, cury-10, curx, cury+10);
            // Extends the line through both points over the full panel height as a preview.
            int[] li = getTopBottom(symx, symy, curx, cury, this.getSize().height);
            // Drawn only when both ends fall in (0, width]; a horizontal line gives null and is
            // skipped.
            if(li!=null && li[0]>0 && li[0]<=
                    this.getSize().width && li[1]>
                    0 && li[1] <=this.getSize().width)
                g.drawLine(li[0], 0, li[1], this.getSize().height);
        }
        if(frame.para.symline != null) {
	    g.setColor(Color.magenta);
	    // symline is kept in image pixels and scaled back here: with gi.width 800 and panel width
	    // 400, a stored 200 draws at 100.
	    g.drawLine(frame.para.symline[0]*this.getSize().width/frame.gi.width, 
		       0, frame.para.symline[1]*this.getSize().width/frame.gi.width, 
		       this.getSize().height);
	}
    }
    
    public void toggleImage(){
	// Wraps from the last slot back to 0, so with two images it alternates.
	if (currentImage == imgs.length-1) currentImage = 0;
	else currentImage++;

	repaint();
    }

    /* Mouse event handlers */

    public void mouseClicked(MouseEvent e)
    {
	if (frame.pickingMode) {
	    int pixel;
  	
	    // Picking ends on any click; the check below decides only whether the value is kept.
	    frame.pickingMode = false;

	    pixel = frame.getDisplayPixel(frame.getCurrentPixelColor()) & 0x000000ff;
		
	    /* Left click to accept the threshold */
	    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && pixel>=frame.control.minThr && pixel<=frame.control.maxThr) {
                 // Reached only for a left click inside minThr..maxThr; any other click falls to
                 // the repaint that clears the hint.
                 frame.setThreshold(pixel);
        	
		/* Let the Control panel know threshold is changed */
                frame.control.reload();
                
            }
            else repaint();
        } else if (frame.symMode==1) {
            /* symmetry mode 1: waiting for first point */
            frame.symMode = 2;
            // The cursor position from the last motion event becomes the first point.
            symx = curx; symy = cury;
            
            repaint();
        } else if (frame.symMode==2) {
            /* symmetry mode 2: set second point and update symmetry line */
            frame.symMode = 0;
            
            int[] li = getTopBottom(symx, symy, curx, cury, this.getSize().height);
            
            /* a horizontal line has no symmetry line through top and bottom */
            if (li != null) {
                // Panel x to image x with integer truncation: panel width 400, gi.width 800, x 100
                // becomes 200, so the stored line stays valid after the panel resizes.
                li[0] = li[0]*frame.gi.width/this.getSize().width;
                li[1] = li[1]*frame.gi.width/this.getSize().width;
                
                frame.para.symline = li;
            }
            
            // The control panel is reloaded even for a horizontal line, when symline is left
            // unchanged.
            frame.control.reload();
            
            repaint();
        } else {
	    // Outside any mode the click position, in panel coordinates, goes to the frame's selection
	    // toggle.
	    int x=e.getX(); int y=e.getY();
	    frame.toggleSelection(x, y);
	}
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void mousePressed(MouseEvent e)
    {
    }
    
    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
        // The frame gets every location; repaints happen only in the modes whose overlay follows
        // the cursor.
        curx = e.getX(); cury = e.getY();
        frame.updateLocation(e.getX(), e.getY());
        if (frame.pickingMode||frame.symMode>0) {
            repaint();
        }
    }
    
    public void mouseMoved(MouseEvent e)
    {
        curx = e.getX(); cury = e.getY();
        frame.updateLocation(e.getX(), e.getY());
        if (frame.pickingMode||frame.symMode>0) {
            repaint();
        }
    }
}
