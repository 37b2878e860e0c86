/*
 * Draws the sagittal image with the fitted brain curve, each slice's bar and the key slices on
 * top, using the frame's parameters. Mouse motion tracks the slice nearest the pointer. A press
 * adds, selects or deletes keys, and a drag moves the selected key through SagittalAlignFrame,
 * whose recomputation then triggers a repaint.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class SagittalViewer extends ViewPort 
    implements MouseListener, MouseMotionListener
{
    SagittalAlignFrame frame = null;  // Reference to the higher level frame

    Color backColor = Color.green;  // Color for brain surface
    Color frontColor = Color.cyan;  // Color for slice lines
    Color marginColor = Color.magenta;           // Margin of the image
    Color selectedKeyColor = Color.red;          // Color for selected key slices
    Color notSelectedKeyColor = Color.blue;      // Other key slices
    Color selectedSliceColor = Color.darkGray;   // Selected slice (only one each time)

    /**
     * The previous pointer position is kept so drag and move handlers can tell whether x changed.
     */
    int curx = 0;      // Current x and y position
    int cury = 0;

    /**
     * Index of the image row nearest the pointer, or -1 when none is within range.
     */
    int curslice = 0;   // Store the slice that mouse is pointing at
    
    boolean inDrag = false;

    public SagittalViewer(SagittalAlignFrame frame) 
    {
	this.frame = frame;

	this.setBackground(Color.white);

	// Loading blocks the constructor until the image is ready.
	this.loadImage( frame.sagFile );  // Load the sagittal image using the filename
    }

    public void init() 
    {
        // Mouse handling starts only after init, not at construction.
        super.init();
        this.addMouseListener(this);  
        this.addMouseMotionListener(this);
        this.addComponentListener(this);
    }

    /** Load the image and wait until it is ready.
        Called by the constructor. */
    public void loadImage(String imgFileName) {
        // createImage starts an asynchronous load, and waitForID blocks until it ends. An
        // interrupt returns early, without clearing initialized or repainting.
        img = getToolkit().createImage(imgFileName);
        System.out.println(imgFileName);
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(img, 0);   // Load the Image to img
        
        try{
            tracker.waitForID(0);
        }
        catch(InterruptedException e){
            return;
        }

        initialized = false;
        // ViewPort.paint() re-initializes the display when this flag is cleared
        
        repaint();
    }

    public void paint(Graphics g) {
	super.paint(g);
	
	// Paint boundaries and colors
	g.setColor(backColor);
	// ly holds the previous column's curve y; each polygon joins two neighbouring columns into a
	// band 4 pixels thick.
	int ly = 0;
	for(int i = 1; i <= size().width; i++) {
            // Column 1 maps to Zrange[0] and the last column to Zrange[1]. Example: with width
            // 601, column 301 gives 6 + 0.5 * (-15) = -1.5.
            float z = (float) (i-1)/ (size().width - 1) * (frame.sagReader.Zrange[1] - frame.sagReader.Zrange[0]) + frame.sagReader.Zrange[0] ;
            float[] para = frame.sagReader.getBar(z);   // Get the center and width of the green in sagittal surface
            int y = getWindowY(para[0]);   // For each column, get the position of the green to draw
            if( i > 1 ) {
                Polygon pl=new Polygon();
                pl.addPoint(i-1,ly - 2);
                pl.addPoint(i-1,ly + 2);
                pl.addPoint(i, y + 2);
                pl.addPoint(i, y - 2);
                g.fillPolygon(pl);				
            }
            ly = y;	
	}
		
	// Paint slices
	for(int i = 0; i < frame.para.numSlices; i++) {
            int x = getWindowX(frame.para.Zcoords[i]);
            // Each slice bar spans center minus half height to center plus half height, at the
            // slice's Z.
            int y1 = getWindowY(frame.imgBars[i][0] - frame.imgBars[i][1] );
            int y2 = getWindowY(frame.imgBars[i][0] + frame.imgBars[i][1] );
            if(i == curslice) {
                g.setColor(selectedSliceColor);
                g.fillRect(x-1, y1, 2, y2 - y1);
            }
            else {
                g.setColor(frontColor);
                g.drawLine(x, y1, x, y2);				
            }
	}
		
	// Paint key slices
	for(int i = 0; i < frame.keyId.size(); i++) {
            // Red marks a key whose row is curslice, the row under the pointer, not curKey.
            if( ( (Integer)frame.keyId.elementAt(i) ).intValue() == curslice ){
                g.setColor(selectedKeyColor);
            }
            else {
                g.setColor(notSelectedKeyColor);				
            }
            
            int id = ((Integer)frame.keyId.elementAt(i)).intValue();
            int x = getWindowX(frame.para.Zcoords[id]);
            int y1 = getWindowY(frame.imgBars[id][0] - frame.imgBars[id][1] );
            int y2 = getWindowY(frame.imgBars[id][0] + frame.imgBars[id][1] );
		
            g.fillRect(x-2, y1-2, 4, y2 - y1 + 4);
	}
    }
	
    public int getWindowX(float z) 
    {
        return (int) frame.sagReader.getZ(z, getSize().width);
    }
	
    public int getWindowY(float y) 
    {
        return (int) frame.sagReader.getY(y, getSize().height);
    }
	
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
	
    public void mousePressed(MouseEvent e) 
    {
        // Any press without the right-button mask selects the key under the pointer, or adds one,
        // and starts a drag.
        if( (e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0 ) {
            if(frame.selectKey(curslice) == false)
                frame.setKey(curslice);  // Default: left click add a key
            inDrag = true;
        }
        else {
            // A right press deletes only when the slice under the pointer is a key; deleteKey
            // still refuses the two end keys.
            if( frame.selectKey(curslice) ) {  
                frame.deleteKey();   // right click delete the key
            }
        }
    }
	
    public void mouseReleased(MouseEvent e) 
    {
        if(inDrag == true) inDrag = false;
    }
	
    public void mouseDragged(MouseEvent e) 
    {
        int ox = curx;
        curx = e.getX(); cury = e.getY();
        // Only horizontal movement matters, because moveKey reads just x.
        if(inDrag == true && ox != curx) {
            frame.moveKey(curx);   // Move a key slice ( left button drag )
        }
    }
	
    public void mouseMoved(MouseEvent e) 
    {
        curx = e.getX(); cury = e.getY();

        // curslice is frozen during a drag, so the dragged key stays highlighted.
        if(inDrag == false){
            int os = curslice;
            curslice = getClosestSlice(curx);  // Get which slice has position close to the mouse position
            if(curslice != os) repaint();
        }
    }
	
    public int getClosestSlice(int x)   // Find the closest slice to the mouse
    {
        float z = frame.getZMicron(x);   // Get the corresponding micron for the input x
        // Slices farther than 100 Z units from the pointer are ignored, so the result is -1 when
        // none is closer.
        float minDist = 100;
        int index = -1;
        for(int i = 0; i < frame.para.numSlices; i++) {
            float dist = Math.abs(frame.para.Zcoords[i] - z);
            if(dist < minDist) {
                minDist = dist;
                index = i;
            }
        }
        return index;    
    }	
}
