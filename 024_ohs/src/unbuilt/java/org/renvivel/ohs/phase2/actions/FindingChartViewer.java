/*
 * Shows the finding-chart images attached to an observation block in one shared window, with
 * controls to step between charts, rotate or flip them, change the display mode, print, save, and
 * edit per-chart comments. Selecting a block calls init, which decodes every chart's bytes into a
 * BufferedImage and fills parallel per-chart arrays of images, transforms, display modes and ids,
 * all indexed by currentIndex. Most buttons carry an action that hands its action command to the
 * Mediator, which matches the command string and runs rotation, flip, reset, cancel or navigation
 * code against the ImageCanvas2D. When another block is selected, the current block's transforms
 * and modes are stored under its id, and they are restored if that block is shown again.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectSelectionEvent;
import org.renvivel.ohs.apps.ObjectSelectionListener;
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.models.XdegModel;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.RegexFormatter;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.imageviewer.ImageCanvas2D;
import org.renvivel.ohs.core.gui.widgets.imageviewer.PanZoom;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase2.FindingChartsDBIO;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * A window to display Finding Charts.
 */
public class FindingChartViewer extends JFrame
        implements ObjectSelectionListener, PropertyChangeListener, ObjectSelector {
    private JLabel statusStr = new JLabel();
    private String[] titles;
    /**
     * Sole instance, created by getInstance on first use.
     */
    private static FindingChartViewer jpegViewer;
    /**
     * Position of the chart on screen, used as the index into images, afs, modes, fcIds and the
     * block's chart array alike; init sets it back to 0.
     */
    private int currentIndex;
    private JButton cancelBtn = new JButton("Cancel");
    private JButton printBtn = new JButton("Print");
    private JButton flipVBtn = new JButton();
    private JButton flipHBtn = new JButton();
    private JButton rotate90Btn = new JButton();
    private JButton rotate180Btn = new JButton();
    private JButton rotate270Btn = new JButton();
    private JButton rotateMinus90Btn = new JButton();
    private JButton rotateMinus180Btn = new JButton();
    private JButton rotateMinus270Btn = new JButton();
    /**
     * Rotates by the whole number of degrees typed into degField.
     */
    private JButton rotateXDegrees = new JButton();
    private JButton lensBtn = new JButton();
    private JButton resetBtn = new JButton("Reset");
    private JButton clearLensBtn = new JButton("Clear Lense");
    private JButton prevBtn = new JButton("Previous");
    private JButton nextBtn = new JButton("Next");
    private JButton saveBtn = new JButton("Save");
    private JButton saveCommentsBtn = new JButton("Save Comments");
    private JButton printScaledBtn = new JButton("Print Scaled");
    private JLabel statusLabel = new JLabel();
    private JTextField degField;
    private ButtonGroup group = new ButtonGroup();
    /**
     * Medium the current charts came from; propertyChange passes it back to init when the block's
     * charts change.
     */
    private Media device_ = null;
    /**
     * When true, objectSelected ignores selections from the database medium unless the application
     * is in operations mode.
     */
    private boolean simple = false;
    /**
     * One Mediator is shared by every action that forwards its event, so all of them act on the
     * same viewer state.
     */
    private Mediator mediator = new Mediator();
    private ObservationBlock ob_;
    /**
     * Canvas that draws the current chart and holds its current transform and display mode.
     */
    ImageCanvas2D comp = new ImageCanvas2D();
    /**
     * Pan and zoom handler for the displayed image; a new one is made for each displayed image
     * after the old one is switched off.
     */
    private PanZoom zoom;
    /**
     * Decoded chart images, one per chart of the block, rebuilt by init.
     */
    private BufferedImage[] images;
    /**
     * Maps an observation block id (as a Long) to the TransformElement saved when the viewer last
     * left that block.
     */
    private HashMap transforms = new HashMap();
    /**
     * Per-chart transform captured or restored by displayFindingChartImage; a null entry means the
     * next display takes the canvas's own transform.
     */
    private AffineTransform[] afs;
    /**
     * Per-chart display mode: 1 is scaled to fit and 2 is original size.
     */
    private int[] modes;
    /**
     * Per-chart ids, kept beside afs and modes so a saved TransformElement can be matched to
     * charts by id rather than by position.
     */
    private long[] fcIds;
    private JMenu dispMode = new JMenu("Display Mode");
    private JLabel label = new JLabel("Finding Chart Comments");
    /**
     * Editable comments of the current chart, compared against the stored notes by textChanged.
     */
    private JTextArea fcNotes = new JTextArea();
    private static Logger stdlog_ = Logger.getLogger(FindingChartViewer.class);
    /**
     * Shared by every viewer; the static block below sets its starting directory.
     */
    private static SwingFileChooser fileChooser_ = new SwingFileChooser();

    static {
        // Runs once when the class loads: the chooser starts in the parent of the configured chart
        // directory with that directory preselected.
        stdlog_.debug("Finding Chart " + AppConfig.getAppConfig().getFcDir());

        File file = new File(AppConfig.getAppConfig().getFcDir());
        fileChooser_.setCurrentDirectory(new File(file.getParent()));
        fileChooser_.setSelectedFile(file);
    }

    /**
     * @return the singleton FindingChartViewer
     */
    public static FindingChartViewer getInstance() {
        // Later calls return the same window, so every caller shares its current block and its
        // saved transforms.
        if (jpegViewer == null) {
            jpegViewer = new FindingChartViewer();
        }
        return jpegViewer;
    }

    private FindingChartViewer() throws HeadlessException {
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel();
        JPanel container = new JPanel(new BorderLayout());

        JPanel fcNotesPanel = new JPanel();
        fcNotesPanel.setLayout(new BoxLayout(fcNotesPanel, BoxLayout.X_AXIS));

        // The comment panel, its layout slot and its text model are only set up when chart notes
        // are enabled in the configuration; the same check recurs below.
        if (AppConfig.getAppConfig().getFCNotesEnabled()) {
            fcNotesPanel.add(label);
            fcNotesPanel.add(new JScrollPane(fcNotes));
            fcNotesPanel.add(saveCommentsBtn);
        }
        // Two rows, with the column count growing as buttons are added.
        buttonPanel.setLayout(new GridLayout(2, 0));

        RegexFormatter formatter = new RegexFormatter("\\d*?([-]?\\d*)");
        degField = new JTextField();
        degField.setColumns(4);
        // The XdegModel document limits what can be typed; forwardActionEvent still parses the
        // text and checks its range.
        degField.setDocument(new XdegModel());

        buttonPanel.add(nextBtn);
        buttonPanel.add(prevBtn);
        buttonPanel.add(flipHBtn);
        buttonPanel.add(flipVBtn);
        buttonPanel.add(rotate90Btn);
        buttonPanel.add(rotate180Btn);
        buttonPanel.add(rotate270Btn);
        buttonPanel.add(rotateMinus90Btn);
        buttonPanel.add(rotateMinus180Btn);
        buttonPanel.add(rotateMinus270Btn);
        buttonPanel.add(rotateXDegrees);
        buttonPanel.add(degField);
        buttonPanel.add(resetBtn);
        buttonPanel.add(saveBtn);
        buttonPanel.add(printBtn);
        buttonPanel.add(printScaledBtn);
        buttonPanel.add(cancelBtn);
        buttonPanel.add(Box.createGlue());

        // An action's name becomes the button's text and, with no explicit command set, its action
        // command, so the names given in the action constructors must match the strings that
        // Mediator.forwardActionEvent compares.
        cancelBtn.setAction(new CancelActionListener(this, mediator));

        printBtn.addActionListener(new PrintActionListener(this));
        printScaledBtn.addActionListener(new PrintScaledAction(this));
        // These buttons keep listeners instead of actions, so their commands come from the button
        // labels "Next" and "Previous", which forwardActionEvent also matches.
        nextBtn.addActionListener(new NextActionListener(this, mediator));
        prevBtn.addActionListener(new PrevActionListener(this, mediator));

        buttonPanel.add(statusLabel);
        flipVBtn.setAction(new FlipVActionListener(this, mediator));
        flipHBtn.setAction(new FlipHActionListener(this, mediator));
        rotate90Btn.setAction(new Rotate90ActionListener(this, mediator));
        rotate180Btn.setAction(new Rotate180ActionListener(this, mediator));
        rotate270Btn.setAction(new Rotate270ActionListener(this, mediator));
        rotateMinus90Btn.setAction(new RotateMinus90ActionListener(this, mediator));
        rotateMinus180Btn.setAction(new RotateMinus180ActionListener(this, mediator));
        rotateMinus270Btn.setAction(new RotateMinus270ActionListener(this, mediator));

        rotateXDegrees.setAction(new RotateXDegrees(this, mediator));
        clearLensBtn.setAction(new ClearLensActionListener(this, mediator));
        resetBtn.setAction(new ResetActionListener(this, mediator));
        // Saves to the database medium whatever device the charts were loaded from.
        saveBtn.setAction(new SaveFCAction(Media.DBASE, this, "Save Jpg"));
        saveCommentsBtn.setAction(new SaveComments(this));

        if (AppConfig.getAppConfig().getFCNotesEnabled()) {
            container.add(fcNotesPanel, "South");
        }
        container.add(buttonPanel, "North");
        cp.add(comp, "Center");
        cp.add(container, "South");
        // Builds the File and Display Mode menus and installs them as the window's menu bar.
        createViewModeMenu();
        group.add(new JRadioButton("Size To Fit"));
        group.add(new JRadioButton("Original Size"));
        if (AppConfig.getAppConfig().getFCNotesEnabled()) {
            fcNotes.setRows(2);
            fcNotes.setDocument(new LimitedCharsModel());
        }
        addWindowListener(new FindingChartViewerClosure(this));
    }

    public void createViewModeMenu() {
        // Each call builds a fresh menu bar and replaces dispMode, so init's enabling and
        // disabling always hits the menu that is actually shown.
        JMenuBar vm = new JMenuBar();
        dispMode = new JMenu("Display Mode");

        JMenuItem orig = new JMenuItem("Original Size");
        JMenuItem scaled = new JMenuItem("Scaled");

        // Mode numbers match the modes array and getDisplayModeString: 2 is original size, 1 is
        // scaled.
        orig.addActionListener(new DisplayModeAdapter(2));
        scaled.addActionListener(new DisplayModeAdapter(1));
        dispMode.add(orig);
        dispMode.add(scaled);

        JMenu fileMenu = new JMenu("File");
        JMenuItem close = new JMenuItem("Close");
        close.setAccelerator(KeyStroke.getKeyStroke(87, 2, false));
        close.addActionListener(new ActionListener() {
            // The window is hidden first; then, only with notes enabled and edited, the user is
            // asked, and a result of 0 (JOptionPane's Yes) saves the comment for the chart at
            // currentIndex.
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                if (AppConfig.getAppConfig().getFCNotesEnabled()) {
                    if (textChanged()) {
                        int result = JOptionPane.showConfirmDialog(comp, "Finding Chart Comments Changed ?",
                                "Do you wish to save comments ?", 0);
                        if (result == 0) {
                            saveFindingChartComment();
                        }
                    }
                }
            }
        });
        fileMenu.add(close);

        vm.add(fileMenu);
        vm.add(dispMode);

        setJMenuBar(vm);
    }

    public void displayFindingChartImage(BufferedImage bufferedImage) {
        // Shows the image for currentIndex: stops the old pan and zoom, clears the canvas, applies
        // the chart's mode, then captures or restores its transform, and finally refreshes the
        // status text and title; modes, afs and ob_ must already be set.
        if (zoom != null) {
            zoom.setPanZoomOn(false);
        }
        if (comp.getDisplayedImage() != null) {
            comp.clearImageCanvas();
        }
        comp.setBufferedImage(bufferedImage);
        comp.setDisplayMode(modes[currentIndex]);
        // On a chart's first display the canvas's transform for the new mode is stored, so later
        // visits with rotations or flips made through that object come back as they were; a stored
        // transform is set and applied instead.
        if (afs[currentIndex] == null) {
            afs[currentIndex] = comp.getTransform();
        } else {
            comp.setTransform(afs[currentIndex]);
            comp.applyTransform(afs[currentIndex]);
        }
        zoom = new PanZoom(comp);

        // For example, the third of five charts shows "3 of 5"; the total comes from ob_'s chart
        // array.
        statusLabel.setText(new StringBuffer().append(Integer.toString(currentIndex + 1)).append(" of ").append(Integer.toString(ob_.getFindingCharts().length)).toString());
        makeTitle();
    }

    private void setBtnEnabled(boolean value) {
        // Turns every control that needs a chart on or off together; init disables them all when
        // the block has no charts.
        printBtn.setEnabled(value);
        nextBtn.setEnabled(value);
        prevBtn.setEnabled(value);
        flipVBtn.setEnabled(value);
        flipHBtn.setEnabled(value);
        rotate90Btn.setEnabled(value);
        rotate180Btn.setEnabled(value);
        rotate270Btn.setEnabled(value);
        rotateMinus90Btn.setEnabled(value);
        rotateMinus180Btn.setEnabled(value);
        rotateMinus270Btn.setEnabled(value);
        rotateXDegrees.setEnabled(value);
        clearLensBtn.setEnabled(value);
        resetBtn.setEnabled(value);
        printScaledBtn.setEnabled(value);
        saveBtn.setEnabled(value);
        saveCommentsBtn.setEnabled(value);
        fcNotes.setEnabled(value);
    }

    /**
     * Loads and shows the finding charts of the given observation block.
     */
    public void init(Media device, ObservationBlock ob) throws IOException, ObjectNotFoundException, ObjectIOException {
        // The device is stored and the index reset before anything else, so the title and status
        // helpers called later see the new block at position 0.
        device_ = device;
        currentIndex = 0;
        setDisplayedObject(ob);

        FindingChart[] findChart = ob.getFindingCharts();
        // Each chart is given the block's observation run, which makeTitle and printing read back
        // through the block.
        for (int k = 0; k < findChart.length; k++) {
            findChart[k].setObsRun(ob.getObsRun());
        }
        System.gc();
        // With no charts the window is emptied, controls and the mode menu are disabled, and init
        // returns before any arrays are replaced or the window is shown.
        if (findChart.length == 0) {
            if (comp.getDisplayedImage() != null) {
                comp.clearImageCanvas();
            }
            fcNotes.setText("");
            setBtnEnabled(false);
            dispMode.setEnabled(false);
            statusLabel.setText("");
            degField.setText("");

            if (zoom != null) {
                zoom.setPanZoomOn(false);
            }
            makeTitle();
            return;
        }
        setBtnEnabled(true);
        dispMode.setEnabled(true);
        // Old images are dropped from the array before new arrays are allocated.
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
        }

        // All four arrays take the length of the block's own chart array, which the loops below
        // assume the loaded charts match.
        images = new BufferedImage[findChart.length];
        afs = new AffineTransform[findChart.length];
        modes = new int[findChart.length];
        fcIds = new long[findChart.length];

        OHSPersistence op = (OHSPersistence) OHSPersistence.getObjectManager();
        FindingChart[] findingCharts = findChart;
        // The chart data is loaded only for the database medium; for any other medium the block's
        // own charts are used.
        if (device_.equals(Media.DBASE)) {
            findingCharts = op.populateFindingCharts(Media.DBASE, ob.getId());
        }
        // Mode 1 means scaled to fit and mode 2 means original size, as in the display mode
        // menu and the mode names below. Every chart starts with the configured default.
        for (int i = 0; i < modes.length; i++) {
            if (AppConfig.getAppConfig().isFCScaled()) {
                modes[i] = 1;
            } else {
                modes[i] = 2;
            }
        }
        // Saved transforms are keyed by observation block id, so revisiting a block restores each
        // chart's rotation, flip and display mode instead of starting from the configured default.
        // A chart with no saved entry keeps a new transform and the default mode.
        if (transforms.containsKey(new Long(ob.getId()))) {
            TransformElement transElement = (TransformElement) transforms.get(new Long(ob.getId()));
            long[] ids = transElement.getFcIds();
            // Each loaded chart is looked up among the saved ids; a chart whose id appears in the
            // saved element takes that saved transform and mode.
            for (int k = 0; k < findingCharts.length; k++) {
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j] == findingCharts[k].getId()) {
                        afs[k] = transElement.getTransformFromFCId(ids[j]);
                        modes[k] = transElement.getModeFromFCId(ids[j]);
                    }
                }
            }
        }
        for (int i = 0; i < images.length; i++) {
            // The loop reads findingCharts[i] for every index of images, so the loaded chart array
            // must have at least as many entries as the block's.
            ByteArrayInputStream bis = new ByteArrayInputStream(findingCharts[i].getFcData());

            // Toolkit images load asynchronously, so the MediaTracker below blocks until this one
            // is ready and its width and height can be read.
            Image img = Toolkit.getDefaultToolkit().createImage(findingCharts[i].getFcData());
            fcIds[i] = findingCharts[i].getId();
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(img, 0);
            try {
                tracker.waitForID(0);
            } catch (InterruptedException ie) {
            }
            images[i] = ImageCanvas2D.convertToBufferedImage(img, img.getWidth(null), img.getHeight(null), 1);
        }
        // Decoding and showing full-size charts can exhaust memory; that error is reported to the
        // user instead of escaping the event handler.
        try {
            // The first chart's mode is applied before the first display, and the notes shown
            // belong to chart 0, matching currentIndex.
            this.comp.setDisplayMode(modes[0]);

            displayFindingChartImage(images[0]);

            stdlog_.debug(new StringBuffer().append("FC NOTES ").append(findingCharts[0].getFcNotes()).toString());

            String text = findingCharts[0].getFcNotes();
            stdlog_.debug(new StringBuffer().append("FC NOTES 0").append(text).toString());
            fcNotes.setText(text);
            stdlog_.debug(new StringBuffer().append("FC NOTES 1").append(fcNotes.getText()).toString());
            setPrevNextButton();

            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            // Division happens before multiplication: on a 1920 by 1080 screen the window is
            // 1920/10*9 = 1728 wide and 1080/8*7 = 945 high.
            int width = d.width / 10 * 9;
            int height = d.height / 8 * 7;
            setSize(new Dimension(width, height));

            setVisible(true);
        } catch (OutOfMemoryError oome) {
            OutOfMemoryReport.showMessage();
        }
    }

    public void makeTitle() {
        // Requires ob_ to be set; the title names the run, block, current chart and its mode, or
        // says the block has no charts.
        FindingChart[] findChart = this.ob_.getFindingCharts();
        if (findChart.length == 0) {
            setTitle(new StringBuffer().append("OB Name ").append(this.ob_.getName()).append(" no finding charts attached").toString());
        } else {
            setTitle(new StringBuffer().append(this.ob_.getObsRun().getName()).append(" OB Name=").append(this.ob_.getName()).append(" FindingChart Name=").append(findChart[this.currentIndex].getFcName()).append(" Mode=").append(getDisplayModeString(this.modes[this.currentIndex])).toString());
        }
    }

    public String getDisplayModeString(int displayMode) {
        // Returns null for any mode other than 0, 1 or 2.
        String modeString = null;
        switch (displayMode) {
        case 0:
            modeString = "Fit the viewport";
            break;
        case 1:
            modeString = "Scaled to fit the viewport";
            break;
        case 2:
            modeString = "Original size";
        }

        return modeString;
    }

    public void rotate(double angle) {
        // Converts degrees to radians: 90 gives about 1.5708, and -90 turns the other way.
        float radians = (float) (angle * 0.017453292519943295);

        Dimension d = this.comp.getImageSize();
        int iw = d.width;
        int ih = d.height;

        // The rotation is about the image centre, found by integer division, so an 801 by 600
        // image turns about (400, 300), and it is then applied to the canvas.
        AffineTransform atfx = this.comp.getTransform();
        atfx.rotate(radians, iw / 2, ih / 2);

        this.comp.applyTransform(atfx);
    }

    private void setPrevNextButton() {
        // Example: with three charts at index 0 only Next is enabled, at index 1 both are, at
        // index 2 only Previous is; a single chart disables both.
        FindingChart[] findChart = this.ob_.getFindingCharts();
        if (findChart.length == 1) {
            this.nextBtn.setEnabled(false);
            this.prevBtn.setEnabled(false);
        } else if (this.currentIndex == 0) {
            this.prevBtn.setEnabled(false);
            this.nextBtn.setEnabled(true);
        } else if (this.currentIndex == findChart.length - 1) {
            this.prevBtn.setEnabled(true);
            this.nextBtn.setEnabled(false);
        } else {
            this.prevBtn.setEnabled(true);
            this.nextBtn.setEnabled(true);
        }
    }

    /**
     * Set the object to display. The object in question currently can only be an observation block.
     */
    public void setDisplayedObject(ObservationBlock ob) {
        // The listener moves from the old block to the new one, so propertyChange only hears about
        // the block on display; a null block leaves the viewer listening to nothing.
        if (this.ob_ != null) {
            this.ob_.removePropertyChangeListener(this);
        }
        this.ob_ = ob;
        if (this.ob_ != null) {
            this.ob_.addPropertyChangeListener(this);
        }
    }

    /**
     * Called when an item is selected in the browser
     */
    public void objectSelected(ObjectSelectionEvent e) {
        // Selections are ignored while the window is hidden, and id -1 only repaints, keeping the
        // current charts.
        if (!isVisible()) {
            return;
        }
        if (this.simple) {
            if ((e.getMedia().equals(Media.DBASE)) && (!Config.getCfg().isInOperationsMode())) {
                return;
            }
        }
        ObjectManager ohsPersistence = ObjectManager.getObjectManager();

        if (e.getObjectId() == -1L) {
            reinit();
            return;
        }
        try {
            StorableObject object = ohsPersistence.getBusObj(e.getMedia(), e.getObjectId(), e.getObjectClass());
            // Before switching to a different block, the current block's arrays are stored under
            // its id; init then allocates fresh arrays, so the stored element keeps the old
            // block's values.
            if ((this.ob_ != null) && (this.ob_.getId() != object.getId())) {
                TransformElement transElement = new TransformElement(this.ob_.getId(), this.afs, this.modes, this.fcIds);
                this.transforms.put(new Long(this.ob_.getId()), transElement);
            }
            // Only an observation block is loaded; any other object just repaints.
            if ((object instanceof ObservationBlock)) {
                setDisplayedObject((ObservationBlock) object);

                FindingChart[] findingCharts = this.ob_.getFindingCharts();

                init(e.getMedia(), this.ob_);
            } else {
                reinit();
            }
        } catch (ObjectNotFoundException onfe) {
            ErrorMessages.announceIOError(this.comp, onfe);
        } catch (ObjectIOException ioe) {
            ErrorMessages.announceIOError(this.comp, ioe);
        } catch (IOException ioe) {
            ErrorMessages.announceIOError(this.comp, ioe);
        }
    }

    public void reinit() {
        // Repaints only; the block, charts and arrays stay as they are.
        repaint();
    }

    public void propertyChange(PropertyChangeEvent e) {
        // Changes are ignored in operations mode; a change to the "FindingCharts" property reloads
        // all charts through init, and any other property only refreshes the title.
        if (Config.getCfg().isInOperationsMode()) {
            return;
        }

        // init resets the current index and sets the title itself.
        if ((e.getPropertyName() != null) && (e.getPropertyName().equals("FindingCharts"))) {
            try {
                init(this.device_, this.ob_);
            } catch (IOException ioe) {
                ErrorMessages.announceIOError(this.comp, ioe);
            } catch (ObjectNotFoundException onfe) {
                ErrorMessages.announceNoObject(this.comp, onfe);
            } catch (ObjectIOException ioe) {
                ErrorMessages.announceIOError(this.comp, ioe);
            }
        } else {
            makeTitle();
        }
    }

    final boolean textChanged() {
        // Both texts are trimmed and a null stored note counts as empty, so GUI text "  abc "
        // against a stored "abc" gives false, while "abd" gives true.
        String text1 = fcNotes.getText().trim();

        FindingChart[] findingCharts = this.ob_.getFindingCharts();
        String text2 = findingCharts[this.currentIndex].getFcNotes();
        stdlog_.debug(new StringBuffer().append("Curent Index ").append(this.currentIndex).toString());
        stdlog_.debug(new StringBuffer().append("Name = ").append(findingCharts[this.currentIndex].getFcName()).toString());
        stdlog_.debug(new StringBuffer().append("Text 2 = ").append(text2).toString());
        stdlog_.debug(new StringBuffer().append("Text From GUI = ").append(text1).toString());

        if (text2 == null) {
            text2 = "";
        }
        if (text1.equals(text2.trim())) {
            return false;
        }
        return true;
    }

    final void saveFindingChartComment() {
        FindingChart[] findingCharts = this.ob_.getFindingCharts();
        // The database row is found by the chart's checksum; the in-memory notes change only after
        // the update returns, so after a failure textChanged still reports the edit.
        long checkSum = findingCharts[this.currentIndex].getCheckSum();
        stdlog_.debug(new StringBuffer().append("Finding Chart Id").append(checkSum).toString());
        try {
            FindingChartsDBIO.updateFindingChartNotes(checkSum, fcNotes.getText());
            findingCharts[this.currentIndex].setFcNotes(fcNotes.getText());
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(this.comp, e);
        }
    }

    public Dimension getDim(int width, int height, int imgWidth, int imgHeight) {
        // Scales by the larger ratio so both sides fit while keeping the aspect ratio: a 1000 by
        // 800 image in a 500 by 700 area gives ratios 2.0 and about 1.14, so scale 2.0 and a
        // result of 500 by 400.
        double widthRatio = (double) imgWidth / width;
        double heightRatio = (double) imgHeight / height;

        int left = 0;
        int top = 0;
        double scale = Math.max(widthRatio, heightRatio);
        double sw = imgWidth / scale;
        double sh = imgHeight / scale;

        Double dWidth = new Double(sw);
        Double dHeight = new Double(sh);
        int scaledWidth = dWidth.intValue();
        int scaledHeight = dHeight.intValue();

        return new Dimension(scaledWidth, scaledHeight);
    }

    public BusinessObject getDisplayedObject() {
        return this.ob_;
    }

    /**
     * Private class for printing action
     */
    private static class JPEGPanel extends JPanel implements Printable {
        /**
         * Image printed by print; the print action sets it before starting the job.
         */
        private BufferedImage bufferedImage;
        /**
         * Viewer whose block supplies the run name for the header and whose getDim scales the
         * image.
         */
        private final FindingChartViewer this$0;

        private JPEGPanel(FindingChartViewer findingCharViewer) {
            this.this$0 = findingCharViewer;
        }

        public int print(Graphics g, PageFormat pf, int page) {
            // Only page 0 exists: 1 is Printable.NO_SUCH_PAGE and 0 is PAGE_EXISTS.
            if (page >= 1) {
                return 1;
            }

            g.translate((int) pf.getImageableX(), (int) pf.getImageableY());
            int printWidth = (int) pf.getImageableWidth();
            // The printable height loses one line of text plus 5 pixels, the room taken by the
            // run-name header drawn above the image.
            int printHeight = (int) pf.getImageableHeight() - (g.getFontMetrics().getAscent() + 5);

            if (this.bufferedImage == null) {
                return 1;
            }

            int imgWidth = this.bufferedImage.getWidth();
            int imgHeight = this.bufferedImage.getHeight();
            int offset = 0;

            Dimension dim = null;

            // An image smaller than the area in both directions prints at its own size; otherwise
            // getDim shrinks it to fit.
            if ((imgHeight < printHeight) && (imgWidth < printWidth)) {
                dim = new Dimension(imgWidth, imgHeight);
            } else {
                dim = this.this$0.getDim(printWidth, printHeight, imgWidth, imgHeight);
            }

            // The header is the observation run name, drawn on its baseline at the top left, with
            // the image starting 5 pixels below it.
            JLabel l = new JLabel(this.this$0.ob_.getObsRun().getName());
            int sh = g.getFontMetrics().getAscent();
            int offst = 0;

            g.drawString(l.getText(), offst, sh);
            g.drawImage(this.bufferedImage, offst, sh + 5, (int) dim.getWidth(), (int) dim.getHeight(), this);
            System.gc();
            return 0;
        }

        public BufferedImage getBufferedImage() {
            return this.bufferedImage;
        }

        public void setBufferedImage(BufferedImage bufferedImage) {
            this.bufferedImage = bufferedImage;
        }
    }

    private static class PrintScaledAction extends AbstractAction {
        private final FindingChartViewer this$0;

        public PrintScaledAction(FindingChartViewer findingCharViewer) {
            super("Print Scaled");
            this.this$0 = findingCharViewer;
        }

        public void actionPerformed(ActionEvent e) {
            // Prints the current chart from freshly loaded database data rather than the
            // displayed, possibly rotated, image.
            FindingChartViewer.JPEGPanel jp = new FindingChartViewer.JPEGPanel(this.this$0);
            OHSPersistence op = (OHSPersistence) OHSPersistence.getObjectManager();
            FindingChart[] findingCharts = null;
            try {
                // Charts are always loaded from the database medium, whatever medium the viewer
                // loaded them from; a load error is reported and nothing prints.
                findingCharts = op.populateFindingCharts(Media.DBASE, this.this$0.ob_.getId());
            } catch (ObjectIOException ioe) {
                ErrorMessages.announceIOError(this.this$0.comp, ioe);
                return;
            }

            PrinterJob printJob = PrinterJob.getPrinterJob();

            // Cancelling the print dialog ends the action before any image is decoded.
            if (!printJob.printDialog()) {
                return;
            }
            // The chart is picked by currentIndex, so the loaded array is assumed to be in the
            // same order as the displayed charts.
            ImageIcon icon = new ImageIcon(findingCharts[this.this$0.currentIndex].getFcData());
            jp.setBufferedImage(ImageUtils.convertToBufferedImage(icon.getImage(), icon.getIconWidth(), icon.getIconHeight(),
                    1));
            printJob.setPrintable(jp);
            try {
                printJob.print();
            } catch (PrinterException pe) {
                String[] messages = new String[1];
                messages[0] = "Printer Error";
                ErrorMessages.announceError(this.this$0.comp, messages, pe);
            }
        }
    }

    private static class PrintActionListener extends AbstractAction {
        private final FindingChartViewer this$0;

        public PrintActionListener(FindingChartViewer findingCharViewer) {
            super("Print");
            this.this$0 = findingCharViewer;
        }

        public void actionPerformed(ActionEvent e) {
            // Printing is left to the canvas, which prints what it holds.
            this.this$0.comp.printContents();
        }
    }

    /**
     * Abstract action for <b>Zoom </b>event
     */
    private static class ZoomAction extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public ZoomAction(FindingChartViewer findingCharViewer, Mediator mediator) {
            // Its name "Zoom" is the command it forwards to the Mediator.
            super("Zoom");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    private static class SaveAction extends AbstractAction {
        private final FindingChartViewer this$0;

        public SaveAction(FindingChartViewer findingCharViewer) {
            super("Save");
            this.this$0 = findingCharViewer;
        }

        public void actionPerformed(ActionEvent e) {
            // Asks for a target directory with the shared chooser, starting where it last was.
            fileChooser_.setFileSelectionMode(1);
            fileChooser_.setCurrentDirectory(fileChooser_.getCurrentDirectory());
            int returnVal = fileChooser_.showDialog(null, "Select Finding Chart Directory ");
            // Only a result of 0 goes on to write files.
            if ((returnVal == -1) || (returnVal == 2)) {
                return;
            }
            if (returnVal == 0) {
                File f = fileChooser_.getSelectedFile();

                // A directory without write permission gets an error message and nothing is
                // written.
                if (!f.canWrite()) {
                    JOptionPane.showMessageDialog(null,
                            new Object[] { "No write permissions to save Finding Charts to this directory" },
                            "No write permisssions", 0);
                } else {
                    if (this.this$0.ob_ != null) {
                        FindingChart[] findingCharts = this.this$0.ob_.getFindingCharts();
                        // Each chart of the block is written as its chart name plus ".jpg"; a
                        // failed write is reported and the loop goes on with the next chart.
                        for (int i = 0; i < findingCharts.length; i++) {
                            File fcFile = new File(new StringBuffer().append(f.getAbsolutePath()).append(
                                    File.separator).append(findingCharts[i].getFcName()).append(".jpg").toString());
                            try {
                                FileIOUtils.writeBinaryFile(findingCharts[i].getFcData(), fcFile);
                            } catch (IOException ioe) {
                                ErrorMessages.announceIOError(this.this$0.comp, ioe);
                            }
                        }
                    }
                }
            }
        }
    }

    private static class SaveComments extends AbstractAction {
        private final FindingChartViewer this$0;

        public SaveComments(FindingChartViewer findingCharViewer) {
            super("Save");
            this.this$0 = findingCharViewer;
        }

        public void actionPerformed(ActionEvent e) {
            // The button is off while saving and is turned on again even after a failure, because
            // saveFindingChartComment reports its own errors.
            this.this$0.saveCommentsBtn.setEnabled(false);
            this.this$0.saveFindingChartComment();
            this.this$0.saveCommentsBtn.setEnabled(true);
        }
    }

    /**
     * Abstract action for <b>RotateXDegrees </b> Event
     */
    private static class RotateXDegrees extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public RotateXDegrees(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "XDeg" makes forwardActionEvent read degField and rotate by that many degrees.
            super("XDeg");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>RotateMinus270Deg </b> Event
     */
    private static class RotateMinus270ActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public RotateMinus270ActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "-270" is the command forwardActionEvent turns into a rotation of -270 degrees.
            super("-270");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>RotateMinus180Deg </b> Event
     */
    private static class RotateMinus180ActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public RotateMinus180ActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "-180" is the command forwardActionEvent turns into a rotation of -180 degrees.
            super("-180");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>RotateMinus90Deg </b> Event
     */
    private static class RotateMinus90ActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public RotateMinus90ActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "-90" is the command forwardActionEvent turns into a rotation of -90 degrees.
            super("-90");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>Rotate270Deg </b> Event
     */
    private static class Rotate270ActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public Rotate270ActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "+270" is the command forwardActionEvent turns into a rotation of 270 degrees.
            super("+270");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>Rotate180Deg </b> Event
     */
    private static class Rotate180ActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public Rotate180ActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "+180" is the command forwardActionEvent turns into a rotation of 180 degrees.
            super("+180");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>Rotate90Deg </b> Event
     */
    private static class Rotate90ActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        /**
         * Constructor with Mediator
         */
        public Rotate90ActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "+90" is the command forwardActionEvent turns into a rotation of 90 degrees.
            super("+90");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>Reset</b> event
     */
    private static class ResetActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public ResetActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "Reset" makes the Mediator reset the canvas and forget the chart's stored transform.
            super("Reset");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>FlipVertical</b> event
     */
    private static class FlipVActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public FlipVActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "Flip Vertical" makes the Mediator flip the image top to bottom.
            super("Flip Vertical");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>FlipHorizontal</b> Event
     */
    private static class FlipHActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public FlipHActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "Flip Horizontal" makes the Mediator flip the image left to right.
            super("Flip Horizontal");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>Cancel</b>
     */
    private static class CancelActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public CancelActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "Cancel" makes the Mediator hide the window without asking about changed comments.
            super("Cancel");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Abstract action for <b>ClearLense</b>
     */
    private static class ClearLensActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        /**
         * Constructor with Mediator
         */
        public ClearLensActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // Its name "Clear Lens" is the command it forwards to the Mediator.
            super("Clear Lens");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    /**
     * Inner class to handle LensAction Event
     */
    private static class LensActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public LensActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // Its name "Lens" is the command it forwards to the Mediator.
            super("Lens");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    private static class PrevActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public PrevActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "Previous" is the command forwardActionEvent sends to processPreviousEvent.
            super("Previous");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    private static class NextActionListener extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer this$0;

        public NextActionListener(FindingChartViewer findingCharViewer, Mediator mediator) {
            // "Next" is the command forwardActionEvent sends to processNextEvent.
            super("Next");
            this.this$0 = findingCharViewer;
            this.mediator = mediator;
        }

        public void actionPerformed(ActionEvent e) {
            this.mediator.forwardActionEvent(e);
        }
    }

    private class TransformElement {
        /**
         * Saved view state of one block: transforms, modes and chart ids as parallel arrays, all
         * at the same index for a given chart.
         */
        private long obId;
        private long[] fcIds = new long[0];
        private AffineTransform[] atfx = new AffineTransform[0];
        private int[] displayMode;

        public TransformElement(long obId, AffineTransform[] atfx, int[] displayMode, long[] fcIds) {
            // The arrays are kept as given, not copied.
            this.fcIds = fcIds;
            this.atfx = atfx;
            this.displayMode = displayMode;
            this.obId = obId;
        }

        public AffineTransform[] getAtfx() {
            return this.atfx;
        }

        public int[] getDisplayMode() {
            return this.displayMode;
        }

        public long[] getFcIds() {
            return this.fcIds;
        }

        public long getObId() {
            return this.obId;
        }

        public void setAtfx(AffineTransform[] atfx) {
            this.atfx = atfx;
        }

        public void setDisplayMode(int[] displayMode) {
            this.displayMode = displayMode;
        }

        public void setFcIds(long[] fcIds) {
            this.fcIds = fcIds;
        }

        public void setObId(int obId) {
            this.obId = obId;
        }

        public AffineTransform getTransformFromFCId(long fcId) {
            // Linear search over the saved ids; the first match wins, and null is returned when
            // the id is absent.
            for (int i = 0; i < this.fcIds.length; i++) {
                if (fcId == this.fcIds[i]) {
                    return this.atfx[i];
                }
            }
            return null;
        }

        public int getModeFromFCId(long fcId) {
            // Same search as getTransformFromFCId; -1 is returned when the id is absent.
            for (int i = 0; i < this.fcIds.length; i++) {
                if (fcId == this.fcIds[i]) {
                    return this.displayMode[i];
                }
            }
            return -1;
        }
    }

    private class DisplayModeAdapter implements ActionListener {
        int dispmode;

        public DisplayModeAdapter(int dispmode) {
            this.dispmode = dispmode;
        }

        public void actionPerformed(ActionEvent e) {
            // Clearing the stored transform makes displayFindingChartImage take the canvas's
            // transform for the new mode instead of reapplying one made under the old mode.
            FindingChartViewer.this.afs[FindingChartViewer.this.currentIndex] = null;
            FindingChartViewer.this.modes[FindingChartViewer.this.currentIndex] = this.dispmode;
            FindingChartViewer.this.displayFindingChartImage(FindingChartViewer.this.images[FindingChartViewer.this.currentIndex]);
            FindingChartViewer.this.makeTitle();
        }
    }

    private class Mediator {
        private void processNextEvent() {
            // Any edited comment is offered for saving before the index moves, since textChanged
            // and saveFindingChartComment both act on the chart at currentIndex.
            FindingChart[] findChart = FindingChartViewer.this.ob_.getFindingCharts();
            if (textChanged()) {
                if (AppConfig.getAppConfig().getFCNotesEnabled()) {
                    int result = JOptionPane.showConfirmDialog(FindingChartViewer.this.comp,
                            "Finding Chart Comments Changed ?", "Do you wish to save comments ?", 0);

                    if (result == 0) {
                        saveFindingChartComment();
                    }
                }
            }
            // After the move the next chart is shown, its notes are loaded trimmed or blank when
            // null, and the Previous and Next buttons are updated.
            if (FindingChartViewer.this.currentIndex < findChart.length) {
                ++FindingChartViewer.this.currentIndex;
                displayFindingChartImage(FindingChartViewer.this.images[FindingChartViewer.this.currentIndex]);
                if (findChart[FindingChartViewer.this.currentIndex].getFcNotes() != null) {
                    FindingChartViewer.this.fcNotes.setText(findChart[FindingChartViewer.this.currentIndex].getFcNotes()
                            .trim());
                } else {
                    FindingChartViewer.this.fcNotes.setText("");
                }
                setPrevNextButton();
            }
        }

        private void processPreviousEvent() {
            FindingChart[] findChart = FindingChartViewer.this.ob_.getFindingCharts();

            // Here the notes setting is checked before textChanged is called; otherwise this
            // mirrors processNextEvent, moving one chart back only while the index is above 0.
            if (AppConfig.getAppConfig().getFCNotesEnabled()) {
                if (textChanged()) {
                    int result = JOptionPane.showConfirmDialog(FindingChartViewer.this.comp,
                            "Finding Chart Comments Changed ?", "Do you wish to save comments ?", 0);

                    if (result == 0) {
                        saveFindingChartComment();
                    }
                }
            }
            if (FindingChartViewer.this.currentIndex > 0) {
                --FindingChartViewer.this.currentIndex;
                displayFindingChartImage(FindingChartViewer.this.images[FindingChartViewer.this.currentIndex]);
                if (findChart[FindingChartViewer.this.currentIndex].getFcNotes() != null) {
                    FindingChartViewer.this.fcNotes.setText(findChart[FindingChartViewer.this.currentIndex].getFcNotes()
                            .trim());
                } else {
                    FindingChartViewer.this.fcNotes.setText("");
                }
                setPrevNextButton();
            }
        }

        private void processCancelEvent() {
            // Hides the window only; edited comments are not offered for saving.
            setVisible(false);
        }

        private void processFlipHorizontalEvent() {
            // Type 1 mirrors left to right and type 2 top to bottom, as built by
            // createFlipTransform.
            flip(1);
        }

        private void processFlipVerticalEvent() {
            flip(2);
        }

        private void processRotateEvent(int rotateAngle) {
            // The angle is in degrees; positive and negative values turn in opposite directions.
            FindingChartViewer.this.rotate(rotateAngle);
        }

        private void processResetEvent() {
            // The canvas is reset and the chart's stored transform dropped, so its next display
            // captures a fresh one.
            FindingChartViewer.this.comp.reset();
            FindingChartViewer.this.afs[FindingChartViewer.this.currentIndex] = null;
        }

        public void forwardActionEvent(ActionEvent ae) {
            // Every branch is a separate if, but the command strings differ, so at most one action
            // runs per event.
            if (ae.getActionCommand().equals("Cancel")) {
                processCancelEvent();
            }
            if (ae.getActionCommand().equals("+90")) {
                processRotateEvent(90);
            }
            if (ae.getActionCommand().equals("+180")) {
                processRotateEvent(180);
            }
            if (ae.getActionCommand().equals("+270")) {
                processRotateEvent(270);
            }
            if (ae.getActionCommand().equals("-90")) {
                processRotateEvent(-90);
            }
            if (ae.getActionCommand().equals("-180")) {
                processRotateEvent(-180);
            }
            if (ae.getActionCommand().equals("-270")) {
                processRotateEvent(-270);
            }
            if (ae.getActionCommand().equals("Flip Vertical")) {
                processFlipVerticalEvent();
            }
            if (ae.getActionCommand().equals("Flip Horizontal")) {
                processFlipHorizontalEvent();
            }
            if (ae.getActionCommand().equals("XDeg")) {
                int x = 0;

                // Empty text does nothing; text that fails to parse leaves x at 0 and so gets the
                // range message, for example "-" fails, "45" rotates by 45 and "400" is refused.
                String text = FindingChartViewer.this.degField.getText();
                if ((text == null) || (text.length() == 0)) {
                    return;
                }
                try {
                    x = new Integer(FindingChartViewer.this.degField.getText()).intValue();
                } catch (NumberFormatException ne) {
                }
                if ((x == 0) || (x > 360) || (x < -360)) {
                    JOptionPane.showMessageDialog(FindingChartViewer.this.comp,
                            new Object[] { "Value must be between -360 and 360" }, "Value out of range", 0);

                    return;
                }

                processRotateEvent(x);
            }
            if (ae.getActionCommand().equals("Reset")) {
                processResetEvent();
            }
            if (ae.getActionCommand().equals("Next")) {
                processNextEvent();
            }
            if (ae.getActionCommand().equals("Previous")) {
                processPreviousEvent();
            }
        }

        public AffineTransform createFlipTransform(int type, int width_, int height_) {
            // Each case maps the image onto itself: type 1 sends x to width minus x, so with width
            // 100 a point at 0 moves to 100; type 2 does the same for y with height, and type 4
            // does both.
            AffineTransform xform = new AffineTransform();

            switch (type) {
            case 1:
                xform = new AffineTransform(new double[] { -1.0D, 0.0D, 0.0D, 1.0D });
                xform.translate(-width_, 0.0D);
                break;
            case 2:
                xform = new AffineTransform(new double[] { 1.0D, 0.0D, 0.0D, -1.0D });
                xform.translate(0.0D, -height_);
                break;
            case 4:
                xform = new AffineTransform(new double[] { -1.0D, 0.0D, 0.0D, -1.0D });
                xform.translate(-width_, -height_);
                break;
            // Any other type returns the identity, so flipping with it changes nothing.
            default:
                break;
            }

            return xform;
        }

        public void flip(int type) {
            Dimension d = FindingChartViewer.this.comp.getImageSize();
            AffineTransform flip = createFlipTransform(type, d.width, d.height);
            // The flip is concatenated after the current transform, so it acts in image
            // coordinates before any earlier rotation or flip, and the result is applied to the
            // canvas.
            AffineTransform atfx = FindingChartViewer.this.comp.getTransform();
            atfx.concatenate(flip);

            FindingChartViewer.this.comp.applyTransform(atfx);
        }

        /**
         * Only the enclosing viewer creates the Mediator, once, when its mediator field is
         * initialised.
         */
        private Mediator() {
        }
    }
}
