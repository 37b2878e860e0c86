/*
 * Modal dialog that gathers the pairwise-warp parameters and hands them back through the caller's
 * String array. The user sets a destination folder, two sliders for content variability in percent
 * of image size, and two deformation-constraint text fields. OK writes all eight entries, while
 * cancel leaves the first one null, which the caller treats as abort. Smoothness and neighbor
 * count are not shown to the user and come from fixed values. Values leave as formatted text and
 * are checked only by the caller.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class WarpStackDialog extends Dialog implements
    ActionListener,
    ChangeListener
{
    TextField desFolderText = null;
    JSlider varXBar = null;
    JSlider varYBar = null;
    TextField flexXText = null;
    TextField flexYText = null;
    Button browseButton = null;
    Button testButton = null;
    Button okButton = null;
    Button cancelButton = null;
    /**
     * Caller-owned array of eight entries, written only in close and cancel.
     */
    String[] params;
    
    String parent;
    Frame owner;
    
    /**
     * Fixed neighbor count written to params[7].
     */
    int neighbors = 10;
    /**
     * Fractions of image size; times 100 they become slider positions, so 0.1 gives 10.
     */
    float defaultVarX =
        0.1f; 
    float defaultVarY =
        0.1f; 
    /**
     * Initial text of the two flexibility fields.
     */
    float defaultFlexX = 0.00001f;
    float defaultFlexY = 0.00001f;
    
    /**
     * Same pattern the caller uses, so values keep up to seven fraction digits without exponent
     * form.
     */
    DecimalFormat format =
        new DecimalFormat("#.#######");
        
        Label varXLabel = null;
        Label varYLabel = null;
        WarpStackDialog(Frame owner, String parent, String[] params) {
            // true makes the dialog modal, so show in init blocks the caller until dispose.
            super(owner, true);
            this.owner = owner;
            this.params = params;
            this.parent = parent;
            setResizable(false);
            initGUI();
        }
        
        public void init() {
            // pack comes first so getSize below returns the real dialog size.
            pack();
            int x, y;
            
            // Centers over the owner: an owner at (100,100) sized 800x600 with a 400x300 dialog
            // gives (300,250). getLocationOnScreen needs the owner to be showing.
            x = owner.getLocationOnScreen().x;
            y = owner.getLocationOnScreen().y;
            x = x + owner.getSize().width/2;
            y = y + owner.getSize().height/2;
            x = x - getSize().width/2;
            y = y - getSize().height/2;
            
            setLocation(x, y);
            
            show();
        }
        
        public void close() {
            // Text entries are trimmed but not checked here.
            params[0] = desFolderText.getText().trim();
            
            params[1] = flexXText.getText().trim();
            params[2] = flexYText.getText().trim();
            
            // Smoothness values are fixed, not user input.
            params[3] = format.format(0.02f);
            params[4] = format.format(0.2f);
            
            // Slider position over its maximum gives a fraction: 10 of 100 becomes 0.1.
            float v1 = ((float)varXBar.getValue())/varXBar.getMaximum();
            float v2 = ((float)varYBar.getValue())/varYBar.getMaximum();
            
            params[5] = format.format(v1);
            params[6] = format.format(v2);
            params[7] = Integer.toString(neighbors);
            
            // dispose returns control to the code waiting in show.
            dispose();
        }
        
        public void cancel() {
            // One null entry is enough, because the caller aborts if any entry is null.
            params[0] = null;
            dispose();
        }
        
        public void browse() {
            // Replaces the field with what FileTools.openFolder returns, starting from the source
            // folder.
            desFolderText.setText(FileTools.openFolder(this, parent));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource().equals(okButton)) {
                close();
            } else if (e.getSource().equals(cancelButton)) {
                cancel();
            } else if (e.getSource().equals(browseButton)) {
                browse();
            }
        }
        
        public void updateLabel(int bar, int val){
            // bar 0 updates the X label; any other value updates the Y label.
            if (bar==0) varXLabel.setText(Integer.toString(val)+"%  of Image Width");
            else varYLabel.setText(Integer.toString(val)+"% of Image Height");
        }
        
        public void initGUI()
        {
            setTitle("Compute pairwise warps");
            desFolderText = new TextField();
            desFolderText.setColumns(40);
            browseButton = new Button("Browse...");
            flexXText = new TextField( format.format(defaultFlexX) );
            flexYText = new TextField( format.format(defaultFlexY) );
            flexXText.setColumns(7);
            flexYText.setColumns(7);
            
            varXLabel = new Label();
            varYLabel = new Label();
            
            // Labels are set before the sliders exist, from the same defaults, so they match the
            // initial positions.
            updateLabel(0, (int)(defaultVarX*100));
            updateLabel(1, (int)(defaultVarY*100));
            
            // Range 0..100, so a position reads as a percentage.
            varXBar = new JSlider(JSlider.HORIZONTAL, 0, 100, (int)(defaultVarX*100));
            varYBar = new JSlider(JSlider.HORIZONTAL, 0, 100, (int)(defaultVarY*100));
            
            varXBar.addChangeListener(this);
            varYBar.addChangeListener(this);
            
            Hashtable labels =
                new Hashtable();
            // One label per integer position; label and tick painting are turned off below, so the
            // table is not displayed.
            for (int i=0; i<=100; i++)
                labels.put(new
                Integer(i), new
                JLabel(Float.toString(i/100.0f)+
                "%%") );
                
                varXBar.setLabelTable(labels);
                varXBar.setPaintLabels(false);
                varXBar.setMajorTickSpacing(10);
                varXBar.setMinorTickSpacing(1);
                varXBar.setPaintTicks(false);
                
                varYBar.setLabelTable(labels);
                varYBar.setPaintLabels(false);
                varYBar.setMajorTickSpacing(10);
                varYBar.setMinorTickSpacing(1);
                varYBar.setPaintTicks(false);
                
                Panel p1 = new Panel(new
                BorderLayout());
                p1.add("West", new
                Label("Warp-file Folder:"));
                p1.add("Center", desFolderText);
                p1.add("East", browseButton);
                
                Panel p2 = new Panel(new
                BorderLayout());
                p2.add("West", new
                Label("In X direction:"));
                p2.add("Center", varXBar);
                p2.add("East", varXLabel);
                
                Panel p3 = new Panel(new
                BorderLayout());
                p3.add("West", new
                Label("In Y direction:"));
                p3.add("Center", varYBar);
                p3.add("East", varYLabel);
                
                Panel p4 = new Panel(new
                GridLayout(1, 0));
                p4.add(new
                Label("In X direction:"));
                p4.add(flexXText);
                p4.add(new
                Label(" "));
                p4.add(new
                Label("In Y direciton:"));
                p4.add(flexYText);
                
                Panel p = new Panel(new
                GridLayout(0, 1));
                
                Label l1 = new
                Label("Parameter 1: Content variability between consecutive images:");
                Label l2 = new
                Label("Parameter 2: Deformation constraint:");
                l1.setForeground(Color.blue);
                l2.setForeground(Color.blue);
                
                // Rows from top to bottom: folder with browse button, variability heading, X and Y
                // sliders with percent labels, deformation heading, then the two flexibility
                // fields.
                p.add(p1);
                p.add(l1);
                p.add(p2);
                p.add(p3);
                p.add(l2);
                p.add(p4);
                
                setLayout(new BorderLayout());
                add("Center", p);
                
                Panel p_button = new Panel();
                
                testButton = new Button("Test parameters...");
                okButton = new Button("OK");
                cancelButton = new Button("Cancel");
                p_button.setLayout(new GridLayout(1, 0));
                p_button.add(testButton);
                p_button.add(okButton);
                p_button.add(cancelButton);
                
                add("South", p_button);
                
                okButton.addActionListener(this);
                cancelButton.addActionListener(this);
                browseButton.addActionListener(this);
                testButton.addActionListener(this);
        }
        
        public void stateChanged(ChangeEvent e){
            // Keeps the percent labels in step with slider moves.
            if (e.getSource().equals(varXBar)) {
                updateLabel(0, varXBar.getValue());
            } else if (e.getSource().equals(varYBar)) {
                updateLabel(1, varYBar.getValue());
            }
        }
}
