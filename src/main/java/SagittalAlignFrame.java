/*
 * Lets the user place a folder of JPG slice images along the Z axis of a sagittal image by
 * choosing key slices, interpolating the rest and saving the result. The constructor runs in a
 * fixed order: read the sagittal profile, list the images, load or create the
 * TranslationParameter, measure each image's tissue bar, then build the SagittalViewer and the
 * menus. Each step reads fields that the earlier steps set. SagittalViewer paints para, imgBars
 * and keyId and calls setKey, selectKey, deleteKey and moveKey from mouse events. Every key change
 * ends in computeParameters, which rewrites each slice's Z and Y and repaints.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Vector;

class SagittalAlignFrame extends Frame implements ActionListener, KeyListener 
{
    /**
     * May be null; every use checks for null first, so the frame also runs without an
     * ImageProcessorFrame.
     */
    ImageProcessorFrame owner = null;
    /**
     * Created by the first viewImage call and then reused: later calls load the new file into the
     * same window.
     */
    ImageViewerFrame viewer = null;

    String imgFolder;                // Image folder
    int    numImages;                // No of images
    /**
     * Slice number that computeParameters pins to front; slice number 1 is pinned to end, and the
     * file-name numbers in between are interpolated.
     */
    int    totalSlices;              // For control slices
    String[] imgFiles;               // To hold the image names
    String transFile = "translation.par"; // Translation parameter file

    TranslationParameter para;    
              // Translation parameters for all slices
    boolean hasPara = false;  // Whether the parameter file is already there
    /**
     * One row per image: [0] is the bar center and [1] is the half height, in the same Y units as
     * para.Ycoords. getImageBars fills it and setBarY moves it.
     */
    float[][] imgBars;

    String sagFile;                  // Sagittal file name
    SagittalReader sagReader = null; // Sagittal file reader

    boolean    isActive = false;
    SagittalViewer view;

    MenuItem resetItem;
    MenuItem saveItem;

    String title = "Sagittal Aligner";  // Title string
    int    sizex, sizey;        // Window height and width
    int    mode = 2;        // 0: drag 1:beta 2: beta adjust

    boolean isFront = true;
    /**
     * front and end bound the Z range used by computeParameters and moveKey; resetParameters
     * restores them from sagReader.Zrange.
     */
    float   front;            // Distance to cortical surface
    float   end;              // Distance to the body end 

    /**
     * getTranslationObject replaces this with para.keySlices. It holds image row indices, not file
     * slice numbers, kept in ascending order.
     */
    Vector  keyId;            // List of key slices

    /**
     * Index into keyId, not an image row; -1 means no key is selected.
     */
    int    curKey;            // Current selected key slice

    public SagittalAlignFrame(int sizex,int sizey,   // Image window size
                              String imgFolder,      // Image folder name
                              String sagFile,        // Sagittal file name
                              int totalSlices,  // -1: use all images
                              ImageProcessorFrame owner) 
    {
        this.owner = owner;  // owner is the image processor frame
        
        this.imgFolder = imgFolder;

        // transFile becomes a path inside the image folder, so getTranslationObject and
        // saveParameters use the same file.
        transFile = imgFolder + "/" + transFile;

        this.sagFile = sagFile;
        
        sagReader = new SagittalReader(this.sagFile);

        front = sagReader.Zrange[0];  // From 6.0 to -9.0
        end = sagReader.Zrange[1];

        keyId = new Vector();
        curKey = -1;       // No key selected
        
        // verifyFiles must run before getTranslationObject, which compares para.numSlices with
        // numImages. getTranslationObject must run before getImageBars, which reads para.pixelSize
        // and para.Ycoords.
        verifyFiles();  // Get all of the translated images

        if(totalSlices > 0) {
            this.totalSlices = totalSlices;
        }
        else{
            this.totalSlices = numImages;
        }
        
        getTranslationObject();  // Get initial translation parameters
        
        // Without a parameter file, this call ends in resetParameters and then modified. The frame
        // is not showing yet, so modified skips view.repaint while view is still null.
        getImageBars();   // Get the skin surface

        view = new SagittalViewer(this);

        this.sizex = sizex;
        this.sizey = sizey;

        initGUI();   // Create menu bar, add window listener and the view panel

        // Add keyListener recursively
        RecursiveKeyListener.addKeyListenerRecursively(this, this);
    }

    public void init() 
    {
        isActive = true;
        this.setBounds(100,100,sizex,sizey);
        this.show();
    }

    // This function calls the ImageViewerFrame, which is a sub frame
    public void viewImage() 
    {
        // curslice is -1 when no slice lies near the mouse, and this range check skips that case.
        if(view.curslice >= 0 && view.curslice < numImages) {
            String imgFile = imgFolder + "/" + imgFiles[view.curslice];
            // The first call builds the viewer window. Later calls load into it, show it again if
            // it was hidden, and then raise this frame above it.
            if(viewer == null) {
                viewer = new ImageViewerFrame(100, 400, imgFile);
                viewer.init();
            }
            else{
                viewer.loadImage(imgFile);
                if (!viewer.isShowing()) {
                    viewer.show();
                    this.toFront();
                }						
            }
        }
	
    }

    // Initialize the view panel
    public void initGUI()
    {
        // Initialize Menu Bar
	resetItem = new MenuItem("Reset (r)");
	saveItem = new MenuItem("Save parameters (x)");
        
        resetItem.addActionListener(this);
        saveItem.addActionListener(this);

        this.setTitle(title);

        MenuBar menuBar = new MenuBar();
        
	Menu fileMenu;
 
	fileMenu = new Menu("File");
	fileMenu.add(resetItem);
	fileMenu.add(saveItem);

        menuBar.add(fileMenu);
		
	setMenuBar(menuBar);

        this.setLayout(new BorderLayout());

        this.add("Center", view);

        // Closing only hides this frame and the viewer; neither is disposed, so init can show the
        // frame again with its state intact. An owning processor is told the alignment is over.
        this.addWindowListener ( new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e){
                        setVisible(false);
                        if(viewer != null) viewer.setVisible(false);
                        if(owner != null) owner.alignFinished();
                    }
                });
    }

    // Verify every file in the input directory
    public void verifyFiles() 
    {
        File imageFile = new File(imgFolder);

        if(!imageFile.exists()){
            System.err.println("Folder does not exist.");
            System.exit(1);
        }
		
        // The filter accepts names ending in ".jpg" in any letter case. Sorted by name, this order
        // is the row order used everywhere else, and computeParameters expects slice numbers to
        // rise with the row.
        imgFiles = imageFile.list(new FilenameFilter(){
                // Accept only JPG files
                public boolean accept(File dir, String name) {
                    if (name.toLowerCase().endsWith(".jpg")) {
                        return true;
                    }
                    return false;
                }
            });

        // list returns null when the path is not a readable directory; that case and the case of
        // no matches both end the program with status 1.
        if(imgFiles == null || imgFiles.length == 0){
            System.err.println("Empty folder.");
            System.exit(1);
        }
        Arrays.sort(imgFiles);

        if(owner != null) {
            owner.setTotal(imgFiles.length);  // Report the image count to the ImageProcessorFrame
        }
        numImages = imgFiles.length;
    }

    // Get Translation parameters from transFile
    public void getTranslationObject() 
    {
        // An existing file sets hasPara, so getImageBars keeps the loaded positions instead of
        // resetting them. A slice count that differs from the folder ends the program with status
        // 0.
        if(new File(transFile).exists()){
            hasPara = true;
            para = new TranslationParameter(transFile);
				
            if(para.numSlices != numImages) {
                System.err.println("Incompatible image numbers.");
                System.exit(0);
            }
        }
        else{
            para = new TranslationParameter(numImages);
        }
        
        // This assignment shares the Vector, so key edits here change para.keySlices, and
        // saveParameters writes them along with the rest of para.
        keyId = para.keySlices;   // keyId is a vector including all of the key slices (user selected).
        // keyId only changes when adding /removing a key.
        
        System.out.println( "Translation object retieved." );
    }


    /**
     * For each image, store the center and half height of the tissue in the image (drawn as slice lines).
     * This function finds the boundary between tissue and white space along one column of the image.
     * Without a parameter file, it also sets default parameters via resetParameters().
     */
    public void getImageBars() 
    {
        imgBars = new float[numImages][2];   // To store the center and half height of the tissue in the image
        int[] imgSize = new int[2];
        System.out.println();
        for(int i = 0; i < numImages; i++) {
            // getPixels fills imgSize with the width and height; data is read row-major as y *
            // width + x.
            int[] data = ImageAligner.getPixels(  imgFolder + "/" + imgFiles[i], imgSize  );
            // The sampled column lies 0.24 / pixelSize pixels right of the center, and it must
            // stay below the image width for index to address that column.
            int xpos = imgSize[0] / 2 + (int)( 0.24f / para.pixelSize );   // Sample a column right of the image center
            int minPos = imgSize[1],maxPos = -1;
            for(int y = 0; y < imgSize[1]; y++) {
                int index = y * imgSize[0] + xpos;                
                
                // Only exact white counts as background. Color(int) ignores the alpha byte, so any
                // other RGB value counts as tissue.
                if( !new Color( data[index] ).equals( Color.white ) ){
                    if(minPos > y) minPos = y;
                    if(maxPos < y) maxPos = y;
                }
            }
            
            // Pixel rows are shifted by the slice's Y coordinate. Example: with Ycoords 1.0,
            // pixelSize 0.01 and tissue in rows 100 to 300, the bar runs from 2.0 to 4.0, with
            // center 3.0 and half height 1.0. An all-white column leaves minPos at the height and
            // maxPos at -1, which gives a negative half height.
            float minValue = para.Ycoords[i] + minPos * para.pixelSize;
            float maxValue = para.Ycoords[i] + maxPos * para.pixelSize;
            imgBars[i][0] = (minValue + maxValue) / 2;
            imgBars[i][1] = (maxValue - minValue) / 2;

            System.out.println("Bars from " + minValue + " to " + maxValue );

            if(owner != null){
                owner.updateImageCount();  // For displaying image counts
            }
        }            

        if(hasPara == false) {
            resetParameters();
        }
    }

    // Move the bar center of a slice to y, shifting its Y coordinate by the same amount
    public void setBarY(int slice,float y) 
    {
        // The offset between bar center and Ycoords is preserved. Example: with center 3.2 and
        // Ycoords 1.0 the shift is 2.2, so moving the center to 4.0 sets Ycoords to 1.8.
        float shift = imgBars[slice][0] - para.Ycoords[slice];
        imgBars[slice][0] = y;
        para.Ycoords[slice] = y - shift;
    }

    /**
     * With fit set, the bar center is pulled onto the sagittal curve at z; otherwise only the Z
     * coordinate changes.
     */
    public void setBarZ(int slice,float z,boolean fit) 
    {
        para.Zcoords[slice] = z;
        if(fit == true) {
            float[] bars = sagReader.getBar(z);
            setBarY(slice, bars[0]);
        }
    }

    public void keyPressed(KeyEvent keyEvent) 
    {
        // The same actions are reachable from the File menu through actionPerformed.
        if(keyEvent.getKeyCode() == KeyEvent.VK_R) {
            resetParameters();
        }
        else if(keyEvent.getKeyCode() == KeyEvent.VK_X) {
            saveParameters();
        }
        else if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            viewImage();
        }
    }

    public void keyTyped(KeyEvent keyEvent) {}

    public void keyReleased(KeyEvent keyEvent) {}

    public void resetParameters() 
    {
        front = sagReader.Zrange[0];
        end = sagReader.Zrange[1];

        // Keys are cleared before computeParameters, so the interpolation uses only the two pinned
        // ends. Rows 0 and numImages - 1 are then added as default keys, holding the Z values just
        // computed.
        keyId.removeAllElements();
        curKey = -1;
        computeParameters();

        // Add default key slices 0 and numImage - 1 into keyId
        keyId.addElement( new Integer(0) );
        keyId.addElement( new Integer(numImages - 1) );
    }

    // Linearly interpolates the Z coordinate of every slice between the key slices
    // (bounded by end and front) and fits each slice's bar to the sagittal curve via setBarZ
    public void computeParameters() 
    {
        // k holds slice numbers and Zk their Z values. The first entry pins slice 1 to end, the
        // last pins totalSlices to front, and the keys fill the middle in keyId order.
        int[] k = new int[keyId.size() + 2];
        float[] Zk = new float[keyId.size() + 2];

        k[0] = 1;
        Zk[0] = end;
        k[k.length-1] = totalSlices;
        Zk[k.length-1] = front;

        for(int i = 0; i < keyId.size(); i++) {
            int id = ((Integer)keyId.elementAt(i)).intValue();
            String fName = imgFiles[id];
            // The slice number is the file-name text before the first "_". A name without "_"
            // gives indexOf -1, and substring then throws.
            k[i+1] = Integer.parseInt(fName.substring(0, fName.indexOf("_")));
            Zk[i+1] = para.Zcoords[id];
        }

        // seg selects the segment k[seg]..k[seg+1] that holds the current row's slice, and it only
        // moves forward.
        int seg = 0;
        for(int row = 0; row < numImages; row++) {
            // Equal neighbours, such as k[0]=1 and a key on slice 1, form an empty segment;
            // skipping it avoids a zero denominator below.
            if (k[seg] == k[seg+1])  {  
                // Skip an empty segment
                seg++;
            }

            float Zv;

            String str = imgFiles[row];
            int slice = Integer.parseInt(str.substring(0, str.indexOf("_")));
            
            if (slice == k[seg]) Zv = Zk[seg];
            else if (slice == k[seg+1])  {
                Zv = Zk[seg+1];
                seg++;
            }
            else {
                // Example: with k 1 and 100, Zk -9 and 6, slice 50 gives 50 * (-15) / 99 + 6 =
                // about -1.58.
                Zv = ( k[seg+1] - slice) * ( Zk[seg] - Zk[seg+1] ) / (k[seg+1] - k[seg]) + Zk[seg+1];
            }
            
            // fit is true, so every slice's Y is also refitted to the sagittal curve at its new Z.
            setBarZ(row, Zv, true);
        }
        modified();
    }

    public void saveParameters() 
    {
        para.write(transFile);
        System.out.println( "Parameters saved." );
    }

    public void modified() 
    {
        // Repainting only while showing also keeps construction from touching view before it
        // exists.
        if(isShowing()) {
            view.repaint();
        }
    }

    public float getZMicron(int x) 
    {
	// Maps a view x linearly across the reader's Z range. Example: with width 600, x=300 gives 6 +
	// 300 * (-15) / 600 = -1.5.
	return x * (sagReader.Zrange[1] - sagReader.Zrange[0]) 
                      / view.getSize().width + sagReader.Zrange[0] ;
    }

    public void setKey(int slice) 
    {
        if(slice >= 0) {
            int index;
            boolean find = false;
			
            // keyId is ascending, so the scan stops at the first larger entry, which is where a
            // new key belongs.
            for(index = 0; index < keyId.size(); index++) {
                int kslice = ((Integer)keyId.elementAt(index)).intValue();
                if( kslice == slice ){
                    find = true;
                    break;
                }
                else if(kslice > slice)  // Already in ascending order, so find the right place to insert
                    break;
            }

            // Inserting at the found index keeps keyId ascending. The new key keeps the Z that
            // para.Zcoords already holds for its row, and computeParameters then treats it as
            // fixed.
            if(find == false) {
                keyId.insertElementAt(new Integer(slice), index);
                curKey = index;
                computeParameters();
            }
            else{
                curKey = index;
                view.repaint();
            }
        }
    }
    // Select the key for the given slice, if it is one
    public boolean selectKey(int slice) 
    {
        // Returns false both for a negative slice and for a slice that is not a key; only a match
        // changes curKey.
        if(slice >= 0) {
            boolean found = false;
            int i;
		
            for(i = 0; i < keyId.size(); i++) {
                int kslice = ((Integer)keyId.elementAt(i)).intValue();
                if( kslice == slice ){
                    found = true;
                    break;
                }
            }
            
            if(found == true) {
                curKey = i;
                view.repaint();
                return true;
            }
        }
        else{
            return false;
        }
        
        return false;
    }

    public void deleteKey() 
    {
        // The first and last keys can never be removed, so both ends of the interpolation stay
        // pinned.
        if(curKey > 0 && curKey < keyId.size()-1) {
            keyId.removeElementAt(curKey);
            curKey = -1;
            computeParameters();
        }
    }

    public void moveKey(int x) 
    {
        float z = getZMicron(x);
        if(curKey >= 0) {
            int id = ((Integer)keyId.elementAt(curKey)).intValue();
            float lb, ub;
            
            // The neighbouring keys' Z values bound the move; the last key is bounded by front and
            // the first by end.
            if(curKey == keyId.size() - 1) lb = front;
            else lb = para.Zcoords[((Integer)keyId.elementAt(curKey+1)).intValue()];
            
            if(curKey == 0) ub = end;
            else ub = para.Zcoords[((Integer)keyId.elementAt(curKey-1)).intValue()];
			
            // z must lie strictly between the bounds, whichever direction Z runs, so a key cannot
            // cross its neighbours. Example: with neighbours at -3 and 2, z=0 moves the key, while
            // z=2.5 is ignored.
            if( ( (lb < ub) && (z > lb) && (z < ub) ) ||
                ( (lb > ub) && (z < lb) && (z > ub) ) ) {
                para.Zcoords[id] = z;
                computeParameters();
            }
        }
    }

    public void actionPerformed(ActionEvent e) 
    {
        if(e.getSource().equals(resetItem)) {
            resetParameters();
        }
        else if(e.getSource().equals(saveItem)) {
            saveParameters();
        }
    }
}
