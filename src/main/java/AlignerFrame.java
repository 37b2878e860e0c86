/*
 * Browses the image files of one folder in an AWT window and runs stack-processing commands on
 * that folder. It also keeps a most-recent-first history of up to maxHistory folders, each paired
 * with the image index last viewed there. The history is read from recentName in the constructor
 * and written back in close. All menu, checkbox and key events come back to this frame. Each
 * command that takes time is wrapped in acquireLock/releaseLock on isBusy, so events that arrive
 * while it runs are ignored. Commands that produce a new folder pass it to resetFolder, which
 * pushes the previous folder into history, rebuilds the history menu and reloads imageNames, so
 * the viewer shows imageNames[counter].
 */
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Acts as its own listener for every menu item, the info checkbox and key presses, so all dispatch
 * happens in actionPerformed, itemStateChanged and keyPressed by comparing event sources.
 */
class AlignerFrame extends Frame implements
  ActionListener,KeyListener,ItemListener {

  // image folder path
  String currentFolder=null; 

  // parent folder path
  String parentFolder=null;

  // names of image files in the folder
  String [] imageNames=null;

  // counter of currently shown image
  int counter=0;

  // ***** BEGIN implementing a capped queue of folder paths 
  // ***** and image indices based on LIFO quantities

  // array of recent image folder paths
  String [] historyFolders=null;

  // array of recent image indices
  int [] historyIndices=null;

  // number of previous folder paths that have been cached
  int totalHistory=0;

  // maximum number of folder paths that are cached
  int maxHistory=20;

  // ***** END implementing a capped queue of folder paths 
  // ***** and image indices based on LIFO quantities

  // dimensions of the Aligner GUI
  int sizex, sizey;

  // extensions of files analyzed
  String [] suffixes={".bmp",".jpg",".tif",".png"};

  // Aligner title
  String title="Image Aligner (Version 1.0)";

  // default message displayed in status bar
  String readyMessage="Press Up or Down to browse through the images.";

  // default image displayed at startup
  String defaultImageName="default.jpg";

  // cached folder histories stored on the harddrive
  String recentName="recent.txt";

  // Image viewer
  Viewer viewer=null; 

  // Status bar
  StatusLabel statusLabel; 

  // Menu items
  MenuItem loadFolderItem, gotoImageItem;
  Menu historyMenu;
  /**
   * Created once with maxHistory entries and only relabelled later; menu entry i always shows
   * history slot i, which is how actionPerformed maps a clicked entry to resetFolder(i).
   */
  MenuItem [] historySubItems;
  MenuItem exitItem;
  CheckboxMenuItem viewInfoItem;
  MenuItem autoAlign2dItem, inspect2dItem;
  MenuItem getOrientation3dItem, verticalAlign3dItem, resample3dItem;
  MenuItem warpPairItem, warpStackItem, smoothWarpStackItem;
  MenuItem viewHistogramItem, normalizeHistogramItem, 
    cutItem, standardItem;

  // locks while a certain process is running
  boolean isBusy=false;

  /**
   * Both history arrays must exist before initGUI, because initGUI labels the menu from them.
   */
  public AlignerFrame(int sizex, int sizey) {

    this.sizex=sizex;
    this.sizey=sizey;
   
    // initialize cached history records
    historyFolders=new String[maxHistory];
    historyIndices=new int[maxHistory];

    // load in cached history records
    if (new File(recentName).exists()) {
      try {
        BufferedReader br=new BufferedReader(new FileReader(recentName));
        // The file's first line holds the entry count, followed by one path line and one index
        // line per entry, the same layout close writes.
        int count=Integer.parseInt(br.readLine());
        for (int i=0; i<count; i++) {
          // Surrounding whitespace is trimmed from each stored path before it is used as a folder
          // path.
          historyFolders[i]=br.readLine().trim();
          historyIndices[i]=Integer.parseInt(br.readLine());
          totalHistory=i+1;
        }
        // A read error or a short or malformed file is swallowed, so the frame still opens with
        // the complete entries read before the failure.
        br.close();
      }
      catch (IOException | RuntimeException e) {}
    }

    // initiate GUI
    initGUI();

  }

  // Set up graphic user interface
  public void initGUI() {

    // set frame title
    setTitle(title); 

    // menu bar
    MenuBar menuBar=new MenuBar();

    // menu tabs
    Menu fileMenu=new Menu("File");
    Menu viewMenu=new Menu("View");
    Menu align2dMenu=new Menu("2D Alignment");
    Menu align3dMenu=new Menu("3D Alignment");
    Menu dualWarpMenu=new Menu("3D Reconstruction");
    Menu visualizeMenu=new Menu("Visualization");

    // file submenu
    loadFolderItem=new MenuItem("Load folder...");
    exitItem=new MenuItem("Exit");
    historyMenu=new Menu("Recent folders");
    fileMenu.add(loadFolderItem);
    fileMenu.add(historyMenu);
    fileMenu.add("-"); // create a line 
    fileMenu.add(exitItem);
    // Every history item gets this frame as listener up front, so later menu rebuilds only relabel
    // and re-add items and never register listeners twice.
    historySubItems=new MenuItem[maxHistory];
    for (int i=0; i<maxHistory; i++) {
      historySubItems[i]=new MenuItem();
      historySubItems[i].addActionListener(this);
    }
    // Only the first totalHistory slots are put in the menu; the rest stay unattached until the
    // history grows.
    for (int i=0; i<totalHistory; i++) {
      historySubItems[i].setLabel(historyFolders[i]);
      historyMenu.add(historySubItems[i]);
    }
    // view submenu
    viewInfoItem=new CheckboxMenuItem("View Image Info (CAP)");
    // Starts checked; keyPressed flips this state by hand whenever Caps Lock toggles the viewer,
    // keeping the checkbox in step with it.
    viewInfoItem.setState(true); 
    gotoImageItem=new MenuItem("Goto image...");
    viewMenu.add(gotoImageItem);
    viewMenu.add("-"); 
    viewMenu.add(viewInfoItem);

    // 2D align submenu
    autoAlign2dItem=new MenuItem("Automatic segment and align ...");
    inspect2dItem=new MenuItem("Inspect aligned images ...");
    align2dMenu.add(autoAlign2dItem);
    align2dMenu.add(inspect2dItem);
    
    // 3D align submenu
    getOrientation3dItem=new MenuItem("Get orientation...");
    verticalAlign3dItem=new MenuItem("Vertical align...");
    resample3dItem=new MenuItem("Rotate planes...");
    align3dMenu.add(getOrientation3dItem);
    align3dMenu.add(verticalAlign3dItem);
    align3dMenu.add(resample3dItem);

    // 3D reconstuction submenu
    standardItem=new MenuItem("Equalize...");
    cutItem=new MenuItem("Cut cross-sections...");
    viewHistogramItem=new MenuItem("View histogram");
    normalizeHistogramItem=new MenuItem("Normalize histogram...");
    warpPairItem=new MenuItem("Warp two images...");
    warpStackItem=new MenuItem("Compute pairwise warps ...");
    smoothWarpStackItem=new MenuItem("Reconstruct volume...");
    dualWarpMenu.add(standardItem);
    dualWarpMenu.add("-"); 
    dualWarpMenu.add(viewHistogramItem);
    dualWarpMenu.add(normalizeHistogramItem);
    dualWarpMenu.add("-"); 
    dualWarpMenu.add(warpStackItem);
    dualWarpMenu.add(smoothWarpStackItem);
    visualizeMenu.add(cutItem);

    // add the shown submenus
    menuBar.add(fileMenu);
    menuBar.add(viewMenu);
    menuBar.add(dualWarpMenu);
    menuBar.add(visualizeMenu);
    setMenuBar(menuBar);

    // add action listener to the shown menu items
    loadFolderItem.addActionListener(this);
    exitItem.addActionListener(this);
    viewInfoItem.addItemListener(this);
    gotoImageItem.addActionListener(this);
    viewHistogramItem.addActionListener(this);
    normalizeHistogramItem.addActionListener(this);
    cutItem.addActionListener(this);
    standardItem.addActionListener(this);
    warpStackItem.addActionListener(this);
    smoothWarpStackItem.addActionListener(this);

    // image viewer display the image in the center of the GUI
    viewer=new Viewer(defaultImageName);

    // status bar with green progress bar
    statusLabel=new StatusLabel(readyMessage,sizex,20);
    statusLabel.setBackground(Color.black);
    statusLabel.setForeground(Color.white);
    statusLabel.setProgress(new Color(0,200,0));

    // arrange viewer and status bar
    setLayout(new BorderLayout());
    add("Center",viewer);
    add("South",statusLabel);

    // capture all components' events
    RecursiveKeyListener.addKeyListenerRecursively(this,this);

    // close this window
    addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e){
          // Closing the window goes through close, so the history is saved before the program
          // exits.
          close();
        }
      });

  } // initGUI()

  // show the image browser windows
  public void init() {
      
    setBounds(100,100,sizex,sizey);
    show();
      
  } // init()

  // acquire lock to start a particular operation
  // return true if the process can start
  public boolean acquireLock(String s) {

    // Returns false without touching the status text when busy. After a true return the caller
    // must call releaseLock, or every later menu and key command stays ignored by the testLock
    // checks.
    if (!isBusy) {
      isBusy=true;
      statusLabel.setText(s+"...");
      return true;
    }
    return false;

  } // acquireLock()

  // check whether a particular operation is running
  public boolean testLock() {

    return isBusy;

  } // testLock()

  // release lock when a particular operation stops
  public void releaseLock() {

    // Also resets the status bar to the browsing hint that any operation may have overwritten.
    isBusy=false;
    statusLabel.setText(readyMessage);

  } // releaseLock()

  /**
   * Saves history and ends the program. Before writing, it pushes the open folder and its index to
   * the front using the same shift as resetFolder.
   */
  public void close() { 

    // insert into cached history
    if (currentFolder!=null) {

      // increase history queue capacity by 1
      if (totalHistory<maxHistory) totalHistory++;

      // old path and counter pairs move out 1 slot
      for (int i=totalHistory-1; i>0; i--) {
        historyFolders[i]=historyFolders[i-1];
        historyIndices[i]=historyIndices[i-1];
      }

      // first slot store current folder path
      historyFolders[0]=currentFolder;
      historyIndices[0]=counter;

    }

    // write cached history
    try {
      BufferedWriter bw=new BufferedWriter(new FileWriter(recentName));
      // Written in the layout the constructor reads back: the count first, then a path line and an
      // index line per entry.
      bw.write(Integer.toString(totalHistory)+"\n"); 
      for (int i=0; i<totalHistory; i++) {
        bw.write(historyFolders[i]+"\n");
        bw.write(Integer.toString(historyIndices[i])+"\n");
      }
      bw.close();
    }
    catch (IOException e) {}

    // Runs even when writing failed, since the IOException above is ignored.
    System.exit(0);

  } // close()

  // change current image by given offset Cindex
  public void changeImage(int Cindex) {

    // Clamps the target instead of wrapping. With 5 images and counter 4, an offset of +1 gives 5,
    // which is clamped to 4; at counter 0, an offset of -1 stays at 0. Nothing happens when no
    // images are loaded.
    if (imageNames!=null && imageNames.length>0) {

      int nIndex=counter+Cindex;

      if (nIndex<0) nIndex=0;
      else if (nIndex>=imageNames.length) nIndex=imageNames.length-1;

      counter=nIndex;
      updateImage();

    }

  } // changeImage()

  // update currently shown image 
  public void updateImage() {

    if (viewer!=null) {

      // The range check also covers a restored history index that is now past the end of the list.
      if (imageNames!=null && counter>=0 && counter<imageNames.length) {
        viewer.loadImage(imageNames[counter]);
      }
      else {
        viewer.loadImage(defaultImageName);
      }
    }

  } // updateImage()

  // reset image browser to display a particular folder
  public void resetFolder(String folderPath) { 

    // check if the folder is valid
    if (FileTools.checkFolder(folderPath,false)) {

      // insert into cached history, if this is not initial launch
      if (currentFolder!=null) {

        // increase history queue capacity by 1
        if (totalHistory<maxHistory) totalHistory++;

        // old path and counter pairs move out 1 slot
        for (int i=totalHistory-1; i>0; i--) {
          historyFolders[i]=historyFolders[i-1];
          historyIndices[i]=historyIndices[i-1];
        }

        // first slot store current folder path
        historyFolders[0]=currentFolder;
        historyIndices[0]=counter;

      }

      // regenerate folder history menu
      historyMenu.removeAll();
      for (int i=0; i<totalHistory; i++) {
        historySubItems[i].setLabel(historyFolders[i]);
        historyMenu.add(historySubItems[i]);
      }

      // update current folder path
      currentFolder=folderPath;
      File fCurrentFolder=new File(currentFolder);
      // Remembered so the next Load folder dialog opens beside the current folder.
      parentFolder=fCurrentFolder.getParent();
      // A new folder always starts at its first image.
      counter=0;

      // find all image files inside this folder
      imageNames=FileTools.getFilesFullPath(currentFolder,suffixes);
      updateImage();

    }

  } // resetFolder(String folderPath)

  // overloaded resetFolder to choose from historical folders
  public void resetFolder(int choice) {

    // Out-of-range choices are ignored; valid ones come only from history menu clicks.
    if (choice>=0&&choice<totalHistory) {

      String folderPath=historyFolders[choice];
      int folderIndex=historyIndices[choice];

      // check if the folder is valid
      if (FileTools.checkFolder(folderPath,false)) {

        // remove the chosen entry, moving the entries behind it forward
        for (int i=choice; i<totalHistory-1; i++) {
          historyFolders[i]=historyFolders[i+1];
          historyIndices[i]=historyIndices[i+1];
        }
        totalHistory--;

        // insert into cached history, if this is not initial launch
        if (currentFolder!=null) {

          // increase history queue capacity by 1
          if (totalHistory<maxHistory) totalHistory++;

          // old path and counter pairs move out 1 slot
          for (int i=totalHistory-1; i>0; i--) {
            historyFolders[i]=historyFolders[i-1];
            historyIndices[i]=historyIndices[i-1];
          }

          // first slot store current folder path
          historyFolders[0]=currentFolder;
          historyIndices[0]=counter;

        }

        // regenerate folder history menu
        historyMenu.removeAll();
        for (int i=0; i<totalHistory; i++) {
          historySubItems[i].setLabel(historyFolders[i]);
          historyMenu.add(historySubItems[i]);
        }

        // update current folder path
        currentFolder=folderPath;
        File fCurrentFolder=new File(currentFolder);
        parentFolder=fCurrentFolder.getParent();
        // Restores the saved position. If the folder now holds fewer files, updateImage shows the
        // default image until the user moves.
        counter=folderIndex;

        // find all image files inside this folder
        imageNames=FileTools.getFilesFullPath(currentFolder,suffixes);
        updateImage();

      }
    }

  } // resetFolder(int choice)

  // a new image folder is loaded
  public void loadFolder() { 

    // Before any folder is loaded, parentFolder is still null when passed to the dialog.
    String newFolder=FileTools.openFolder(this,parentFolder);
    resetFolder(newFolder);

  } // loadFolder()

  // ensure that a folder containing images is currently loaded
  public boolean checkImages() {

    // Shows a message and returns false, so callers stop before taking the lock.
    if (imageNames==null || imageNames.length<=0) {

      MessageDialog loadDialog=new MessageDialog
        (this,"Please load a folder containing images",true,false,null);
      loadDialog.init();
      return false;

    }
    else {

      return true;

    }

  } // checkImages() 

  // jump to the input image number
  public void jumpToImage() {

    // JumpToDialog writes the entered text into this one-element array; a null entry means the
    // dialog was cancelled. imageNames must be non-null here, which callers ensure with
    // checkImages.
    String [] promptInfo=new String[1];
    JumpToDialog jumpDialog=
      new JumpToDialog(this,promptInfo,imageNames.length);
    jumpDialog.init();
    int imageIndex=0;

    // no response, user pressed cancel
    if (promptInfo[0]==null) {

      return;

    }
    else {

      // parse the entered number
      boolean noErrors=true;
      try {
        imageIndex=Integer.parseInt(promptInfo[0]);
      } catch (NumberFormatException e) {
        noErrors=false;
      }

      // valid index: jump to that image
      if (noErrors && (imageIndex>0 && imageIndex<=imageNames.length)) {

        // Converts the 1-based number into an offset from the current image. For example, with
        // counter 2 and input 7 the offset is 4, and changeImage sets counter to 6, the seventh
        // image.
        int Cnum=imageIndex-1-counter;
        changeImage(Cnum);
        return;

      }
      else {

        MessageDialog numberDialog=new MessageDialog
          (this,"Please input a number between 1 and "+
           Integer.toString(imageNames.length),true,false,null);
        numberDialog.init();

      }

    }

  } // jumpToImage()

  /**
   * Handles only the info checkbox. AWT has already flipped the checkbox state by the time this
   * runs, and the viewer is toggled to match, or the checkbox flipped back.
   */
  public void itemStateChanged(ItemEvent e) {

    // check whether there are other processes operating; the checkbox goes back to the viewer's
    // state when it is not toggled
    if (testLock()) { viewInfoItem.setState(!viewInfoItem.getState()); return; }

    // toggle image info viewer
    if (e.getSource().equals(viewInfoItem)) {

      if (!checkImages() || !acquireLock("Toggling image info")) {
        viewInfoItem.setState(!viewInfoItem.getState());
        return;
      }

      viewer.toggleInfo();
      releaseLock();

    } // toggle info viewer 

  } // itemStateChanged()

  /**
   * History entries are checked first. They reload a folder without taking the lock, and the loop
   * covers only the entries currently in the menu.
   */
  public void actionPerformed(ActionEvent e) {

    // check whether there are other processes operating
    if (testLock()) return;

    // choose from historical folder paths
    for (int i=0; i<totalHistory; i++) {
      if (e.getSource().equals(historySubItems[i])) {
        resetFolder(i);
        return;
      }
    }

    if (e.getSource().equals(exitItem)) {

      close();

    } // exit

    // prompt to find and load a new folder
    else if (e.getSource().equals(loadFolderItem)) {

      if (acquireLock("Loading image folder")) {
        loadFolder();
        releaseLock();
      }

    }

    // prompt to jump to a particular valid index in the folder 
    else if (e.getSource().equals(gotoImageItem)) {

      if (!checkImages() || !acquireLock("Jumping to image")) return;
      jumpToImage();
      releaseLock();

    }

    // view histogram for all the images in the stack 
    else if (e.getSource().equals(viewHistogramItem)) {

      if (!checkImages() || 
        !acquireLock("Analyzing images histogram")) return;
      // Only displays results, so the current folder stays loaded.
      Histogram.viewHistogram(currentFolder,suffixes,statusLabel,this);
      releaseLock();
    }

    // normalize histogram for all images in the stack
    // and load the returned folder
    else if (e.getSource().equals(normalizeHistogramItem)) {

      if (!checkImages() ||  
        !acquireLock("Normalizing images histogram")) return;

      // Loads the folder it returns; resetFolder leaves the display unchanged if that path fails
      // its folder check.
      String newFolder=Histogram.normalizeHistogram(
        currentFolder,suffixes,statusLabel,this); 
      resetFolder(newFolder);

      releaseLock();
    }

    else if (e.getSource().equals(cutItem)) {

      if (!checkImages() || 
        !acquireLock("Cutting cross-sections through image stack")) return;

			// Like normalizing, the resulting folder replaces the current one when it is valid.
			String newFolder=Crosscut.viewCrosscut(
        currentFolder,suffixes,statusLabel,this); 

			resetFolder(newFolder);

      releaseLock();

    }

    else if (e.getSource().equals(standardItem)) {

      if (!checkImages() || 
        !acquireLock("Equalizing image size and grayscale")) return;
		String newFolder=Equalize.equalize(currentFolder,suffixes,statusLabel,this);

			resetFolder(newFolder);

      releaseLock();

    }

    else if (e.getSource().equals(warpStackItem)) {

      if (!checkImages() || 
        !acquireLock("Compute pairwise image warps")) return;
      // Returns nothing here, so the same folder stays on screen afterwards.
      WarpStack.warp(currentFolder,suffixes,statusLabel,this);
      releaseLock();

    }

    // compute the smooth volume and load the returned folder
    else if (e.getSource().equals(smoothWarpStackItem)) {

      if (!checkImages() || 
        !acquireLock("Compute smooth volume")) return;

      // The returned volume folder is loaded the same way as the other processing results.
      String newFolder=SmoothStack.smooth(currentFolder,suffixes,statusLabel,this);
			resetFolder(newFolder);

      releaseLock();

    }

  } // actionPerformed()

  /**
   * Ignored while an operation holds the lock. Arrow keys need no lock because changeImage only
   * moves within the loaded list.
   */
  public void keyPressed(KeyEvent e) {

    // check whether there are other processes operating
    if (testLock()) return;

    // toggle info viewer
    if (e.getKeyCode()==KeyEvent.VK_CAPS_LOCK) {

      viewer.toggleInfo();
      // Calling setState does not send an item event, so itemStateChanged is not triggered a
      // second time.
      viewInfoItem.setState(!viewInfoItem.getState());

    }

    // move to previous image
    else if (e.getKeyCode()==KeyEvent.VK_UP) {

      changeImage(-1);

    }

    // move to next image
    else if (e.getKeyCode()==KeyEvent.VK_DOWN) {

      changeImage(1);

    }

    // prompt for index to jump to
    else if (e.getKeyCode()==KeyEvent.VK_G) {

      // Does the same as the Goto image menu item, including the image check and the lock.
      if (!checkImages() || !acquireLock("Jumping to image")) return;
      jumpToImage();
      releaseLock();

    }

  } // keyPressed()

  /**
   * Empty because the KeyListener interface requires these methods, and only key presses are used.
   */
  public void keyReleased(KeyEvent e) {} 
  public void keyTyped(KeyEvent e) {} 

} // AlignerFrame()
