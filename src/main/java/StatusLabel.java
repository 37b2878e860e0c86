/*
 * Black canvas that shows a one-line status message and can also show a progress bar.
 * updateProgress draws at once through getGraphics, filling a bar in proportion to cur/tot behind
 * centred text. paint, which runs after setText or a colour change, redraws only the background
 * and left-aligned text, so the bar disappears at the next repaint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * Creates status label.
 */

class StatusLabel
    extends Canvas {
  String message;

  Color foreColor;

  Color backColor;

  Color progColor;
  /**
   * Last progress values; only redraw reads them.
   */
  int tot = 0, cur = 0;
  public StatusLabel(String msg, int theWidth, int theHeight) {
    // Constrct canvas and set its attributes
    super();
    setSize(theWidth, theHeight);
    message = msg;
    // Goes through the overridden setBackground, so backColor is set. foreColor and progColor stay
    // null until they are set.
    setBackground(Color.black);
  }

  private void redraw() {
	Graphics g = getGraphics();
	// getGraphics returns null while the canvas is not displayable, and then nothing is drawn.
	if (g != null) {
      int w = getSize().width;
      int h = getSize().height;
      int textlen = g.getFont().getSize();
      g.setColor(backColor);
      g.fillRect(0,0,w,h);
      // The bar is drawn only when cur is between 1 and tot, which also avoids dividing by a zero
      // tot. For example, w=200, cur=3 and tot=12 give a 50-pixel bar.
      if (cur > 0 && cur <= tot) {
        g.setColor(progColor);
        g.fillRect(0,0,w * cur / tot,h);
      }
      // Horizontal centring assumes each character is about half the font size wide.
      g.setColor(foreColor);
      // Calculate the location of the label and display the text

      g.drawString(message, w / 2 -
                   textlen * message.length() / 4,
                   h / 2 + textlen / 2);
      g.dispose();
    }
  }


  public void updateProgress(String task, int tot_num, int cur_N) {
	  // The text has the form "task...3 of 12".
	  message = task + "..." + Integer.toString(cur_N) + " of " + Integer.toString(tot_num);
	  tot = tot_num;
	  cur = cur_N;
	  redraw();
  }

  // Set the text of the label
  public void setText(String msg) {
    message = msg;
    repaint();
  }

  // Get the text of the label
  public String getText() {
    return message;
  }

  // Set the background color of the label
  public void setBackground(Color bk) {
    backColor = bk;
    repaint();
  }

  public void setForeground(Color fr) {
    foreColor = fr;
    repaint();
  }

  public void setProgress(Color pr) {
    progColor = pr;
  }


  public void paint(Graphics g) {
    // Calculate the location of the label and display the text
    int w = getSize().width;
    int h = getSize().height;
    int textlen = g.getFont().getSize();
    g.setColor(backColor);
    g.fillRect(0, 0, w, h);
    g.setColor(foreColor);
    g.drawString(message, 0, h / 2 + textlen / 2);
  }
}
