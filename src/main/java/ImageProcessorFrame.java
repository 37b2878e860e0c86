/*
 * Small AWT control window whose five buttons start preprocessing, inspection, committing repairs
 * and 3D alignment on a raw and an aligned folder. actionPerformed dispatches by event source, and
 * isBusy keeps a second job from starting. Pre-Process and Commit run ImageAligner synchronously
 * and clear isBusy themselves. Inspect and 3D Align open another frame and stay busy until that
 * frame calls repairFinished or alignFinished. ImageAligner reports progress back through setTotal
 * and updateImageCount.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ImageProcessorFrame extends Frame implements ActionListener, KeyListener {
	/**
	 * Inspection window, created on first use and shown again later.
	 */
	ImageValidatorFrame vFrame = null;
	public boolean isActive = false;
	/**
	 * Progress counters shown in statusLabel while a folder is processed.
	 */
	int curImg = 0;
	int totImg = 0;

	Button processAllButton;
	Button processRepairedButton;
	Button repairButton;
	Button repairAllButton;
	Button alignButton;
	boolean isBusy = false;

	Label statusLabel;

	String rawFolder, alignedFolder;

	/**
	 * Per-file flags for processRepaired, indexed in the order of the raw folder's file list;
	 * while null, committing changes nothing.
	 */
	boolean[] fixed = null;
	int sizex, sizey;

	/**
	 * Null when run standalone, in which case closing the window exits the program.
	 */
	ImageTransferFrame owner = null;

	public ImageProcessorFrame(int sizex, int sizey, String rawFolder,
			String alignedFolder, ImageTransferFrame owner) {
		this.rawFolder = rawFolder;
		this.alignedFolder = alignedFolder;
		this.sizex = sizex;
		this.sizey = sizey;
		this.owner = owner;

		initGUI();
	}

	public void initGUI() {
		setTitle("Image Processor");
		Panel mainpanel = new Panel();

		repairButton = new Button("Inspect");
		repairAllButton = new Button("Commit All");
		processAllButton = new Button("Pre-Process");
		processRepairedButton = new Button("Commit Changes");
		alignButton = new Button("3D Align");

		statusLabel = new Label("Ready.");

		mainpanel.setLayout(new GridLayout(0, 1));
		mainpanel.add(processAllButton);
		mainpanel.add(repairButton);
		mainpanel.add(processRepairedButton);
		mainpanel.add(repairAllButton);
		mainpanel.add(alignButton);
		mainpanel.add(statusLabel);

		setLayout(new BorderLayout());
		add("Center", mainpanel);

		repairButton.addActionListener(this);
		processAllButton.addActionListener(this);
		processRepairedButton.addActionListener(this);
		repairAllButton.addActionListener(this);
		alignButton.addActionListener(this);

		addWindowListener(new WindowCloseHandler(this));
	}

	/**
	 * Must be called after construction to size and show the window.
	 */
	public void init() {
		isActive = true;
		setBounds(100, 100, sizex, sizey);
		show();
	}

	/**
	 * Leaves isBusy set; only alignFinished, called back by the alignment frame, clears it.
	 */
	public void align3D() {
		if (isBusy)
			return;
		isBusy = true;
		statusLabel.setText("Processing...");
		int totalSlices = 600;
		SagittalAlignFrame sFrame = new SagittalAlignFrame(1000,500,alignedFolder,"sagittal.jpg",totalSlices,this);
		sFrame.init();
	}

	/**
	 * Runs on the calling thread, normally the AWT event thread, and returns only after every
	 * image is done.
	 */
	public void processAllImages() {
		if (isBusy)
			return;
		isBusy = true;
		statusLabel.setText("Processing...");
		ImageAligner aligner = new ImageAligner();
		curImg = 0;
		aligner.alignFolder(rawFolder, alignedFolder, this);
		isBusy = false;
		statusLabel.setText("Processing finished.");
	}

	/**
	 * Realigns every raw image just like processAllImages, with different status text.
	 */
	public void processRepairedAll() {
		if (isBusy)
			return;
		isBusy = true;
		statusLabel.setText("Committing all...");
		ImageAligner aligner = new ImageAligner();
		curImg = 0;
		aligner.alignFolder(rawFolder, alignedFolder, this);
		isBusy = false;
		statusLabel.setText("Committing finished.");
	}

	/**
	 * Realigns only the files flagged in fixed, then clears the flags so the next commit covers
	 * only new marks.
	 */
	public void processRepaired() {
		if (isBusy)
			return;
		isBusy = true;
		statusLabel.setText("Committing...");
		ImageAligner aligner = new ImageAligner();
		if (fixed != null) {
			curImg = 0;
			aligner.alignFolderSelected(rawFolder, alignedFolder, fixed, this);
			// disselect all the files.
			for (int i = 0; i < fixed.length; i++)
				fixed[i] = false;
		}
		isBusy = false;
		statusLabel.setText("Committing finished.");
	}

	/**
	 * Reuses an existing validator window if there is one; isBusy stays set until repairFinished.
	 */
	public void repair() {
		if (isBusy)
			return;
		isBusy = true;
		statusLabel.setText("In Inspection.");
		if (vFrame != null) {
			if (!vFrame.isShowing()) {
				System.out.println("Showing up validator");
				vFrame.show();
			}
		} else {
			System.out.println("Newing validator");
			vFrame = new ImageValidatorFrame(400, 300, rawFolder,
					alignedFolder, this);
			vFrame.init();
		}
	}

	/**
	 *  Increments counters and updates image count.
	 */
	public void updateImageCount() {
		// The status text must contain "..." because everything after its last occurrence is
		// replaced; "Processing...3 of 19" becomes "Processing...4 of 19". Every status set before
		// a run ends with it.
		curImg++;
		String str = statusLabel.getText();
		System.out.println(str);
		str = str.substring(0, str.lastIndexOf("..."));
		statusLabel.setText(str + "..." + Integer.toString(curImg) + " of "
				+ Integer.toString(totImg));
	}

	/**
	 *  Sets counters.
	 *
	 *@param  n  The number of images in this folder.
	 */
	public void setTotal(int n) {
		// Must be called before the first updateImageCount so counting restarts at 1.
		this.totImg = n;
		curImg = 0;
	}

	public void repairFinished() {
		isBusy = false;
		statusLabel.setText("Inspection finished.");
	}

	public void alignFinished() {
		isBusy = false;
		statusLabel.setText("Alignment finished.");
	}

	/**
	 * Identifies the pressed button by comparing the event source with each button field.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(processAllButton))
			processAllImages();
		else if (evt.getSource().equals(processRepairedButton))
			processRepaired();
		else if (evt.getSource().equals(repairButton))
			repair();
		else if (evt.getSource().equals(repairAllButton))
			processRepairedAll();
		else if (evt.getSource().equals(alignButton))
			align3D();
	}

	public void keyPressed(KeyEvent evt) {
	}

	public void keyTyped(KeyEvent evt) {
	}

	public void keyReleased(KeyEvent evt) {
	}
}
