/*
 * Draws a line plot of the owning AnalyzeFrame's plist, one value per image, each time the canvas
 * is painted. The y range is rounded out to multiples of 10 around owner.low and owner.high, and
 * the points are spaced evenly across the width. A margin-pixel strip at the left and bottom holds
 * the axis labels.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

class AnalyzeCanvas extends Canvas {

  AnalyzeFrame owner; // parent class

  int margin=30;

  public AnalyzeCanvas(AnalyzeFrame owner) {

    // link to parent class
    this.owner=owner;

    setBackground(Color.white);

  }


  public void paint(Graphics g) {

    // canvas dimensions
    int sizex=getSize().width;
    int sizey=getSize().height;

    super.paint(g); 

    // line end points
    int startX, startY, endX, endY;

    // paint the whole canvas gray
    g.setColor(Color.lightGray);
    g.fillRect(0,0,sizex,sizey);

    // calculate y axis lower and upper bounds
    int ybehind=(1+owner.high/10)*10;
    int yfront=(owner.low/10)*10;

    // draw the white background
    g.setColor(Color.white);
    g.fillRect(margin,0,sizex-margin,sizey-margin);

    // draw x and y axes
    g.setColor(Color.red);
    startX=margin; startY=sizey-margin;
    endX=sizex; endY=sizey-margin;
    g.drawLine(startX,startY,endX,endY);
    startX=margin; startY=sizey-margin;
    endX=margin; endY=0;
    g.drawLine(startX,startY,endX,endY);

    // draw horizontal lines according to the range of Y axis
    g.setColor(new Color(255,200,200));
    // Draws one pale line per 10 units, spaced evenly over the plot height; 30..190 gives 16
    // lines.
    for (int i=1; i<=(ybehind-yfront)/10; i++) {
      startX=margin; endX=sizex;
      startY=sizey-margin-i*(sizey-margin)/((ybehind-yfront)/10);
      endY=sizey-margin-i*(sizey-margin)/((ybehind-yfront)/10);
      g.drawLine(startX,startY,endX,endY);
    }

    // add labels for x and y axes
    g.setColor(Color.blue);
    g.drawString("Images",
      margin+(sizex-margin)/2-(g.getFont()).getSize()*2,
      sizey-margin/2+(g.getFont()).getSize()/2);
    g.drawString(Integer.toString(yfront),0,sizey-margin);
    g.drawString(Integer.toString(ybehind),0,(g.getFont()).getSize());

    // calculate coordinates in global space
    int x,y,rx,ry;
    // Scales a value into the plot height. With axis 30..190 and a 170-pixel plot, value 110 sits
    // 85 pixels above the x axis.
    y=(int)((float)(owner.plist[0]-yfront)/
      (float)(ybehind-yfront)*(sizey-margin));
    int x0=margin;
    int y0=sizey-margin-y;
    g.setColor(Color.black);

    for (int k=1; k<owner.count; k++) {

      // calculate coordinates in global space
      x=(int)((float)k/(float)(owner.count-1)*(sizex-margin));
      y=(int)((float)(owner.plist[k]-yfront)/
        (float)(ybehind-yfront)*(sizey-margin));

      // relative coordinate
      ry=sizey-margin-y; 
      rx=margin+x;

      // draw the line segment
      g.drawLine(x0,y0,rx,ry); x0=rx; y0=ry;

    } // for number of images

  } // paint()

} // AnalyzeCanvas
