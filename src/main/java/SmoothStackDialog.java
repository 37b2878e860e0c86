/*
 * Modal AWT dialog that asks for a destination folder, a warp-file folder and two integer widths,
 * and returns them through the caller's String array. The constructor builds the widgets. init
 * centres the dialog and shows it, which blocks until OK or Cancel disposes it. OK copies the
 * trimmed folder texts and the selected choice strings into slots 0 to 3. Cancel only nulls slot
 * 0, which the caller reads as a cancel.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SmoothStackDialog
	extends Dialog
	implements ActionListener {
	TextField desFolderText = null;
	TextField wrpFolderText = null;
	Button browseButton1 = null;
	Button browseButton2 = null;
	Button okButton = null;
	Button cancelButton = null;
	/**
	 * The array belongs to the caller and is written in place, so results survive dispose.
	 */
	String[] params;
	/**
	 * Starting folder for both browse dialogs.
	 */
	String parent;
	Frame owner;
	/**
	 * The choice lists hold the values 0 to max-1, and select(int) picks by index. Because item i
	 * is the string i, the default index equals the default value, and it must stay below the
	 * matching max.
	 */
	int defaultGwid = 20;
	int defaultFwid = 3;
	int maxGwid = 40;
	int maxFwid = 5;
	Choice gwidChoice,fwidChoice;

	SmoothStackDialog(Frame theowner, String theparent, String[] theparams) {
		super(theowner, true);
		this.owner = theowner;
		this.params = theparams;
		this.parent = theparent;
		setResizable(false);
		initGUI();
	}
	public void init() {
		pack();
		// pack must run first so that getSize returns the laid-out size. getLocationOnScreen needs
		// the owner to be showing on screen.
		Dimension frdimension = owner.getSize();
		int frx = owner.getLocationOnScreen().x;
		int fry = owner.getLocationOnScreen().y;
		int frcx = frx + frdimension.width / 2;
		int frcy = fry + frdimension.height / 2;
		int dlgw = getSize().width;
		int dlgh = getSize().height;
		// Places the dialog's centre on the owner's centre. For example, an owner at (100,50)
		// sized 800x600 with a 400x200 dialog puts the dialog at (300,250).
		setLocation(frcx - dlgw / 2,
			frcy - dlgh / 2);
		show();
	}

	public void close() {
		// Both choice lists always have a selection, so slots 2 and 3 are never null here. The
		// folder fields may still be empty strings.
		params[0] = desFolderText.getText().trim();
		params[1] = wrpFolderText.getText().trim();
		params[2] = gwidChoice.getSelectedItem();
		params[3] = fwidChoice.getSelectedItem();
		dispose();
	}
	/**
	 * Slots 1 to 3 keep whatever the caller put in them.
	 */
	public void cancel() {
		params[0] = null;
		dispose();
	}

	public void browse1() {
		// The field takes whatever openFolder returns, starting from the parent folder.
		desFolderText.setText(FileTools.openFolder(this,parent));
	}
	public void browse2() {
		wrpFolderText.setText(FileTools.openFolder(this,parent));
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okButton)) {
			close();
		}
		else if (e.getSource().equals(cancelButton)) {
			cancel();
		}
		else if (e.getSource().equals(browseButton1)) {
			browse1();
		}
		else if (e.getSource().equals(browseButton2)) {
			browse2();
		}
	}

	public void initGUI() {
		setTitle("Reconstruct from warps");
		desFolderText = new TextField();
		desFolderText.setColumns(40);
		wrpFolderText = new TextField();
		wrpFolderText.setColumns(40);
		browseButton1 = new Button("Browse...");
		browseButton2 = new Button("Browse...");
		gwidChoice = new Choice();
		// Builds the lists 0..39 and 0..4.
		for (int i = 0; i < maxGwid; i++)
			gwidChoice.add(Integer.toString(i));
		gwidChoice.select(defaultGwid);
		fwidChoice = new Choice();
		for (int i = 0; i < maxFwid; i++)
			fwidChoice.add(Integer.toString(i));
		fwidChoice.select(defaultFwid);
		Container c1 = new Panel(new BorderLayout());
		c1.add("West", new Label("Destination Folder:"));
		c1.add("Center", desFolderText);
		c1.add("East", browseButton1);

		Container c2 = new Panel(new BorderLayout());
		c2.add("West", new Label("Warp-file Folder:"));
		c2.add("Center", wrpFolderText);
		c2.add("East", browseButton2);

		Container c3 = new Panel(new BorderLayout());
		c3.add("West", new Label("Number of images on each side:"));
		c3.add("Center", gwidChoice);

		Container c4 = new Panel(new BorderLayout());
		c4.add("West", new Label("Number of images on each side:"));
		c4.add("Center", fwidChoice);

		// GridLayout(0,1) stacks rows in the order they are added: the two folder rows, then each
		// parameter caption above its choice.
		Container c0 = new Panel(new GridLayout(0, 1));
		Component p1 = new Label("Parameter 1: Range of smoothing using Gaussian filtering");
		Component p2 = new Label("Parameter 2: Range of image filtering");
		p1.setForeground(Color.blue);
		p2.setForeground(Color.blue);
		c0.add(c1);
		c0.add(c2);
		c0.add(p1);
		c0.add(c3);
		c0.add(p2);
		c0.add(c4);

		setLayout(new BorderLayout());
		add("Center", c0);
		Container c5 = new Panel();
		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		c5.setLayout(new GridLayout(1, 0));
		c5.add(okButton);
		c5.add(cancelButton);
		add("South", c5);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		browseButton1.addActionListener(this);
		browseButton2.addActionListener(this);
	}
}
