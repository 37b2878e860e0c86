/*
 * Modal dialog that collects a destination folder and a normalized median value from 160 to 250,
 * returned through a caller-owned array with two slots. OK writes the trimmed folder text to
 * params[0] and the selected median, as a string, to params[1]. Cancel writes null to both, and
 * either button disposes the dialog. Browse asks FileTools.openFolder for a folder, starting from
 * parent, and puts the result in the text field. The constructor builds the layout; init packs,
 * centres over the owner and blocks until OK or Cancel is pressed.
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

class NormalizeDialog extends Dialog implements ActionListener{
    TextField desFolderText = null;
    Button browseButton = null;
    Button okButton = null;
    Button cancelButton = null;
    Choice medianChoice = null;
    /**
     * minThr and maxThr bound the choice list inclusively, and initThr is the entry selected at
     * first.
     */
    int minThr = 160;
    int maxThr = 250;
    int initThr = 200;
    String[] params;	// output
    String parent;
    Frame owner;
    
    NormalizeDialog(Frame owner, String parent, String[] params){
	super(owner,true);
	this.owner = owner;
	this.params = params;
	this.parent = parent;
	initGUI();
    }
    
    public void init(){
	this.pack();
	int x = owner.getLocationOnScreen().x;
	int y = owner.getLocationOnScreen().y;
	int centerX = x+owner.getSize().width/2;
	int centerY = y+owner.getSize().height/2;
	int width = getSize().width;
	int height = getSize().height;
	setLocation(centerX-width/2,centerY-height/2);
	this.show();
    }

    public void close(){
	// An empty folder field comes back as an empty string, not null, so callers can tell a cancel
	// apart only by null.
	params[0] = desFolderText.getText().trim();
	params[1] = medianChoice.getSelectedItem();
	this.dispose();
    }
    
    public void cancel(){
	params[0] = null;
	params[1] = null;
	this.dispose();
    }
    
    public void browse(){
    // Whatever openFolder returns replaces the field's current text.
    desFolderText.setText(FileTools.openFolder(this,parent));
    }

    public void actionPerformed(ActionEvent evt){
	if(evt.getSource().equals(okButton)){
	    this.close();
    }
	else if(evt.getSource().equals(cancelButton)){
	    this.cancel();
	}
    else if(evt.getSource().equals(browseButton)){
        this.browse();	
        }
    }
    
    public void initGUI(){
	desFolderText = new TextField();
	desFolderText.setColumns(40);
	browseButton = new Button("Browse...");
	
	medianChoice = new Choice();
	// The inclusive bounds give 91 entries, "160" through "250", so the list index equals the
	// value minus minThr.
	for(int d=minThr; d<=maxThr; d++){
	    medianChoice.add(Integer.toString(d));
	}
	// 200 - 160 = 40, which preselects "200".
	medianChoice.select(initThr - minThr);
	
	Panel labelPanel = new Panel(new GridLayout(0,1));
	labelPanel.add(new Label("Destination Folder:"));
	labelPanel.add(new Label("Normalized Median:"));
	
	Panel choicePanel = new Panel(new GridLayout(0,1));
	choicePanel.add(desFolderText);
	choicePanel.add(medianChoice);
	Panel buttonPanel1 = new Panel(new GridLayout(0,1));
	buttonPanel1.add(browseButton);
	// The blank label gives this column a second row, so the browse button lines up with the
	// folder field instead of stretching beside both rows.
	buttonPanel1.add(new Label(" "));	// a holder

	Panel inputPanel = new Panel(new BorderLayout());
	inputPanel.add("West",labelPanel);
	inputPanel.add("Center",choicePanel);
	inputPanel.add("East",buttonPanel1);

	this.setLayout(new BorderLayout());
	this.add("Center",inputPanel);
	Panel tmp = new Panel();
	okButton = new Button("OK");
	cancelButton = new Button("Cancel");
	// A one-row grid gives OK and Cancel equal widths.
	tmp.setLayout(new GridLayout(1,0));
	tmp.add(okButton);
	tmp.add(cancelButton);
	Panel buttonPanel = new Panel(new BorderLayout());
	buttonPanel.add("Center",tmp);
	this.add("South",buttonPanel);

	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	browseButton.addActionListener(this);
    }
 }
