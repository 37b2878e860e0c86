/*
 * Builds a light-gray two-column grid of buttons, a threshold list, text fields and labels, and
 * routes every button click and list selection to the owning ImageRepairFrame. The frame's para
 * object holds the shared settings. After most changes the panel calls reload to copy threshold,
 * cluster size, pixel type and symmetry-line text from para back into its widgets. The frame
 * passed in must already have para set, because initGUI reads it while creating the widgets.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//
// ControlPanel is the panel on the UI for controlling various 
// operations on the displayed images.
//
class ControlPanel 
    extends Panel implements ActionListener, ItemListener {

    /**
     * Receives every command; its para fields are read whenever the panel's widgets are filled.
     */
    ImageRepairFrame frame;		// Container frame

    // buttons on this panel
    Button toggleImageButton, toggleMaskButton;
    Button selectAllButton, selectNoneButton;
    Button updateThresholdButton, increaseThresholdButton,decreaseThresholdButton;
    Button redPixelTypeButton, greenPixelTypeButton, bluePixelTypeButton;
    Button avgPixelTypeButton, updateClusterSizeButton, increaseClusterSizeButton;
    Button decreaseClusterSizeButton,getPixelThresholdButton;
    Button pickSymLineButton,removeSymLineButton;
    Choice thresholdChoice;

    // control parameter ranges
    int minThr = 200, maxThr = 250;

    // input text fields
    TextField thresholdText, clustersizeText; 
    Label pixelTypeLabel, symlineTypeLabel;

    ControlPanel(ImageRepairFrame frame) {
	this.frame = frame;
	initGUI();
    }

    /**
     * Copies the current settings from frame.para into the text fields, list and labels, so the
     * panel shows values the frame has changed.
     */
    public void reload() {
	clustersizeText.setText(Integer.toString(frame.para.clustersize));
	thresholdText.setText(Integer.toString(frame.para.threshold));
	// The choice list holds one item per value starting at minThr, so the index is the threshold
	// minus minThr; for example, a threshold of 215 selects index 15.
	thresholdChoice.select(frame.para.threshold - minThr);
	pixelTypeLabel.setText(frame.para.getPixelTypeString());
	symlineTypeLabel.setText(frame.para.getSymlineString());
    }

    public void initGUI() {

	// define buttons
	toggleImageButton = new Button("Image (i)");
	toggleMaskButton = new Button("Mask (m)");
	selectAllButton = new Button("Select All (s)");
	selectNoneButton = new Button("Select None (d)");
	updateThresholdButton = new Button("Update");
	increaseThresholdButton = new Button("Increase (])");
	decreaseThresholdButton = new Button("Decrease ([)");
	getPixelThresholdButton = new Button("Pick... (p)");
	redPixelTypeButton = new Button("Red (F1)");
	greenPixelTypeButton = new Button("Green (F2)");
	bluePixelTypeButton = new Button("Blue (F3)");
	avgPixelTypeButton = new Button("Grayscale (F4)");
	updateClusterSizeButton = new Button("Update");
	increaseClusterSizeButton = new Button("Increase (')");
	decreaseClusterSizeButton = new Button("Decrease (;)");
	pickSymLineButton = new Button("Manual (l)");
	removeSymLineButton = new Button("Auto (a)");


	// define labels, text fields and choice lists
	symlineTypeLabel = new Label(frame.para.getSymlineString());
	thresholdText = new TextField(Integer.toString(frame.para.threshold));
	clustersizeText = new TextField(Integer.toString(frame.para.clustersize));
	pixelTypeLabel = new Label(frame.para.getPixelTypeString());

	thresholdChoice = new Choice();
	// Fills the list with 51 items, 200 through 250 inclusive, which matches the index arithmetic
	// used in reload and itemStateChanged.
	for(int i = minThr; i <= maxThr; i++) {
	    thresholdChoice.add(Integer.toString(i));
	}
	thresholdChoice.select(frame.para.threshold - minThr);

	// add listeners
	thresholdChoice.addItemListener(this);
	toggleImageButton.addActionListener(this);
	toggleMaskButton.addActionListener(this);
	selectAllButton.addActionListener(this);
	selectNoneButton.addActionListener(this);
	updateThresholdButton.addActionListener(this);
	increaseThresholdButton.addActionListener(this);
	decreaseThresholdButton.addActionListener(this);
	redPixelTypeButton.addActionListener(this);
	greenPixelTypeButton.addActionListener(this);
	bluePixelTypeButton.addActionListener(this);
	avgPixelTypeButton.addActionListener(this);
	updateClusterSizeButton.addActionListener(this);
	increaseClusterSizeButton.addActionListener(this);
	decreaseClusterSizeButton.addActionListener(this);
	getPixelThresholdButton.addActionListener(this);
	pickSymLineButton.addActionListener(this);
	removeSymLineButton.addActionListener(this);


	// lay out
	setBackground(Color.lightGray);
	// Zero rows with two columns lets GridLayout add rows as needed, so components fill cells in
	// pairs from left to right. The blank labels fill the right-hand cell beside each section
	// heading.
	setLayout(new GridLayout(0,2));

	add(new Label("View toggle: "));
	add(new Label(" "));
	add(toggleMaskButton);
	add(toggleImageButton);
	
	add(new Label("Selection: "));
	add(new Label(" "));
	add(selectAllButton);
	add(selectNoneButton);

	add(new Label("Pixel type: "));
	add(pixelTypeLabel);
	add(redPixelTypeButton);
	add(greenPixelTypeButton);
	add(bluePixelTypeButton);
	add(avgPixelTypeButton);

	add(new Label("Threshold: "));
	add(new Label(" "));
	add(thresholdChoice);
	add(getPixelThresholdButton);
	add(thresholdText);
	add(updateThresholdButton);
	add(decreaseThresholdButton);
	add(increaseThresholdButton);
	

	add(new Label("Cluster size: "));
	add(new Label(" "));
	add(clustersizeText);
	add(updateClusterSizeButton);
	add(decreaseClusterSizeButton);
	add(increaseClusterSizeButton);

	add(new Label("Symmetry: "));
	add(symlineTypeLabel);
	add(pickSymLineButton);
	add(removeSymLineButton);

    }

    // handle item events from Choice list
    public void itemStateChanged(ItemEvent e) {
	if(e.getSource().equals(thresholdChoice)) {
	    // Reverses the index mapping: index 0 gives minThr (200) and index 50 gives maxThr (250).
	    frame.setThreshold(thresholdChoice.getSelectedIndex() + minThr);
	}
    }


    // handle button click events
    public void actionPerformed(ActionEvent e) {
	// Every button shares this listener, so the source is compared against each field in turn and
	// only the first match acts.
	if(e.getSource().equals(toggleImageButton)) frame.toggleImage();
	else if(e.getSource().equals(toggleMaskButton))	frame.toggleMask();
	else if(e.getSource().equals(selectAllButton)) frame.selectAll();
	else if(e.getSource().equals(selectNoneButton)) frame.selectNone();
	else if(e.getSource().equals(redPixelTypeButton)){
	    // Pixel type codes 0 to 3 stand for red, green, blue and grayscale; reload then refreshes
	    // the pixel type label from para.
	    frame.setPixelType(0);
	    reload();
	}
	else if(e.getSource().equals(greenPixelTypeButton)){
	    frame.setPixelType(1);
	    reload();
	}
	else if(e.getSource().equals(bluePixelTypeButton)){
	    frame.setPixelType(2);
	    reload();
	}
	else if(e.getSource().equals(avgPixelTypeButton)){
	    frame.setPixelType(3);
	    reload();
	}
	else if(e.getSource().equals(increaseThresholdButton)) {
	    // The frame changes the threshold itself, so reload is needed to show the new value in
	    // both the text field and the choice list.
	    frame.increaseThreshold();
	    reload();
	}
	else if(e.getSource().equals(decreaseThresholdButton))
	    {
		frame.decreaseThreshold();
		reload();
	    }
	else if(e.getSource().equals(increaseClusterSizeButton)){
	    frame.increaseClusterSize();
	    reload();
	}
	else if(e.getSource().equals(decreaseClusterSizeButton)){
	    frame.decreaseClusterSize();
	    reload();
	}
	else if(e.getSource().equals(updateThresholdButton))
	    frame.setThreshold(Integer.parseInt(thresholdText.getText()));
	else if(e.getSource().equals(updateClusterSizeButton))
	    frame.setClusterSize(Integer.parseInt(clustersizeText.getText()));
	
	else if(e.getSource().equals(getPixelThresholdButton)) {
	    // Only switches the frame into its picking mode; no widget is refreshed here.
	    frame.setPicking();
	    }
	else if(e.getSource().equals(pickSymLineButton)) 
	    frame.setSymPicking();
	else if(e.getSource().equals(removeSymLineButton))
	    removeSymline();
	    

    }

    public void removeSymline() {
	// Clearing symline, then repainting the view and reloading, makes both the image and the
	// symmetry label reflect that no line is set.
	frame.para.symline = null;
	frame.view.repaint();
	reload();
    }

}
