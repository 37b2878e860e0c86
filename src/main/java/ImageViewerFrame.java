/*
 * Displays one image in a window whose size follows a power-of-two zoom level, with a status line
 * underneath that shows the image name and the zoom. The constructor builds the panel, which loads
 * and waits for the image, and registers this frame through RecursiveKeyListener. After that, "["
 * and "]" call downscale or upscale. Each of these steps the scaling counter and has adjustscale
 * resize and revalidate the window. init must run after construction, because it sizes the frame
 * from the already loaded image.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImageViewerFrame extends Frame implements KeyListener{
    ImageViewerPanel view = null;
    Label statusLabel = new Label();
    String imgName;
    int offx,offy;
    int scaling = 0;	// 0: no scale, 1: up scale 1 time, -1: down scale 1 time, etc.
    public boolean isActive;
    
    public ImageViewerFrame(int x, int y, String imgName){
	this.imgName = imgName;
	this.offx = x;
	this.offy = y;
	this.setTitle("Image Viewer");
	view = new ImageViewerPanel(this,this.imgName);
	this.setLayout(new BorderLayout());
    this.add("Center",view);
    this.add("South",statusLabel);
    this.addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent e){
            // Closing the window ends the whole program, not just this viewer.
            hide();
            System.exit(0);
        }
    });
    RecursiveKeyListener.addKeyListenerRecursively(this,this);
    }

    public void updateStatus(){
	statusLabel.setText("Image name: "+imgName+" Scaling: "+scaling);
    }

    public void init(){
    isActive = true;
    // The first bounds use the image's natural size, and the scaling level is ignored here.
    this.setBounds(offx,offy,view.img.getWidth(this),view.img.getHeight(this));
    this.show();
    }
    
    public void adjustscale(){
	if(view!=null && view.img != null){
	    int w = view.img.getWidth(this);
	    int h = view.img.getHeight(this);
	    // Scaling is applied as bit shifts, so each step doubles or halves both sides. For
	    // example, 400x300 at scaling 2 gives 1600x1200, and at -1 gives 200x150. Odd sizes
	    // lose their remainder when halved.
	    if(scaling>0){ w<<=scaling; h<<=scaling; }
	    else if(scaling<0){ w>>=(-scaling); h>>=(-scaling); }
	    this.setSize(w,h);
	    this.validate();
	}
	updateStatus();
    }

    public void loadImage(String imgpath){
	this.imgName = imgpath;
	// The panel's loadImage itself calls adjustscale, so the window fits the new image at the
	// current scaling.
	view.loadImage(imgpath);
	updateStatus();
    }

    public void upscale(){
	scaling++;
	adjustscale();	
    }

    public void downscale(){
	scaling--;
	adjustscale();	
    }
	
    public void keyPressed(KeyEvent evt){
	if(evt.getKeyCode()==KeyEvent.VK_OPEN_BRACKET)
	    downscale();
	else if(evt.getKeyCode()==KeyEvent.VK_CLOSE_BRACKET)
	    upscale();
    }
    public void keyTyped(KeyEvent evt){}
    public void keyReleased(KeyEvent evt){}
}
