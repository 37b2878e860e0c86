/*
 * Lets the user pick a source folder, a destination folder and a target median from 180 to 250,
 * then runs two external executables over the image files in the source folder. Analyze and
 * Normalize both check the folders, list image files by suffix, and write full source and
 * destination paths to two list files. They then pass those list files to a command run through
 * CProgram, along with the status label and the file count. Analyze reads the command's output
 * file into an int array and shows it in one AnalyzeFrame that is reused across runs. The isBusy
 * flag keeps dialogs and runs from overlapping, and Close deletes the three working files before
 * exiting.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;

class HistogramFrame extends Frame implements ActionListener, KeyListener {
    Button analyzeButton, normalizeButton, closeButton;

    /**
     * Set at the start of every dialog or run and cleared at its end; each entry point returns at
     * once while it is true, so a click during work is ignored.
     */
    boolean isBusy = false;

    StatusLabel statusLabel;

    TextField srcFolderText, desFolderText;

    Button srcBrowseButton, desBrowseButton;

    Choice medianChoice;

    /**
     * Paths last passed to checkFolders; makeFilenames reads them, so checkFolders must run first.
     */
    String srcFolder, desFolder;

    /**
     * Directory the last folder dialog was in, reused as the start directory of the next one.
     */
    File currentFolder = null;

    /**
     * Requested window size, applied in init before pack, which then resizes the frame to its
     * layout's preferred size.
     */
    int sizex, sizey;

    /**
     * Lower-case suffixes; getFiles lower-cases each name before matching, so "A.JPG" matches
     * ".jpg".
     */
    String suffixes[] = {".bmp", ".jpg", ".tif", ".png"};

    /**
     * Inclusive range of selectable medians; medianChoice holds one entry per value, 71 in all.
     */
    int minThr = 180, maxThr = 250;

    /**
     * Default median, also the initial Choice selection at index median - minThr, that is 200 -
     * 180 = 20.
     */
    int median = 200;

    String title = "Histogram Normalization";

    /**
     * Working files relative to the current directory, written by makeFilenames and deleted by
     * close.
     */
    String srcname = "srcnames.txt", desname = "desnames.txt";

    /**
     * Written by the analysis command, read back by analyze and deleted by close.
     */
    String outputname = "histogram.txt";

    /**
     * Created on the first analysis and reused afterwards.
     */
    AnalyzeFrame ana = null;

    /**
     * checkFolders may create the destination folder here, but its result is ignored; the two
     * folders fill the text fields, and the window appears only once init is called.
     */
    public HistogramFrame(int x, int y, String srcF, String desF) {
        sizex = x;
        sizey = y;
        checkFolders(srcF, desF);
        initGUI();
        srcFolderText.setText(srcF);
        desFolderText.setText(desF);
    }

    public HistogramFrame(int x, int y) {
        sizex = x;
        sizey = y;
        initGUI();
    }

    /**
     * Stores both paths, then fails if the source is not a folder, or if the destination is missing
     * and mkdir cannot create it. mkdir creates only the last level, so a destination whose parent
     * is absent fails.
     */
    public boolean checkFolders(String srcF, String desF) {
        srcFolder = srcF;
        desFolder = desF;
        File file = new File(srcFolder);
        if (!file.isDirectory()) {
            return false;
        }
        file = new File(desFolder);
        if (!file.exists()) {
            if (!file.mkdir()) {
                return false;
            }
        }
        return true;
    }

    public void initGUI() {
        this.setTitle(title);

        srcFolderText = new TextField();
        desFolderText = new TextField();
        srcFolderText.setColumns(40);
        desFolderText.setColumns(40);

        srcBrowseButton = new Button("Browse...");
        desBrowseButton = new Button("Browse...");
        medianChoice = new Choice();
        // Entry index plus minThr gives the entry's value, which getMedian relies on.
        for (int i = minThr; i <= maxThr; i++) {
            medianChoice.add(Integer.toString(i));
        }
        medianChoice.select(median - minThr);

        Container labelsPanel = new Panel(new GridLayout(0, 1));
        labelsPanel.add(new Label("Source Folder:"));
        labelsPanel.add(new Label("Destination Folder:"));
        labelsPanel.add(new Label("Normalized Median:"));
        Container textFieldsPanel = new Panel(new GridLayout(0, 1));
        textFieldsPanel.add(srcFolderText);
        textFieldsPanel.add(desFolderText);
        textFieldsPanel.add(medianChoice);
        Container buttonsPanel = new Panel(new GridLayout(0, 1));
        buttonsPanel.add(srcBrowseButton);
        buttonsPanel.add(desBrowseButton);
        buttonsPanel.add(new Label(" "));
        Panel optionsPanel = new Panel(new BorderLayout());
        optionsPanel.add("West", labelsPanel);
        optionsPanel.add("Center", textFieldsPanel);
        optionsPanel.add("East", buttonsPanel);
        optionsPanel.setBackground(Color.lightGray);
        this.setLayout(new BorderLayout());
        this.add("Center", optionsPanel);

        Container buttons = new Panel();
        analyzeButton = new Button("Analyze");
        normalizeButton = new Button("Normalize");
        closeButton = new Button("Close");
        // getSize is read before init sets any bounds, so this is the frame's initial width.
        statusLabel = new StatusLabel("Ready.", this.getSize().width, 20);
        statusLabel.setBackground(Color.black);
        statusLabel.setForeground(Color.white);
        statusLabel.setProgress(new Color(0, 200, 0));
        buttons.setLayout(new GridLayout(1, 0));
        buttons.add(analyzeButton);
        buttons.add(normalizeButton);
        buttons.add(closeButton);
        Container cp = new Panel(new BorderLayout());
        cp.add("Center", buttons);
        cp.add("South", statusLabel);
        this.add("South", cp);

        analyzeButton.addActionListener(this);
        normalizeButton.addActionListener(this);
        closeButton.addActionListener(this);
        srcBrowseButton.addActionListener(this);
        desBrowseButton.addActionListener(this);

        // Exits without deleting the working files that close removes.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    /**
     * Call after construction to show the window; pack replaces the width and height given here
     * but keeps the 100,100 position.
     */
    public void init() {
        this.setBounds(100, 100, sizex, sizey);
        this.pack();
        this.show();
    }

    /**
     * Starts the dialog in the directory named by the argument and returns parent, the file
     * separator and name, or null if cancelled or busy.
     */
    public String openFile(String startFolder) {
        if (isBusy)
            return null;
        isBusy = true;
        statusLabel.setText("Opening...");
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setCurrentDirectory(new File(startFolder));
        int state = chooser.showOpenDialog(this);
        statusLabel.setText("Ready.");
        isBusy = false;
        if (state == JFileChooser.APPROVE_OPTION)
            return chooser.getSelectedFile().getParent() + File.separator
                    + chooser.getSelectedFile().getName();
        else
            return null;
    }

    /**
     * On approval writes parent, the file separator and name into the field, so parent /img and
     * name raw give /img/raw.
     */
    public void openFolder(TextField folder) {
        if (isBusy)
            return;
        isBusy = true;
        statusLabel.setText("Opening...");
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        if (currentFolder != null)
            chooser.setCurrentDirectory(currentFolder);
        int state = chooser.showOpenDialog(this);
        statusLabel.setText("Ready.");
        isBusy = false;
        if (state == JFileChooser.APPROVE_OPTION) {
            folder.setText(chooser.getSelectedFile().getParent() + File.separator
                    + chooser.getSelectedFile().getName());
            currentFolder = chooser.getCurrentDirectory();
        }
    }

    /**
     * The filter accepts every entry, so selection happens in the loop; the break stops a name
     * from being added twice. Returns bare names, not paths.
     */
    public String[] getFiles(String folder, String suffix[]) {
        File file = new File(folder);
        String files[] = file.list(new FilenameFilter() {
            public boolean accept(File f, String str) {
                return true;
            }
        });
        Arrays.sort(files);
        Vector matches = new Vector();
        for (int i = 0; i < files.length; i++) {
            for (int j = 0; j < suffix.length; j++) {
                if (files[i].toLowerCase().endsWith(suffix[j])) {
                    matches.addElement(files[i]);
                    break;
                }
            }
        }
        String result[] = new String[matches.size()];
        matches.copyInto(result);
        return result;
    }

    /**
     * Index 20 maps back to 200.
     */
    public int getMedian() {
        return medianChoice.getSelectedIndex() + minThr;
    }

    // Writes the source and destination path lists read by the external tools.
    public int makeFilenames() {
        // Both lists come from the same names in the same order, so line k of the destination list
        // is the output for line k of the source list. For example, report.PNG in C:\in becomes
        // C:\in/report.PNG and C:\out/report.PNG. The count is returned even if writing fails.
        String fs[] = getFiles(srcFolder, suffixes);
        String ds[] = new String[fs.length];
        for (int i = 0; i < fs.length; i++) {
            // The destination path must be built before fs[i] is overwritten, since both use the
            // bare name.
            ds[i] = desFolder + "/" + fs[i];
            fs[i] = srcFolder + "/" + fs[i];
        }
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(srcname));
            for (int i = 0; i < fs.length; i++) {
                out.write(fs[i] + "\n");
            }
            out.close();
            out = new BufferedWriter(new FileWriter(desname));
            for (int i = 0; i < ds.length; i++) {
                out.write(ds[i] + "\n");
            }
            out.close();
        } catch (IOException e) {
        }
        return fs.length;
    }

    /**
     * Removes each working file that exists, then ends the JVM.
     */
    public void close() {
        File file = new File(srcname);
        if (file.exists())
            file.delete();
        file = new File(desname);
        if (file.exists())
            file.delete();
        file = new File(outputname);
        if (file.exists())
            file.delete();
        System.exit(0);
    }

    /**
     * Validates folders, writes the lists, runs the statistics command, then loads its output and
     * shows it; isBusy is cleared on the error paths and the normal path.
     */
    public void analyze() {
        if (isBusy)
            return;
        isBusy = true;
        if (!checkFolders(srcFolderText.getText().trim(), desFolderText
                .getText().trim())) {
            statusLabel.setText("Error: please specify the correct folders.");
            isBusy = false;
            return;
        }
        // Stores the current choice, though the analysis command does not take it.
        median = getMedian();
        int n = makeFilenames();
        // Builds, for example, getImageStatistics.exe "srcnames.txt" "histogram.txt"; the quotes
        // keep each path a single argument. The output file is read right after this call returns.
        CProgram.runCommand("getImageStatistics.exe \"" + srcname + "\" \"" + outputname + "\"",
                statusLabel, n, "Analyzing images");
        int gs[] = null;
        // Output: a count on the first line, then one value per line.
        try (BufferedReader in = new BufferedReader(new FileReader(outputname))) {
            String line;
            int count;
            line = in.readLine();
            // The first line sizes the array; from each later line only the first
            // whitespace-separated token is used.
            count = Integer.parseInt(line);
            gs = new int[count];
            for (int i = 0; i < count; i++) {
                line = in.readLine();
                StringTokenizer tok = new StringTokenizer(line);
                gs[i] = Integer.parseInt(tok.nextToken());
            }
        } catch (IOException | RuntimeException e) {
            // a missing, short or malformed output file shows no plot
            statusLabel.setText("Error: could not read the image statistics.");
            isBusy = false;
            return;
        }
        // A live window is refreshed in place and brought forward; an inactive one is reloaded and
        // shown again through init.
        if (ana == null) {
            ana = new AnalyzeFrame(gs);
            ana.init();
        } else {
            if (ana.isActive) {
                ana.loadData(gs);
                ana.canvas.repaint();
                ana.toFront();
            } else {
                ana.loadData(gs);
                ana.init();
                ana.toFront();
            }
        }
        isBusy = false;
        statusLabel.setText("Ready.");
    }

    public void normalize() {
        if (isBusy)
            return;
        isBusy = true;
        if (!checkFolders(srcFolderText.getText().trim(), desFolderText
                .getText().trim())) {
            statusLabel.setText("Error: please specify the correct folders.");
            isBusy = false;
            return;
        }
        median = getMedian();
        int n = makeFilenames();
        // Builds, for example, histogram.exe "srcnames.txt" "desnames.txt" 200, passing the median
        // as the third argument.
        CProgram.runCommand("histogram.exe \"" + srcname + "\" \"" + desname + "\" " + median,
                statusLabel, n, "Normalizing images");
        isBusy = false;
        statusLabel.setText("Ready.");
    }

    /**
     * Dispatches by comparing the event source with each button.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(analyzeButton)) {
            analyze();
        } else if (e.getSource().equals(normalizeButton)) {
            normalize();
        } else if (e.getSource().equals(closeButton)) {
            close();
        } else if (e.getSource().equals(srcBrowseButton)) {
            openFolder(srcFolderText);
        } else if (e.getSource().equals(desBrowseButton)) {
            openFolder(desFolderText);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
