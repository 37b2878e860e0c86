/*
 * Loads a gene image and its segmentation parameters, then lets the user correct the segmentation
 * by hand in an AWT window. The image is redrawn as a grayscale copy in a pixel buffer behind a
 * MemoryImageSource: segmented components that are switched on are tinted red and those switched
 * off are tinted blue. Keys and menu items change the threshold, cluster size, colour channel or
 * per-component flags. Every such change ends in parameterChanged, which re-renders the image and
 * updates the status line. Saving writes the parameters back to the matching .par file and tells
 * an attached validator, if any, that the current image is fixed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.io.File;

/**
 * Top level class for frame that repairs gene images after
 * auto segmentation.
 */
class ImageRepairFrame extends Frame implements ActionListener, KeyListener{
  ControlPanel control;
  ViewPanel view;
  /**
   * Optional owner window; it stays null when the frame is opened on its own, and saveParameters
   * only notifies it when set.
   */
  ImageValidatorFrame validator=null;

  GeneImage gi;
  SegmentationParameter para;
  String paraFilename;
  /**
   * Created lazily by refreshImage; imageChanged nulls it so a buffer sized for the newly loaded
   * image is built.
   */
  MemoryImageSource source = null;
  /**
   * Display buffer shared with source, row-major with wid ints per row, so writing it and calling
   * newPixels updates image in place.
   */
  int pixels[];
  int hit,wid;
  /**
   * Image-space position of the last pointer location, shown in the status line.
   */
  int curx=0, cury=0;
  /**
   * The selected and notselected colours are applied as bit masks (AND) to a gray pixel, not
   * painted over it, so shading is kept inside the tint.
   */
  int background=Color.white.getRGB();
  int notselected=Color.blue.getRGB();
  int selected=Color.red.getRGB();
  Image image = null;

  boolean showMask=true;
  boolean pickingMode=false;
  int symMode=0;

  MenuItem openItem;
  MenuItem saveItem;
  Label statusLabel;
  Panel status;

  /**
   * Step sizes used by the bracket keys (threshold) and the semicolon and comma keys (cluster
   * size).
   */
  int deltaThreshold=1;
  int deltaClusterSize=400;

  String title = "Image Segmentation Tool v1.0 by Sam Rivers";

  public ImageRepairFrame(){
    initialize("default.png");
  }
  public ImageRepairFrame(String filename, ImageValidatorFrame in_validator){
    validator=in_validator;
    initialize(filename);
  }
  public ImageRepairFrame(String filename){
    initialize(filename);
  }

  /**
   * Order matters: loadImage sets gi, wid and hit, which refreshImage needs to build image, and
   * the view is built only after image exists.
   */
  public void initialize(String filename){
    initGUI();
    loadImage(filename);
    refreshImage(gi, para);
    view = new ViewPanel(this, image, gi.getImage());
    control= new ControlPanel(this);
    add("Center", view); 
    add("East", control);
    add("South", status);
    RecursiveKeyListener.addKeyListenerRecursively(this, this);
  }

  public void openImage(){
    FileDialog fd = new FileDialog(this);
    fd.show();
    // getFile returns null when the dialog is cancelled, and then nothing is reloaded.
    if (fd.getFile()!=null){
      loadImage(fd.getDirectory()+fd.getFile());
      imageChanged();
    }
  }

  public void loadImage(String filename){
    // Swaps the extension for .par, e.g. "dir/a.png" becomes "dir/a.par"; a name without a dot
    // gets .par appended.
    int dot=filename.lastIndexOf(".");
    paraFilename=(dot<0 ? filename : filename.substring(0,dot))+".par";
    if (!(new File(paraFilename)).exists()){
      // With no parameter file, every component starts switched off, so all segmented regions
      // first show in blue.
      para = new SegmentationParameter();
      for (int i=0; i<SegmentationParameter.numComponents; i++)
        para.componentMask[i]=0;
    }
    else
      para=new SegmentationParameter(paraFilename);
    gi = new GeneImage(filename, para,false);
    // These dimensions size the display buffer and scale view coordinates into image coordinates.
    hit = gi.getImage().getHeight(this);
    wid = gi.getImage().getWidth(this);
  }

  public void imageChanged(){
    // Forces refreshImage to allocate a new buffer and image, since the new picture may differ in
    // size.
    source = null;
    refreshImage(gi,para);
    view.reload();
    control.reload();
    resetStatus();
  }

  public void initGUI(){
    openItem = new MenuItem("Open image... (o)");
    saveItem = new MenuItem("Save parameters (x)");
    openItem.addActionListener(this);
    saveItem.addActionListener(this);

    setTitle(title);
    MenuBar menuBar = new MenuBar();
    Menu fileMenu = new Menu("File");
    fileMenu.add(openItem);
    fileMenu.add(saveItem);
    menuBar.add(fileMenu);
    setMenuBar(menuBar);

    statusLabel=new Label();
    status=new Panel();
    status.setLayout(new GridLayout(1,0));
    status.setBackground(Color.lightGray);
    status.add("West", statusLabel);


    setLayout(new BorderLayout());
    addWindowListener(
      new WindowAdapter(){
        // Hidden for the validator that shows it again; opened on its own, closing ends the
        // program.
        public void windowClosing(WindowEvent e){hide(); if (validator==null) System.exit(0);}
      }
    );
  }
  public void init(){
    setBounds(100, 100, 700, 400);
    show();
  }

  public void saveParameters(){
    para.write(paraFilename);
    if (validator!=null)
      validator.setCurrentFixed();
    System.out.println("Parameters saved.");
  }

  public int getComponentId(int x, int y){
    // Scales view coordinates to image pixels, e.g. wid 800, view width 400, x 100 gives i 200;
    // returns -1 off any segmented region, and arrays are indexed [x][y].
    int i = wid*x/view.getSize().width;
    int j = hit*y/view.getSize().height;
    int[][] mask = gi.getComponentMask();
    if (gi.getSelected()[i][j])  
      return mask[i][j];
    return -1;
  }

  public void toggleSelection(int x, int y){
    if (!showMask) return;       // only work when showing mask
    int id = getComponentId(x,y);
    // A click outside every region only redraws.
    if (id>=0){
      if (para.componentMask[id]==1)
        para.componentMask[id]=0;
      else
        para.componentMask[id]=1;
    }
    parameterChanged();
  }

  public void setSelection(int val){
    if (!showMask) return;
    for (int i=0; i<SegmentationParameter.numComponents; i++)
      para.componentMask[i]=val;
    parameterChanged();
  }

  public int getDisplayPixel(int pixel){
    // Keeps the alpha byte, takes one channel or the mean of all three, and repeats it as gray,
    // e.g. 0xFF336699 with pixtype 3 gives (51+102+153)/3 = 102, so 0xFF666666; an unknown pixtype
    // yields value 0.
    int trans = (pixel>>24)&0xff;
    int value=0;
    switch (para.pixtype){
      case 0: value=(pixel>>16)&0xff;
              break;
      case 1: value=(pixel>>8)&0xff;
              break;
      case 2: value=pixel&0xff;
              break;
      case 3: value = ((pixel&0xff)+((pixel>>8)&0xff)+((pixel>>16)&0xff))/3;
              break;
    }
    return (trans<<24)|(value<<16)|(value<<8)|value;
  }

  public void refreshImage(GeneImage gi, SegmentationParameter para){

    int gene_pixels[]=gi.getPixels();
    int index=0;
    
    if (source==null){
      pixels= new int[gene_pixels.length];
      source=new MemoryImageSource(wid, hit, pixels, 0, wid);
      source.setAnimated(true);
      image=createImage(source);
    }
      
    int[][] mask = gi.getComponentMask();
    boolean[][] select = gi.getSelected();
    // Starting at wid skips the first row, and the extra increments before and after each row skip
    // the first and last columns, so the one-pixel frame is never written.
    index=wid;
    for (int i=1; i<hit-1; i++){
      index++;
      for (int j=1; j<wid-1; j++){
        // Both arrays are indexed [column][row], hence [j][i].
        if (select[j][i])
          if (showMask){
            if (para.componentMask[mask[j][i]]==1)
              pixels[index]= selected&getDisplayPixel(gene_pixels[index]);
            else
              pixels[index]= notselected&getDisplayPixel(gene_pixels[index]);
          }
          else
            if (para.componentMask[mask[j][i]]==1)
              pixels[index]= getDisplayPixel(gene_pixels[index]);
            else
              pixels[index]=background;
        else{
          pixels[index]=background;
        }
        index++;
      }
      index++;
    }
    // Needed because the source is animated; it pushes the changed buffer to the existing image.
    source.newPixels();
  }

  public void toggleImage(){
    System.out.println("Toggle Image...");
    view.toggleImage();
  }

  public void toggleMask(){
    System.out.println("Toggle mask...");
    showMask=!showMask;
    parameterChanged();
  }

  public void selectAll(){
    System.out.println("Select all");
    setSelection(1);
  }

  public void selectNone(){
    System.out.println("Deselect all");
    setSelection(0);
  }

  public void setPixelType(int type){
    switch (type){
      case 0: System.out.println("Pixel type: red"); break;
      case 1: System.out.println("Pixel type: green"); break;
      case 2: System.out.println("Pixel type: blue"); break;
      case 3: System.out.println("Pixel type: average"); break;
    }  
    para.pixtype=type;
    // gi is refreshed before parameterChanged, so refreshImage reads the mask and selection that
    // already reflect the new parameters.
    gi.refresh(para);
    parameterChanged();
  }

  public void increaseThreshold(){
    setThreshold(para.threshold+deltaThreshold);
  }
  public void decreaseThreshold(){
    setThreshold(para.threshold-deltaThreshold);
  }

  public void setThreshold(int val){
    para.threshold=val;
    // Clamped to 0..255, so 255 plus one step stays 255.
    if (para.threshold<0) para.threshold=0;
    if (para.threshold>255) para.threshold=255;
    System.out.println("Threshold set to "+para.threshold);
    gi.refresh(para);
    parameterChanged();
  }
    
  public void increaseClusterSize(){
    setClusterSize(para.clustersize+deltaClusterSize);
  }
  public void decreaseClusterSize(){
    setClusterSize(para.clustersize-deltaClusterSize);
  }

  public void setClusterSize(int size){
    para.clustersize=size;
    // Only a floor is applied, e.g. 300 minus 400 becomes 0; there is no upper limit.
    if (para.clustersize<0) para.clustersize=0;
    System.out.println("Cluster size set to "+para.clustersize);
    gi.refresh(para);
    parameterChanged();
  }

/** KeyListener methods. **/
  public void keyPressed(KeyEvent e){
    // Single-key shortcuts; RecursiveKeyListener registered this listener on the frame's children
    // as well, so keys work wherever focus is.
    if (e.getKeyCode()==KeyEvent.VK_I)
       toggleImage();
    else if (e.getKeyCode()==KeyEvent.VK_P)
       setPicking();
    else if (e.getKeyCode()==KeyEvent.VK_L)
       setSymPicking();
    else if (e.getKeyCode()==KeyEvent.VK_A)
       control.removeSymline();
    else if (e.getKeyCode()==KeyEvent.VK_O)
      openImage();
    else if (e.getKeyCode()==KeyEvent.VK_X)
      saveParameters();
    else if (e.getKeyCode()==KeyEvent.VK_M)
      toggleMask();
    else if (e.getKeyCode()==KeyEvent.VK_S)
      selectAll();
    else if (e.getKeyCode()==KeyEvent.VK_D)
      selectNone();
    else if (e.getKeyCode()==KeyEvent.VK_F1)
      setPixelType(0);
    else if (e.getKeyCode()==KeyEvent.VK_F2)
      setPixelType(1);
    else if (e.getKeyCode()==KeyEvent.VK_F3)
      setPixelType(2);
    else if (e.getKeyCode()==KeyEvent.VK_F4)
      setPixelType(3);
    else if (e.getKeyCode()==KeyEvent.VK_OPEN_BRACKET)
      decreaseThreshold();
    else if (e.getKeyCode()==KeyEvent.VK_CLOSE_BRACKET)
      increaseThreshold();
    else if (e.getKeyCode()==KeyEvent.VK_SEMICOLON)
      decreaseClusterSize();
    else if (e.getKeyCode()==KeyEvent.VK_COMMA)
      increaseClusterSize();
  }

  public void keyReleased(KeyEvent e){
  }

  public void keyTyped(KeyEvent e){
  }

/** ActionListener methods. **/
    public void actionPerformed (ActionEvent e)  {
    // Menu items are told apart by comparing the event source with the stored items.
    if (e.getSource().equals(saveItem))
      saveParameters();
    else if (e.getSource().equals(openItem))
      openImage();
  }

  public void parameterChanged(){
    refreshImage(gi, para);
    // Hands the view the current image object, which is replaced only when source was reset.
    view.setImage(image);
    resetStatus();
  }

  public void resetStatus(){
    // Cuts at the last slash of either kind, e.g. "C:\imgs\a.png" gives "a.png"; when there is
    // none, max is -1 and the whole name is kept.
    int slash1 = gi.imageName.lastIndexOf("/");
    int slash2 = gi.imageName.lastIndexOf("\\");
    String imgname=gi.imageName.substring(Math.max(slash1,slash2)+1, gi.imageName.length());
    String first="Image: "+imgname+"  ";
    first+=Integer.toString(wid)+"x"+Integer.toString(hit)+"  ";
    String second = "Location: ("+Integer.toString(curx)+","+Integer.toString(cury)+")";
    Color color=new Color(getCurrentPixelColor());
    second+=" Color: ("+Integer.toString(color.getRed())+"," 
                    +Integer.toString(color.getGreen())+","
                    +Integer.toString(color.getBlue())+")";
    statusLabel.setText(first+second);
  }
  
  public int getCurrentPixelColor(){
    // Row-major index into the original image pixels, not the tinted buffer.
    return gi.getPixels()[cury*wid+curx];
  }

  public void updateLocation(int x, int y){
    // Same view-to-image scaling as getComponentId.
    curx= wid*x/view.getSize().width;
    cury= hit*y/view.getSize().height;
    resetStatus();
  }

  public void setPicking(){
    // Normal picking and symmetry-line picking are exclusive; each setter clears the other before
    // the view repaints.
    pickingMode=true;
    symMode=0;
    view.repaint();
  }
  public void setSymPicking(){
    symMode=1;
    pickingMode=false;
    view.repaint();
  }

}
