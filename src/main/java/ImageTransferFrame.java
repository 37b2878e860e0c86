/*
 * Builds an AWT window that collects a source folder, optional compressed and aligned folders, and
 * level and gene counts. From these it drives image compression, processing and sending through
 * ImageTransfer and ImageProcessorFrame. Constructor mode 1 selects the advanced layout with three
 * step buttons; any other mode shows only the source folder and an express button that compresses
 * and sends in one call. Every button routes through actionPerformed. Each action first checks and
 * sets the shared isBusy flag, so only one operation or folder dialog runs at a time. Processing
 * is the exception: it stays busy after returning, until processCompleted is called.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class ImageTransferFrame extends Frame implements ActionListener {
    /* fields */
    String rmtLocation = "d:/webuser/website/imageprocess/client/";
    /**
     * Shared guard for every action and folder dialog: each one checks that it is false, sets it,
     * and clears it when done. AWT delivers button events on one thread, so a plain flag is enough
     * to keep them one at a time.
     */
    boolean isBusy = false;
    /**
     * A new frame is created each time Step 2 starts; earlier frames are not closed here.
     */
    ImageProcessorFrame procframe = null;
    /**
     * True only when the constructor mode is 1, and decides which rows and buttons initGUI lays
     * out.
     */
    boolean isAdvanced = false;

    /* GUI fields */
    TextField srcFolderText, desFolderText, algFolderText;
    Button srcBrowseButton, desBrowseButton, algBrowseButton;
    Button compressButton, processButton, sendButton, directSendButton;
    /**
     * Choice indexes start at 0 while the values start at minlevel or mingenes, so callers add
     * that minimum back to the selected index.
     */
    Choice levelChoice, genesChoice;
    Label statusLabel;

    /* app fields */
    int sizex, sizey;   // window size
    /**
     * Inclusive range of level values offered in levelChoice.
     */
    int minlevel = 1, maxlevel = 50;
    /**
     * Inclusive range of gene values offered in genesChoice.
     */
    int mingenes = 1, maxgenes = 10;
    /**
     * Directory the last approved folder dialog was showing; it is null until the first approval,
     * and after that new dialogs start there.
     */
    File currentFolder = null;
    /**
     * Passed as the first numeric argument to ImageTransfer.transform in compressImages and to
     * ImageTransfer.transformAndTransfer in compressAndSendImages.
     */
    int downRate = 4;
    /* end of fields */

    public ImageTransferFrame(int sizex, int sizey, int mode) {
        this.sizex = sizex;
        this.sizey = sizey;

        // Any mode other than 1 gives the express layout.
        if (mode == 1)
            isAdvanced = true;

        // Only builds the components; the window appears once init is called.
        initGUI();
    } /* end of constructor */

    public void initGUI() {
        if (isAdvanced)
            setTitle("Image Process & Transfer");
        else
            setTitle("Image Process & Transfer (Express Mode)");

        srcFolderText = new TextField();
        desFolderText = new TextField();
        algFolderText = new TextField();
        srcFolderText.setColumns(60);
        desFolderText.setColumns(60);
        algFolderText.setColumns(60);

        srcBrowseButton = new Button("Browse...");
        desBrowseButton = new Button("Browse...");
        algBrowseButton = new Button("Browse...");
        compressButton = new Button("Step 1: Compress");
        processButton = new Button("Step 2: Process");
        sendButton = new Button("Step 3: Send");
        directSendButton = new Button("Express Send");
        statusLabel = new Label("Ready");

        levelChoice = new Choice();
        genesChoice = new Choice();
        for (int i = minlevel; i <= maxlevel; i++)
            levelChoice.add(Integer.toString(i));
        // Index 24 maps back to level 25, since index plus minlevel 1 gives the value.
        levelChoice.select(25 - minlevel);
        for (int i = mingenes; i <= maxgenes; i++)
            genesChoice.add(Integer.toString(i));
        // Index 6 shows gene count 7 as the default.
        genesChoice.select(7 - mingenes);

        srcBrowseButton.addActionListener(this);
        desBrowseButton.addActionListener(this);
        algBrowseButton.addActionListener(this);
        compressButton.addActionListener(this);
        processButton.addActionListener(this);
        sendButton.addActionListener(this);
        directSendButton.addActionListener(this);

        setLayout(new BorderLayout());

        // The three grid columns of the north panel must have equal row counts so labels, fields
        // and buttons line up: three rows in express mode, five in advanced.
        Panel controlPanel = new Panel(new GridLayout(0, 1));
        controlPanel.add(new Label("Source Folder:"));
        if (isAdvanced) {
            controlPanel.add(new Label("Compressed Folder:"));
            controlPanel.add(new Label("Aligned Folder:"));
        }
        controlPanel.add(new Label("Levels #:"));
        controlPanel.add(new Label("Genes #:"));

        Panel textPanel = new Panel(new GridLayout(0, 1));
        textPanel.add(srcFolderText);
        if (isAdvanced) {
            textPanel.add(desFolderText);
            textPanel.add(algFolderText);
        }
        // The blank label fills the second cell of a one-row grid, so the Choice takes only half
        // the width of the field column.
        Panel labelPanel = new Panel(new GridLayout(1, 0));
        labelPanel.add(levelChoice);
        labelPanel.add(new Label(""));
        textPanel.add(labelPanel);
        labelPanel = new Panel(new GridLayout(1, 0));
        labelPanel.add(genesChoice);
        labelPanel.add(new Label(""));
        textPanel.add(labelPanel);

        Panel buttonPanel = new Panel(new GridLayout(0, 1));
        buttonPanel.add(srcBrowseButton);
        if (isAdvanced) {
            buttonPanel.add(desBrowseButton);
            buttonPanel.add(algBrowseButton);
        }
        // Spacer on the levels row, so the express button lines up with the genes row in both
        // layouts.
        buttonPanel.add(new Label(""));
        buttonPanel.add(directSendButton);

        Panel p = new Panel(new BorderLayout());
        p.add("West", controlPanel);
        p.add("Center", textPanel);
        p.add("East", buttonPanel);
        p.setBackground(Color.lightGray);
        add("North", p);

        // Lower area: the step buttons are placed only in advanced mode, where the status label
        // moves to the south edge; in express mode the status label fills the centre.
        p = new Panel(new BorderLayout());
        if (isAdvanced) {
            Font buttonFont = new Font("Arial", Font.BOLD, 14);
            Panel fePanel = new Panel(new GridLayout(1, 0));
            fePanel.setFont(buttonFont);
            fePanel.add(compressButton);
            fePanel.add(processButton);
            fePanel.add(sendButton);
            p.add("Center", fePanel);
        }
        statusLabel.setBackground(Color.black);
        statusLabel.setForeground(Color.white);
        if (isAdvanced)
            p.add("South", statusLabel);
        else
            p.add("Center", statusLabel);
        add("Center", p);

        // Closing this window ends the whole process.
        addWindowListener(new ExitOnCloseListener(this));
    } /* end of initGUI */

    public void init() {
        // pack afterwards resets the size to the preferred size of the components, so only the 0,0
        // position from setBounds survives.
        setBounds(0, 0, sizex, sizey);
        this.pack();
        show();
    } /* end of init */

    /**
     * Replaces everything after the first "..." in the status text with a count. For example,
     * "Compressing..." with 3 and 10 becomes "Compressing...3 of 10", and a later call with 4
     * gives "Compressing...4 of 10". The current text must contain "...", as the compress and send
     * texts do; otherwise indexOf returns -1 and substring throws.
     */
    public void updateImageCount(int completed, int totalStep) {
        String fullString = statusLabel.getText();
        int position = fullString.indexOf("...");
        String subString = fullString.substring(0, position);
        statusLabel.setText(subString + "..." + Integer.toString(completed) + " of " + Integer.toString(totalStep));
    } /* end of updateImageCount */

    public void openFolder(TextField target) {
        // Ignored while any other operation holds isBusy.
        if (!isBusy) {
            isBusy = true;
            JFileChooser chooser = new JFileChooser();
            // Only directories can be chosen, so the selected file is the folder itself.
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            if (currentFolder != null)
                chooser.setCurrentDirectory(currentFolder);
            int returnVal = chooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // Rebuilds the path as parent, the file separator and the name: parent /pics and
                // name set1 give /pics/set1. The send methods later split on that separator.
                target.setText(chooser.getSelectedFile().getParent() + File.separator + chooser.getSelectedFile().getName());
                // Remembers the directory the chooser was showing, so the next dialog opens there.
                currentFolder = chooser.getCurrentDirectory();
            }
            isBusy = false;
        }
    } /* end of openFolder */

    public void compressImages() {
        if (!isBusy) {
            isBusy = true;
            statusLabel.setText("Compressing...");
            // Runs synchronously on the event thread and reads the source and compressed folders
            // from the text fields. Level and gene values are the selected index plus the minimum,
            // e.g. index 24 gives 25, and the frame itself is passed along.
            ImageTransfer.transform(srcFolderText.getText().trim(), desFolderText.getText().trim(), downRate, 0, levelChoice.getSelectedIndex()+minlevel, 4, genesChoice.getSelectedIndex()+mingenes, this);
            statusLabel.setText("Compressing completed.");
            isBusy = false;
        }
    } /* end of compressImages() */

    public void processImages() {
        if (!isBusy) {
            isBusy = true;
            statusLabel.setText("Processing Images.");
            // Hands the compressed folder and the aligned folder to a new processor window that
            // receives this frame.
            procframe = new ImageProcessorFrame(200, 160, desFolderText.getText().trim(), algFolderText.getText().trim(), this);
            // isBusy stays true after this method returns; only processCompleted clears it, so
            // every other action stays blocked while the processor window works.
            procframe.init();
        }
    } /* end of processImages() */

    /**
     * Ends the busy state set by processImages; it does not check isBusy first.
     */
    public void processCompleted() {
        statusLabel.setText("Processing completed.");
        isBusy = false;
    } /* end of processCompleted */

    public void sendImages() {
        if (!isBusy) {
            isBusy = true;
            String folderpath = srcFolderText.getText().trim();
            // Keeps the text after the last file separator: /pics/set1 gives set1, so the
            // destination is rmtLocation followed by set1/. With no separator, lastIndexOf is -1
            // and the whole text is kept.
            int slash = folderpath.lastIndexOf(File.separator);
            folderpath = folderpath.substring(slash+1);
            folderpath = rmtLocation + folderpath + "/";
            statusLabel.setText("Sending...");
            // Sends the contents of the compressed folder, not the source folder, to the derived
            // destination.
            if (ImageTransfer.transfer(desFolderText.getText().trim(), folderpath, this))
                statusLabel.setText("Sending completed.");
            else
                statusLabel.setText("Sending failed for some images.");
            isBusy = false;
        }
    } /* end of sendImages() */

    public void compressAndSendImages() {
        if (!isBusy) {
            isBusy = true;
            String folderpath = srcFolderText.getText().trim();
            int slash = folderpath.lastIndexOf(File.separator);
            // Same destination rule as sendImages.
            folderpath = folderpath.substring(slash+1);
            folderpath = rmtLocation + folderpath + "/";
            statusLabel.setText("Sending...");
            // Reads straight from the source folder, so express mode needs no compressed or
            // aligned folder; the level and gene mapping matches compressImages.
            if (ImageTransfer.transformAndTransfer(srcFolderText.getText().trim(), folderpath, downRate, 0, levelChoice.getSelectedIndex()+minlevel, 4, genesChoice.getSelectedIndex()+mingenes, this))
                statusLabel.setText("Sending completed.");
            else
                statusLabel.setText("Sending failed for some images.");
            isBusy = false;
        }
    } /* end of compressAndSendImages() */


    /**
     * Dispatches on the event source; the browse and step buttons added only in advanced mode are
     * never shown in express mode, so their branches fire only in advanced mode.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(srcBrowseButton)) {
            openFolder(srcFolderText);
        } else if (e.getSource().equals(desBrowseButton)) {
            openFolder(desFolderText);
        } else if (e.getSource().equals(algBrowseButton)) {
            openFolder(algFolderText);
        } else if (e.getSource().equals(compressButton)) {
            compressImages();
        } else if (e.getSource().equals(processButton)) {
            processImages();
        } else if (e.getSource().equals(sendButton)) {
            sendImages();
        } else if (e.getSource().equals(directSendButton)) {
            compressAndSendImages();
        }
    } /* end of actionPerformed */

} /* end of class ImageTransferFrame */
