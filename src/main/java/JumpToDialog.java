/*
 * Modal dialog that asks for an image number out of a displayed total and hands the answer back
 * through a caller-owned array. OK stores the trimmed text in params[0], and Cancel stores null;
 * both then dispose the dialog. Because the dialog is modal, show in init blocks until one of
 * these happens, so the caller can read params[0] as soon as init returns. The constructor builds
 * the widgets, and init sizes the dialog and centres it over the owner.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JumpToDialog extends Dialog implements ActionListener{
    Frame owner;
    TextField numberText = null;
    Button okButton = null;
    Button cancelButton = null;
    String[] params;
    int total;

    JumpToDialog(Frame owner, String[] params, int total){
	super(owner,true);
	this.owner = owner;
	this.params = params;
	this.total = total;
	initGUI();
    }
    
    public void init(){
	// pack must come first so that getSize below returns the real dialog size.
	this.pack();
	int x = owner.getLocationOnScreen().x;
	int y = owner.getLocationOnScreen().y;
	int centerX = x+owner.getSize().width/2;
	int centerY = y+owner.getSize().height/2;
	int width = getSize().width;
	int height = getSize().height;
	// Centres on the owner. For an owner at (100,100) of size 800x600 and a 200x80 dialog, the
	// centre is (500,400) and the location is (400,360).
	setLocation(centerX-width/2,centerY-height/2);
	this.show();
    }

    public void close(){
	// The raw trimmed text is returned without checks, so parsing it as a number, or handling an
	// empty string, is left to the caller. params needs at least one slot.
	params[0] = numberText.getText().trim();
	this.dispose();
    }
    
    public void cancel(){
	params[0] = null;
	this.dispose();
    }
    
    public void actionPerformed(ActionEvent evt){
	if(evt.getSource().equals(okButton)){
	    this.close();
	}
	else if(evt.getSource().equals(cancelButton)){
	    this.cancel();
	}
    }

    public void initGUI(){
	numberText = new TextField(); numberText.setColumns(5);
	Panel datPanel = new Panel(new GridLayout(0,1));
	datPanel.add(new Label("Goto Image:"));
	Panel desckPanel = new Panel(new GridLayout(0,1));
	desckPanel.add(numberText);
	Panel endPanel = new Panel(new GridLayout(0,1));
	// Shows the total beside the field, for example "Goto Image: [   ] of 42".
	endPanel.add(new Label(" of "+Integer.toString(total)));
	Panel inputPanel = new Panel(new BorderLayout());
	inputPanel.add("West",datPanel);
	inputPanel.add("Center",desckPanel);
	inputPanel.add("East",endPanel);

	this.setLayout(new BorderLayout());
	this.add("Center",inputPanel);
	Panel tmp = new Panel();
	okButton = new Button("OK");
	cancelButton = new Button("Cancel");
	tmp.add(okButton);
	tmp.add(cancelButton);
	Panel buttonPanel = new Panel(new BorderLayout());
	buttonPanel.add("Center",tmp);
	this.add("South",buttonPanel);

	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
    }
 }
