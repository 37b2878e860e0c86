/*
 * Shows the JPEG images of an aligned folder one at a time. The user steps through them with the
 * arrow keys and sends the current one to an ImageRepairFrame with F or the button. The matching
 * raw file is looked up by name in the raw folder. A fixed flag is kept per image and shared with
 * the owning ImageProcessorFrame when one is given, so the flags persist across validator windows.
 * verifyFiles must run before the view is built, because it fills imgnames.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

class ImageValidatorFrame extends Frame implements ActionListener, KeyListener {
  public boolean isActive;

  ViewImagePanel view=null;
  int sizex, sizey;
  ImageRepairFrame repair = null;
  ImageProcessorFrame processor = null;
  String rawdir, aligneddir;
  /**
   * Names of the .jpg files in the aligned folder, filled by verifyFiles in name order.
   */
  String[] imgnames = null;
  /**
   * One flag per entry of imgnames; it may be the same array as processor.fixed.
   */
  boolean[] fixed;
  /**
   * Index into imgnames of the image shown; keyPressed keeps it between 0 and imgnames.length-1.
   */
  int curImg = 0;
  Button fixImageButton;

	public ImageValidatorFrame(int x, int y, String raw, String aligned, ImageProcessorFrame proc) {
    processor = proc;
    rawdir = raw;
    aligneddir = aligned;
    // Must run first: it fills imgnames, which the view below reads at index 0, so the aligned
    // folder needs at least one .jpg.
    verifyFiles();
		setTitle("Image Validator");

		sizex = x;
		sizey = y;

    // GUI initialization
    view = new ViewImagePanel(this, aligneddir + "/" + imgnames[0]);

    fixImageButton = new Button("Fix This");
    fixImageButton.addActionListener(this);

    setLayout(new BorderLayout());
    add("Center", view);
    add("South", fixImageButton);

		addWindowListener(new ValidatorWindowListener(this));
    RecursiveKeyListener.addKeyListenerRecursively(this, this);
	} /* ImageValidatorFrame */

  public void verifyFiles() {
    File raw = new File(rawdir);
    File aligned = new File(aligneddir);
    // A missing folder, or one that is not a directory, ends the whole process with status 1.
    if (!raw.exists() || !raw.isDirectory() || !aligned.exists() || !aligned.isDirectory()) {
      System.err.println("Folders don't exist.");
      System.exit(1);
    }
    imgnames = aligned.list(
      new FilenameFilter() {
        public boolean accept(File dir, String s) {
          // The match ignores case, so .JPG files are listed too.
          if (s.toLowerCase().endsWith(".jpg"))
            return true;
          else
            return false;
        }
      }
    );
    Arrays.sort(imgnames);
    // Without a processor the flags are local. Otherwise the processor's array is created once and
    // reused, keeping the flags across validator windows; a reused array's length is not rechecked
    // against imgnames.
    if (processor == null) {
      fixed = new boolean[imgnames.length];
      for (int i=0; i<fixed.length; i++)
        fixed[i] = false;
    }
    else if (processor.fixed == null) {
      processor.fixed = new boolean[imgnames.length];
      for (int i=0; i<processor.fixed.length; i++)
        processor.fixed[i] = false;
      fixed = processor.fixed;
    }
    else
      fixed = processor.fixed;
  }

	public void init() {
	  isActive = true;
		this.setBounds(100, 100, sizex, sizey);
		this.show();
	} /* end of init */

  public void imageChanged() {
    // Reloads the view from aligneddir with the image at curImg.
    view.loadImage(aligneddir + "/" + imgnames[curImg]);
  }

  /* KeyListener implementation */
  public void keyPressed( KeyEvent e ) {
    // Down and up stop at the ends of the list instead of wrapping; F opens the repair window, as
    // the button does.
    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
      if (curImg < imgnames.length-1) {
        System.out.println("Next image...");
        curImg++;
        imageChanged();
      }
    }
    else if (e.getKeyCode() == KeyEvent.VK_UP) {
      if (curImg > 0) {
        System.out.println("Previous image...");
        curImg--;
        imageChanged();
      }
    }
    else if (e.getKeyCode() == KeyEvent.VK_F) {
      fixImage();
    }
  }
  public void keyTyped( KeyEvent e ) {}
  public void keyReleased( KeyEvent e ) {}
  /* end of KeyListener implementation */

  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(fixImageButton))
      fixImage();
  }

  public void fileCopy(String sourceName, String targetName) {
    try (FileOutputStream output = new FileOutputStream(targetName);
         FileInputStream   in = new FileInputStream(sourceName))
    {
      File       input = new File(sourceName);

      // Reads the whole source into one buffer sized by its length, then writes that buffer out.
      byte[]  buf = new byte[(int)input.length()];
      in.read(buf);
      output.write(buf);
    }
    catch (IOException e) {
      System.err.println("Not able to copy " + sourceName + " to " + targetName);
    }
  }

  public void setCurrentFixed() {
    // Marks the current image and repaints, so the view shows the new state.
    fixed[curImg] = true;
    view.repaint();
  }

  public void fixImage() {
    String fname = imgnames[curImg];
    // delete the .jpg
    fname = fname.substring(0, fname.toLowerCase().lastIndexOf(".jpg"));
    String[] files = (new File(rawdir)).list(
      new FilenameFilter() {
        public boolean accept(File dir, String s) {
          return true;
        }
      }
    );
    if (files == null || files.length == 0)
      return;
    // Takes the first raw entry named stem.png or stem.jpg in any letter case. If none matches,
    // fname stays the bare stem.
    for (int i=0; i<files.length; i++) {
      if (files[i].equalsIgnoreCase(fname + ".png") || 
          files[i].equalsIgnoreCase(fname + ".jpg")) {
        fname = files[i];
        break;
      }
    }
    // now fname is the raw image file's name
    fname = rawdir + "/" + fname;
System.out.println("Fixing file " + fname);
    // One repair frame is reused: an existing one is shown again if hidden and given the new file;
    // otherwise a new one is created.
    if (repair != null) {
System.out.println("Shows up repair frame");
      if (!repair.isShowing()) repair.show();
      repair.loadImage(fname);
      repair.imageChanged();
    }
    else {
System.out.println("Newing repair frame");
      repair = new ImageRepairFrame(fname, this);
      repair.init();
    }
    repair.toFront();
  } /* end of fixImage */

} /* end of class ImageValidatorFrame */
