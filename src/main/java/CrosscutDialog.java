/*
 * A modal dialog that collects the destination folder, the cutting direction and the number of
 * cuts, and hands them back by writing into the caller's params array. init packs the dialog,
 * centers it over the owner and shows it. Because the dialog is modal, the caller resumes only
 * after OK or Cancel disposes it. OK stores three strings, Cancel stores three nulls, and Browse
 * fills the folder field from a folder picker opened at parent.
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

//
// CrosscutDialog is the dialog to get crosscut parameters
// from user
//

class CrosscutDialog extends Dialog implements ActionListener {
     Choice numChoice;
    Choice dirChoice;
    /**
     * The cut count list runs from minThr to maxThr, 1 to 100, with initThr preselected.
     */
    int minThr=1, maxThr=100,initThr=1;

    // input text fields
    TextField desFolderText = null;

    // buttons on this dialog
    Button browseButton = null;
    Button okButton = null;
    Button cancelButton = null;

    /**
     * Shared with the caller: entry 0 is the folder, entry 1 the direction name and entry 2 the
     * cut count as text.
     */
    String params[]; // params to return
    String parent; // parent folder to browse
    Frame owner;

    CrosscutDialog(Frame owner, String parent, String params[]) {
	super(owner, true);
	this.owner = owner;
	this.params = params;
	this.parent = parent;
	setResizable(false);
	initGUI();
    }

    public void init() {
	pack();
	// Centers the dialog on the owner; for example, an 800x600 owner at (100,100) and a 400x150
	// dialog put the dialog's corner at (300,325). pack must run first so that getSize reports the
	// dialog's real size.
	int ownerX = owner.getLocationOnScreen().x;
	int ownerY = owner.getLocationOnScreen().y;
	int ownerW = owner.getSize().width;
	int ownerH = owner.getSize().height;
	int x = ownerX + ownerW/2;
	int y = ownerY + ownerH/2;
	int w = getSize().width;
	int h = getSize().height;

	setLocation(x-w/2, y-h/2);
	// For a modal dialog, show blocks until close or cancel calls dispose.
	show();
    }

    public void close() {
	// The folder text is trimmed. The count comes from the list, whose items are all
	// Integer.toString values, so it always parses as an integer.
	params[0] = desFolderText.getText().trim();
	params[1] = dirChoice.getSelectedItem();
	params[2] = numChoice.getSelectedItem();
	dispose();
    }

    public void cancel() {
	params[0] = null;
	params[1] = null;
	params[2] = null;
	dispose();
    }

    public void browse() {
	// The chosen folder replaces whatever was typed in the field.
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

	// define buttons
	browseButton = new Button("Browse...");

	// define the Choice objects
	numChoice = new Choice();
	for(int i = minThr; i <= maxThr; i++) {
	    numChoice.add(Integer.toString(i));
	}
	// The index equals the value minus minThr, so an initThr of 1 selects the first item.
	numChoice.select(initThr - minThr);

	// define the Choice objects
	dirChoice = new Choice();
	dirChoice.add("Sagittal");
	dirChoice.add("Horizontal");
	dirChoice.select(0);

	// compose panel
	Panel l1Panel = new Panel(new GridLayout(0,1));
	l1Panel.add(new Label("Destination Folder:"));
	l1Panel.add(new Label("Cutting direction:"));
	l1Panel.add(new Label("Number of cuts:"));
	
	Panel l2Panel = new Panel(new GridLayout(0,1));
	l2Panel.add(desFolderText);
	l2Panel.add(dirChoice);
	l2Panel.add(numChoice);

	Panel l3Panel = new Panel(new GridLayout(0,1));
	l3Panel.add(browseButton);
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
