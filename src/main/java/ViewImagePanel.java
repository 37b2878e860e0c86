/*
 * Panel that loads one image file and shows it through ViewPort. It overlays the file name, a red
 * "Fixed" marker when the owner flags its current image, and a magenta vertical centre line.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.MediaTracker;

/** Panel that displays a single image. */

class ViewImagePanel
    extends ViewPort {

  ImageValidatorFrame owner;
  String imgName = null;

  /** Create a new image panel, with the given owner and image. */
  public ViewImagePanel(ImageValidatorFrame owner, String imgName) {
    this.owner = owner;
    setBackground(Color.white);
    // loadImage sets imgName itself on success. The next line covers the case where waiting is
    // interrupted.
    loadImage(imgName);
    this.imgName = imgName;
  }

  public void loadImage(String imgName) {
    img = getToolkit().createImage(imgName);
    System.out.println(imgName);
    MediaTracker m = new MediaTracker(this);
    m.addImage(img, 0);

    try {
      // Blocks until the image has loaded or failed. If interrupted, it returns with img replaced
      // but initialized and imgName unchanged.
      m.waitForID(0);
    }
    catch (InterruptedException e) {
      return;
    }
    initialized = false;
    this.imgName = imgName;
    repaint();
  }

  /** Draw the panel. */
  public void paint(Graphics g) {
    // ViewPort draws the image first, so the overlays land on top of it.
    super.paint(g);
    // Put the name of the image in the upper left corner.
    g.drawString(imgName, 10, 20);

    // If the current image has been marked as fixed, display red text.
    if (owner.fixed[owner.curImg]) {
      // owner.curImg must be a valid index into owner.fixed.
      g.setColor(Color.red);
      g.drawString("Fixed", 10, 40);
      g.setColor(Color.black);
    }

    // Draw a vertical line through the middle of the panel.
    g.setColor(Color.magenta);
    // The line sits at the panel's centre, not the image's.
    g.drawLine(getSize().width / 2, 0, getSize().width / 2, getSize().height);
  }

}
