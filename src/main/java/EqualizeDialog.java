/*
 * A modal dialog that collects the destination folder, the channel name and the width and height
 * text, returning them through the caller's params array. init packs the dialog, centers it over
 * the owner and blocks in show until OK or Cancel disposes it. OK stores four trimmed or selected
 * strings, and Cancel stores four nulls, which the caller treats as a cancel. Browse fills the
 * folder field from a folder picker opened at parent.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EqualizeDialog extends Dialog implements ActionListener {
    /**
     * Lists Red, Green and Blue in that order; the caller matches on the item text, not the index.
     */
    Choice channelChoice;

    // input text fields
    TextField desFolderText = null;
    TextField widthText = null;
    TextField heightText = null;

    // buttons on this dialog
    Button browseButton = null;
    Button okButton = null;
    Button cancelButton = null;

    /**
     * Shared with the caller: entry 0 is the folder, 1 the channel name, 2 the width and 3 the
     * height, all as text.
     */
    String params[]; // params to return
    String parent; // parent folder to browse
    Frame owner;

    EqualizeDialog(Frame owner, String parent, String params[]) {
	super(owner, true);
	this.owner = owner;
	this.params = params;
	this.parent = parent;
	setResizable(false);
	initGUI();
    }

    public void init() {
	pack();
	// Centers the dialog on the owner by offsetting the owner's midpoint by half the dialog's
	// packed size; for example, an 800x600 owner at (0,0) and a 400x200 dialog give (200,200).
	int ownerX = owner.getLocationOnScreen().x;
	int ownerY = owner.getLocationOnScreen().y;
	int ownerW = owner.getSize().width;
	int ownerH = owner.getSize().height;
	int x = ownerX + ownerW/2;
	int y = ownerY + ownerH/2;
	int w = getSize().width;
	int h = getSize().height;

	setLocation(x-w/2, y-h/2);
	// Blocks until close or cancel calls dispose, because the dialog is modal.
	show();
    }

    public void close() {
	params[0] = desFolderText.getText().trim();
	params[1] = channelChoice.getSelectedItem();
	// Width and height are returned as trimmed text; the caller parses them and rejects anything
	// non-numeric or not positive.
	params[2] = widthText.getText().trim();
	params[3] = heightText.getText().trim();
	dispose();
    }

    public void cancel() {
	params[0] = null;
	params[1] = null;
	params[2] = null;
	params[3] = null;
	dispose();
    }

    public void browse() {
	String folder = FileTools.openFolder(this, parent);
	desFolderText.setText(folder);
    }

    public void actionPerformed(ActionEvent e) {
	if(e.getSource().equals(okButton)) 
	    close();
	else if(e.getSource().equals(cancelButton)) 
	    cancel();
	else if(e.getSource().equals(browseButton)) 
	    browse();
    }

    public void initGUI() {

	// define and initialize input fields
	desFolderText = new TextField();
	desFolderText.setColumns(40);
	// Four-column fields suit sizes of up to four digits, though longer text can still be typed.
	widthText = new TextField();
	widthText.setColumns(4);
	heightText = new TextField();
	heightText.setColumns(4);

	// define buttons
	browseButton = new Button("Browse...");

	// define the Choice objects
	channelChoice = new Choice();
	channelChoice.add("Red");
	channelChoice.add("Green");
	channelChoice.add("Blue");
	// Red is preselected, so OK without touching the list returns Red.
	channelChoice.select(0);

	// compose panel
	Panel l1Panel = new Panel(new GridLayout(0,1));
	l1Panel.add(new Label("Destination Folder:"));
	l1Panel.add(new Label("Use channel:"));
	l1Panel.add(new Label("Width (pixels):"));
	l1Panel.add(new Label("Height (pixels):"));
	
	Panel l2Panel = new Panel(new GridLayout(0,1));
	l2Panel.add(desFolderText);
	l2Panel.add(channelChoice);
	l2Panel.add(widthText);
	l2Panel.add(heightText);

	// The browse button sits beside the folder field, and three blank labels keep this column four
	// rows high to match the labels and inputs.
	Panel l3Panel = new Panel(new GridLayout(0,1));
	l3Panel.add(browseButton);
	l3Panel.add(new Label(" "));
	l3Panel.add(new Label(" "));	
	l3Panel.add(new Label(" "));	

	Panel panel = new Panel(new BorderLayout());
	panel.add("West", l1Panel);
	panel.add("Center", l2Panel);
	panel.add("East", l3Panel);

	// input panel and buttons
	setLayout(new BorderLayout());
	add("Center", panel);

	Panel panel2 = new Panel();
	okButton = new Button("OK");
	cancelButton = new Button("Cancel");
	panel2.setLayout(new GridLayout(1, 0));
	panel2.add(okButton);
	panel2.add(cancelButton);
	panel = new Panel(new BorderLayout());
	panel.add("Center", panel2);
	add("South", panel);

	// listeners
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	browseButton.addActionListener(this);	
    }

}
