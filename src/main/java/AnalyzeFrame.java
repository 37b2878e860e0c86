/*
 * Holds the values plotted by AnalyzeCanvas together with their minimum, maximum and count, which
 * the canvas reads on every paint. Closing the window only hides it and clears isActive, so init
 * can show it again.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AnalyzeFrame extends Frame {

  // lowest and highest value, number of images = x-axis
  int low,high,count;

  // the y-axis of the plot, one value per image
  int [] plist;

  // Histogram painter
  AnalyzeCanvas canvas=null; 

  // whether the window is shown
  boolean isActive=false;

  AnalyzeFrame(int [] arr) {

    setTitle("Stack Histograms Viewer");
    canvas=new AnalyzeCanvas(this);

    // histogram painter display the histogram in the center of the GUI
    setLayout(new BorderLayout());
    add("Center",canvas);

    // close this window
    addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e){
          hide();
          isActive=false;
        }
      });

    loadData(arr);

  } // AnalyzeFrame()

  public void loadData(int [] arr) {

    // Keeps a reference to the caller's array rather than copying it.
    plist=arr;
    count=plist.length;
    // Starting at 255 and 0 means any value from 0 to 255 replaces them; an empty array leaves low
    // above high.
    low=255; high=0;

    for (int i=0; i<count; ++i) {

      if (plist[i]<low) low=plist[i];
      if (plist[i]>high) high=plist[i];

    }

  } // loadData()

  // show the histogram window
  public void init() {

    isActive=true;
    setBounds(300,300,700,200);
    show();

  } // init()

} // AnalyzeFrame
