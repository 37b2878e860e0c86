/*
 * Modal alert that shows one message with an optional OK and/or Cancel button. When given a
 * one-slot array, it reports the choice through params[0]: true for OK, false for Cancel.
 * ShowMessage passes no array, so the choice is discarded and only the blocking display matters.
 * The constructor builds the layout, and init sets the title, packs, centres over the owner and
 * shows the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageDialog extends Dialog implements ActionListener{
    Frame owner;
    String message;
    Button okButton = null;
    Button cancelButton = null;
    boolean hasOk,hasCancel;
    boolean[] params;

    MessageDialog(Frame owner, String message, boolean hasOk, boolean hasCancel, boolean[] params){
	super(owner,true);
	this.owner = owner;
	this.message = message;
	this.params = params;
	this.hasOk = hasOk;
	this.hasCancel = hasCancel;
	initGUI();
    }
    
    static void ShowMessage(Frame owner, String message, boolean hasOk, boolean hasCancel){
	// With params null, close and cancel only dispose the dialog.
	new MessageDialog(owner, message, hasOk, hasCancel, null).init();
    }
    
    public void init(){
	this.setTitle("Alert");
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
	// A null params is allowed, and ShowMessage always passes one.
	if(params != null){params[0] = true;}
	this.dispose();
    }
    
    public void cancel(){
	if(params != null){params[0] = false;}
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
	Label messageLabel = new Label(message);
	okButton = new Button("OK");
	cancelButton = new Button("Cancel");
	Panel buttonPanel = new Panel();
	// Both buttons are always created and listened to, but only the requested ones are added. With
	// both flags false, the dialog shows the message and no button.
	if(hasOk){ buttonPanel.add(okButton); }
	if(hasCancel){ buttonPanel.add(cancelButton); }
	this.setLayout(new BorderLayout());
	this.add("North",messageLabel);
	this.add("Center",buttonPanel);
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
    }
 }
