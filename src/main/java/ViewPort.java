/*
 * Double-buffered AWT canvas that stretches an image to fill its current size, optionally choosing
 * among several images, and maps between pixel and world coordinates. Resize events rebuild the
 * scaled copies and the off-screen buffer. update paints into that buffer and copies it to the
 * screen in one step. init and resizeImage call each other, and init sets initialized first so the
 * pair stops after one round.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ViewPort extends Canvas implements ComponentListener
{
    /**
     * World window for the coordinate helpers, set by init to -10..10 on both axes.
     */
    float yMin, xMin, xMax, yMax;
    
    Image scaledImg, offscreenImg;
    Graphics offscreenG;
    boolean initialized = false;
    Image img;
    Image[] imgs;
    Image[] scaledImgs;
    boolean multiImages = false;
    boolean clearScreen = false;
    /**
     * When false in single-image mode, scaledImg is left blank.
     */
    boolean hasImage = true;
    
    int currentImage = 0;
    
    public ViewPort() {
        addComponentListener(this);
    }
    public void componentHidden(ComponentEvent e) {}
    
    public void componentMoved(ComponentEvent e) {}
    
    public void componentResized(ComponentEvent e) {
        resizeImage();
    }

    public void resizeImage() {
        if (!initialized) init();
        offscreenImg = createImage(size().width, size().height);
        offscreenG = offscreenImg.getGraphics();
        if (multiImages) {
            for (int i=0; i<imgs.length; i++) {
                scaledImgs[i] = createImage(size().width, size().height);
                // Stretched to the canvas size, so the aspect ratio is not kept.
                scaledImgs[i].getGraphics().drawImage(imgs[i], 0, 0, getSize().width, getSize().height, this);
            }
        } else {
            scaledImg = createImage(size().width, size().height);
            if (hasImage) scaledImg.getGraphics().drawImage(img, 0, 0, getSize().width, getSize().height, this);
        }
    }
    
    public void componentShown(ComponentEvent e) {}
    
    public void init(){
	initialized = true;
        if (multiImages) {
            scaledImgs = new Image[imgs.length];
        }
	resizeImage();
        
	setBackground(Color.white);
        
        xMax= 10.0f;
        yMax= 10.0f;
        xMin=-10.0f;
        yMin=-10.0f;
        
        repaint();
    }
    
    public void update(Graphics g)
    {
        // Overriding update skips the default background clear and shows the finished buffer at
        // once, which avoids flicker.
        paint(offscreenG);
        g.drawImage(offscreenImg, 0, 0, this);
    }
    
    public void paint(Graphics g)
    {
	if (!initialized) init();

	if (clearScreen) {
		Color c = g.getColor();
        	g.setColor(Color.white);
        	g.fillRect(0, 0, size().width, size().height);
        	g.setColor(c);
	} else {
            if (multiImages) g.drawImage(scaledImgs[currentImage], 0, 0, this);
            else g.drawImage(scaledImg, 0, 0, this);
	}
    }

    public float ToWorldX(int x){
        // Linear map of 0..width onto xMin..xMax: with the default window and width 200, x=50
        // gives -5.
        return ((float)x*(xMax-xMin))/size().width+xMin;
    }
    
    public float ToWorldY(int y){
        // Y is flipped, so pixel row 0 is yMax and the bottom row is yMin.
        return -1.0f*((float)y*(yMax-yMin))/size().height+yMax;
    }
        
    public int ToWindowX(float x){
        float dx = xMax-xMin;
        return (int) ((x-xMin)*size().width/dx);
    }
        
    public int ToWindowY(float y){
        float dy = yMax-yMin;
        // Equal to (yMax - y)*height/dy: y=10 maps to row 0 and y=-10 to the full height.
        return (int) (((-1.0)*(y-yMin)+dy)*size().height/dy);
    }

    public void drawAxis(Graphics g) {
        g.setColor(Color.gray);
        drawLine(g, xMin, 0, xMax, 0);
        drawLine(g, 0, yMin, 0, yMax);
    }

    public void drawLine(Graphics g, float x0, float y0, float x1, float y1) {
        g.drawLine(ToWindowX(x0), ToWindowY(y0), ToWindowX(x1), ToWindowY(y1));
    }
}
