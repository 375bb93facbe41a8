/*
 * Shows the finding-chart images attached to an observing block in one reusable frame, where the
 * user can step through them, rotate, flip, switch between scaled and original size, print, and
 * edit and save each chart's notes. init takes an OB, sorts its charts, decodes every chart's
 * bytes into a BufferedImage up front, and shows the first one. After that,
 * displayFindingChartImage renders whichever index currentIndex points to. Most buttons carry
 * small actions that forward their event to the inner Mediator, which picks the operation from the
 * action command string, so each action's name must match a string tested there. Per-chart
 * transforms live in afs; when a different OB is selected they are stashed in transforms under the
 * OB id and restored by chart id on a later init of that OB.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.models.XdegModel;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.imageviewer.ImageCanvas2D;
import org.renvivel.ohs.core.gui.widgets.imageviewer.PanZoom;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.phase2.AccountInfoInterface;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/**
 * A frame that containing a view of a set a finding charts. It implements the
 * ObjectSelectionListener, to update the view when a previously loaded 
 * OB is selected again.
 */
public class FindingChartViewer extends JFrame implements
        ObjectSelectionListener, PropertyChangeListener, ObjectSelector {

    /**
     * Field serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Field stdlog_.
     */
    private static Logger stdlog_ = Logger.getLogger(FindingChartViewer.class);

    /**
     * Reference to the single instance of the viewer.
     */
    private static FindingChartViewer jpegViewer;

    /**
     * Serves both as the label of the free-angle rotate button and as the action command the
     * Mediator tests for, so the two agree only while both read this field.
     */
    private static String XDEG_NAME = "XDeg  :";

    /**
     * Index of the current displayed Finding Chart.
     */
    private int currentIndex;

    /**
     * Button displaying a "Cancel" label.
     */
    private JButton cancelBtn = new JButton("Cancel");

    /**
     * Button displaying a "Print" label.
     */
    private JButton printBtn = new JButton("Print");

    /**
     * Button creating a vertical flip.
     */
    private JButton flipVBtn = new JButton();

    /**
     * Button creating a horizontal flip.
     */
    private JButton flipHBtn = new JButton();

    /**
     * Button creating a rotation of 90. degrees to the right.
     */
    private JButton rotate90Btn = new JButton();

    /**
     * Button creating a rotation of 180. degrees to the right.
     */
    private JButton rotate180Btn = new JButton();

    /**
     * Button toggling between the scaled and the original size display mode.
     */
    private JButton displayOrg = new JButton();

    /**
     * Button creating a rotation of 270. degrees to the right.
     */
    private JButton rotate270Btn = new JButton();

    /**
     * Button creating a rotation of 90. degrees to the left.
     */
    private JButton rotateMinus90Btn = new JButton();

    /**
     * Button creating a rotation of 180. degrees to the left.
     */
    private JButton rotateMinus180Btn = new JButton();

    /**
     * Button creating a rotation of 270. degrees to the left.
     */
    private JButton rotateMinus270Btn = new JButton();

    /**
     * Button rotating the image by the number of degrees entered in degField.
     */
    private JButton rotateXDegrees = new JButton();

    /**
     * Button that reset the displayed Finding Chart to the unTransform Mode.
     */
    private JButton resetBtn = new JButton("Reset");

    /**
     * Button clearing the lense.
     */
    private JButton clearLensBtn = new JButton("Clear Lense");

    /**
     * Button going to the previous Finding Chart.
     */
    private JButton prevBtn = new JButton("Previous");

    /**
     * Button going to the next Finding Chart.
     */
    private JButton nextBtn = new JButton("Next");

    /**
     * Button to save the comments
     */
    private JButton saveCommentsBtn = new JButton("Save Comments");

    /**
     * Prints the current chart's raw image data scaled to the page, through PrintScaledAction,
     * without the on-screen transforms.
     */
    private JButton printScaledBtn = new JButton("Print Scaled");

    /**
     * Shows the position of the displayed chart among the OB's charts; it is cleared when an OB
     * has no charts.
     */
    private JLabel statusLabel = new JLabel();

    /**
     * Field degField.
     */
    private JTextField degField;

    /**
     * Pan-and-zoom handler bound to comp. Each display switches the previous handler off and
     * builds a new one; the field stays null until the first chart is shown.
     */
    private PanZoom zoom;

    /**
     * A radio button group.
     */
    private ButtonGroup group = new ButtonGroup();

    /**
     * Flag used to know it the viewer is Simple (true; used by the PI) or not
     * (false; used by the OA).
     */
    private boolean simple = false;

    /**
     * Field mediator.
     */
    private Mediator mediator = new Mediator();

    /**
     * Field ob.
     */
    private ObsBlock ob;
    
    /**
     * Sorted finding charts of the displayed OB.
     */
    private List<FindingChart> findigCharts;

    /**
     * Canvas displaying the current finding chart.
     */
    private ImageCanvas2D comp = new ImageCanvas2D();

    /**
     * Field images. (Images used when the user displays the finding charts)
     */
    private BufferedImage[] images;

    /**
     * Saved transforms of OBs shown earlier, keyed by OB id as a long. objectSelected stores the
     * outgoing OB's afs and fcIds here, and init reads them back when that OB is shown again.
     */
    private HashMap<Long, TransformElement> transforms = 
        new HashMap<Long, TransformElement>();

    /**
     * AffineTransform(s) that apply to the images[].
     */
    private AffineTransform afs[];

    /**
     * Used to display OBs in scaled (1) or original size (2) mode ; by
     * default use scaled.
     */
    private int imageMode = 1;

    /**
     * Field fcIds.
     */
    private long[] fcIds;

    /**
     * Edits the notes of the displayed chart. Navigation reloads the text from the chart, and
     * SaveComments writes it back; its LimitedCharsModel document bounds what can be typed.
     */
    private JTextArea fcNotes = new JTextArea();

    /**
     * Returns the single instance of this viewer.
     * 
     * @return FindingChartViewer
     */
    public static FindingChartViewer getInstance() {
        // The frame is built on the first call only and later calls return the same instance, but
        // the remembered position and size are applied on every call.
        if (jpegViewer == null) {
            jpegViewer = new FindingChartViewer();
        }
        ApplicationUtilities.rememberPositionAndSize(jpegViewer, null);
        return jpegViewer;
    }

    /**
     * Constructor for FindingChartViewer.
     * 
     * @throws java.awt.HeadlessException
     */
    private FindingChartViewer() throws HeadlessException {
        // Puts the image canvas in the centre and, below it, a panel with the transform buttons on
        // top and the notes area with its Save and Cancel buttons underneath.
        getContentPane().setLayout(new BorderLayout());
        JPanel outerPanel = new JPanel(new BorderLayout());

        JPanel southpanel = new JPanel();
        JPanel southpanelButton = new JPanel();
        southpanel.setLayout(new BoxLayout(southpanel, BoxLayout.X_AXIS));
        southpanelButton.setLayout(new BoxLayout(southpanelButton,
                BoxLayout.Y_AXIS));

        JScrollPane pane = new JScrollPane(fcNotes);
        southpanel.add(pane);

        southpanelButton.add(saveCommentsBtn);
        
        southpanelButton.add(cancelBtn);
        
        southpanel.add(southpanelButton);

        JPanel buttonPanel = createButtonPanel();

        addActions(buttonPanel);

        outerPanel.add(southpanel, BorderLayout.SOUTH);

        outerPanel.add(buttonPanel, BorderLayout.NORTH);

        getContentPane().add(comp, BorderLayout.CENTER);
        getContentPane().add(outerPanel, BorderLayout.SOUTH);

        // Adds a File menu whose Close item hides the frame.
        createViewModeMenu();

        // Add the radio button group.
        group.add(new JRadioButton("Size To Fit"));
        group.add(new JRadioButton("Original Size"));

        fcNotes.setRows(2);
        fcNotes.setDocument(new LimitedCharsModel());

        // Closing the window only hides it, so the single instance keeps its loaded OB, images and
        // transforms for the next getInstance call.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                setVisible(false);
            }
        });
    }

    private void addActions(JPanel buttonPanel) {
        // Add actions
        cancelBtn.setAction(new CancelActionListener(mediator));
        printBtn.addActionListener(new PrintActionListener());
        printScaledBtn.addActionListener(new PrintScaledAction());
        nextBtn.addActionListener(new NextActionListener(mediator));
        prevBtn.addActionListener(new PrevActionListener(mediator));
        flipVBtn.setAction(new FlipVActionListener(mediator));
        flipHBtn.setAction(new FlipHActionListener(mediator));
        rotate90Btn.setAction(new Rotate90ActionListener(mediator));
        rotate180Btn.setAction(new Rotate180ActionListener(mediator));
        rotate270Btn.setAction(new Rotate270ActionListener(mediator));
        rotateMinus90Btn
                .setAction(new RotateMinus90ActionListener(mediator));
        rotateMinus180Btn.setAction(new RotateMinus180ActionListener(
                mediator));
        rotateMinus270Btn.setAction(new RotateMinus270ActionListener(
                mediator));
        rotateXDegrees.setAction(new RotateXDegrees(mediator));
        clearLensBtn.setAction(new ClearLensActionListener(mediator));
        resetBtn.setAction(new ResetActionListener(mediator));
        saveCommentsBtn.setAction(new SaveComments());

        displayOrg.setAction(new DisplayModeAdapter());
        // Sets the toggle's label for the starting scaled mode; DisplayModeAdapter is built
        // without a name, so setAction leaves the button with no text until this runs.
        setDisplayModeActionName(imageMode);
    }

    private JPanel createButtonPanel() {
        // Step 2: Create Panel for placing buttons
        JPanel buttonPanel = new JPanel();
        // Two rows, with the column count taken from the number of components: sixteen controls
        // plus the glue and the status label make eighteen, so nine per row.
        buttonPanel.setLayout(new GridLayout(2, 0));

        degField = new JTextField();
        degField.setColumns(4);
        // XdegModel governs what can be typed into the degree field that the free-angle rotation
        // reads.
        degField.setDocument(new XdegModel());

        buttonPanel.add(rotate90Btn);
        buttonPanel.add(rotate180Btn);
        buttonPanel.add(rotate270Btn);
        buttonPanel.add(flipHBtn);
        buttonPanel.add(flipVBtn);
        buttonPanel.add(displayOrg);
        buttonPanel.add(printBtn);
        buttonPanel.add(prevBtn);
        buttonPanel.add(nextBtn);
        buttonPanel.add(rotateMinus90Btn);
        buttonPanel.add(rotateMinus180Btn);
        buttonPanel.add(rotateMinus270Btn);
        buttonPanel.add(rotateXDegrees);
        buttonPanel.add(degField);
        buttonPanel.add(resetBtn);
        buttonPanel.add(printScaledBtn);

        buttonPanel.add(Box.createGlue());

        buttonPanel.add(statusLabel);

        return buttonPanel;
    }

    /**
     * Method createViewModeMenu.
     */
    public void createViewModeMenu() {

        JMenuBar mb = new JMenuBar();

        String menuName = "File";

        JMenu menu = new JMenu(menuName);

        // There is only a close button.
        JMenuItem close = new JMenuItem("Close");
        // Ctrl+W hides the frame the same way the Cancel button and the window's close box do.
        close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                InputEvent.CTRL_MASK, false));
        close.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        menu.add(close);

        mb.add(menu);

        setJMenuBar(mb);
    }

    /**
     * Method displayFindingChartImage.
     * 
     * @param image
     *            BufferedImage
     */
    public void displayFindingChartImage(BufferedImage image) {

        // The old pan-zoom handler is switched off before the canvas gets a new image, because a
        // fresh handler is created for it below.
        if (zoom != null) {
            zoom.setPanZoomOn(false);
        }

        if (comp.getDisplayedImage() != null) {
            comp.clearImageCanvas();
        }

        comp.setBufferedImage(image);

        comp.setDisplayMode(imageMode);

        // The first time a chart is shown its slot is empty, so the canvas transform after setting
        // the display mode is recorded. On later visits the stored transform is set and applied,
        // so earlier rotations and flips come back.
        if (afs[currentIndex] == null) {
            afs[currentIndex] = comp.getTransform();
        }
        else {
            comp.setTransform(afs[currentIndex]);
            comp.applyTransform(afs[currentIndex]);
        }

        zoom = new PanZoom(comp);

        // Status is one-based: index 0 of four charts shows "1 of 4".
        statusLabel.setText((currentIndex + 1) + " of "
                + findigCharts.size());

        makeTitle();
    }

    /**
     * Enables or disables the chart controls together; the Cancel button and the degree field are
     * not part of this set and keep their state.
     */
    private void setBtnEnabled(boolean enabled) {

        printBtn.setEnabled(enabled);
        nextBtn.setEnabled(enabled);
        prevBtn.setEnabled(enabled);
        flipVBtn.setEnabled(enabled);
        flipHBtn.setEnabled(enabled);
        rotate90Btn.setEnabled(enabled);
        rotate180Btn.setEnabled(enabled);
        rotate270Btn.setEnabled(enabled);
        rotateMinus90Btn.setEnabled(enabled);
        rotateMinus180Btn.setEnabled(enabled);
        rotateMinus270Btn.setEnabled(enabled);
        rotateXDegrees.setEnabled(enabled);
        clearLensBtn.setEnabled(enabled);
        resetBtn.setEnabled(enabled);
        printScaledBtn.setEnabled(enabled);
        displayOrg.setEnabled(enabled);
        saveCommentsBtn.setEnabled(enabled);
        fcNotes.setEnabled(enabled);

    }

    /**
     * Initializes the viewer with an OB and displays its Finding Charts.
     * 
     * @param ob
     *            ObsBlock
     * @exception IOException
     * @exception ObjectNotFoundException
     * @exception ObjectIOException
     */
    public void init(ObsBlock ob) throws IOException,
            ObjectNotFoundException, ObjectIOException {

        // Navigation restarts at the first chart of the OB being loaded.
        currentIndex = 0;

        setDisplayedObject(ob);

        System.gc();

        int numFindingCharts = findigCharts.size();
        // With no charts the view is emptied, the controls are disabled and an info message is
        // shown; in this case the image, transform and id arrays are not replaced.
        if (numFindingCharts == 0) {
            if (comp.getDisplayedImage() != null)
                comp.clearImageCanvas();
            fcNotes.setText("");
            setBtnEnabled(false);
            statusLabel.setText("");
            degField.setText("");
            if (zoom != null)
                zoom.setPanZoomOn(false);
            makeTitle();
            ErrorMessages.announceInfo("No Finding Chart associated to the OB: " + ob.getObId());
            return;
        }
        else {
            setBtnEnabled(true);
        }

        // Flush the images.
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
        }
        images = new BufferedImage[numFindingCharts];
        this.afs = new AffineTransform[numFindingCharts];
        this.fcIds = new long[numFindingCharts];
        // Checks if there are already some transformations.
        if (transforms.containsKey(new Long(ob.getObId().intValue()))) {
            // A saved element exists only if objectSelected stored one when the user moved away
            // from this OB.
            TransformElement elem = transforms.get(new Long(ob.getObId()
                    .intValue()));
            long[] fcIds = elem.getFcIds();

            // Ensures the synchronization between the ids stored in fcIds and
            // the filesIds stored in view.
            for (int i = 0; i < this.findigCharts.size(); i++) {
                // Matching by chart id rather than by position keeps each transform with its chart
                // even if charts were added, removed or reordered since it was saved. A chart with
                // no match keeps a null slot and gets a fresh transform when displayed.
                for (int j = 0; j < fcIds.length; j++) {
                    if (fcIds[j] == this.findigCharts.get(i).getFcId()
                            .intValue()) {
                        this.afs[i] = elem
                                .getTransformFromFCId(fcIds[j]);
                    }
                }
            }

        }

        for (int i = 0; i < images.length; i++) {

            // Toolkit decodes the chart's bytes asynchronously, so the MediaTracker wait below
            // blocks until loading finishes; until then getWidth and getHeight can return -1.
            Image img = Toolkit.getDefaultToolkit().createImage(
                    findigCharts.get(i).getFcData());

            // fcIds is filled in the same sorted order as images and afs, so index i in all three
            // refers to the same chart.
            this.fcIds[i] = findigCharts.get(i).getFcId().intValue();

            MediaTracker mediaTracker = new MediaTracker(this);

            mediaTracker.addImage(img, 0);

            try {
                mediaTracker.waitForID(0);
            }
            catch (InterruptedException ie) {
            }

            // Each chart is converted to an RGB BufferedImage once here, and navigation reuses
            // these without decoding again.
            images[i] = ImageCanvas2D.convertToBufferedImage(img, img
                    .getWidth(null), img.getHeight(null),
                    BufferedImage.TYPE_INT_RGB);
        }

        // An OutOfMemoryError while showing the first image is reported in a dialog instead of
        // propagating to the caller.
        try {
            comp.setDisplayMode(imageMode);
            displayFindingChartImage(images[0]);

            stdlog_.debug("FC NOTES " + findigCharts.get(0).getFcNotes());
            String text = findigCharts.get(0).getFcNotes();

            stdlog_.debug("FC NOTES 0" + text);

            fcNotes.setText(text);

            stdlog_.debug("FC NOTES 1" + fcNotes.getText());
            setPrevNextButton();
            setVisible(true);
        }
        catch (OutOfMemoryError e) {
            OutOfMemoryReport.showMessage();
        }
    }

    /**
     * Method setDisplayedObject.
     * 
     * @param ob
     *            ObsBlock
     */
    private void setDisplayedObject(ObsBlock ob) {
        this.ob = ob;
        // The charts are copied into a new list before sorting, so the OB's own collection is not
        // reordered. The sort uses FindingChart's natural order, and every index the viewer uses
        // refers to this sorted list; the list still holds the OB's own chart objects.
        findigCharts = new ArrayList<FindingChart>(ob.getFindingCharts());
        Collections.sort(findigCharts);
    }

    /**
     * Sets the title of the application according to the OB and FC.
     */
    public void makeTitle() {
        // Needs setDisplayedObject to have set ob and the chart list; when there are charts it
        // also reads currentIndex and the display mode.
        if (findigCharts.size() == 0) {
            setTitle("OB Name " + ob.getItemName() + " no finding charts attached");
        }
        else {
            setTitle(ob.getSchedRepId() + " OB Name=" + ob.getItemName() +
                " FindingChart Name="
                    + findigCharts.get(currentIndex).getFcName() + " Mode="
                    + getDisplayModeString(imageMode));
        }
    }

    /**
     * Method getDisplayModeString.
     * 
     * @param mode
     *            int
     * @return String
     */
    public String getDisplayModeString(int mode) {

        // Turns a display mode into its title text; any value other than 0, 1 or 2 gives null,
        // which string concatenation in makeTitle shows as "null".
        switch (mode) {
        case 0:
            return "Fit the viewport";

        case 1:
            return "Scaled to fit the viewport";

        case 2:
            return "Original size";
        }
        return null;
    }

    private class NextActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private Mediator mediator;

        public NextActionListener(Mediator mediator) {
            super("Next");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Like the other Mediator-bound actions here, this only forwards the event; the
            // Mediator chooses the operation from the action command, which is this action's name.
            mediator.forwardActionEvent(e);
        }
    }

    private class PrevActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private Mediator mediator;

        public PrevActionListener(Mediator mediator) {
            super("Previous");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class ClearLensActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private Mediator mediator;

        public ClearLensActionListener(Mediator mediator) {
            super("Clear Lens");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class CancelActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private Mediator mediator;

        public CancelActionListener(Mediator mediator) {
            super("Close");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class FlipHActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private Mediator mediator;

        public FlipHActionListener(Mediator mediator) {
            super("Flip Horizontal");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class FlipVActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private Mediator mediator;

        public FlipVActionListener(Mediator mediator) {
            super("Flip Vertical");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class ResetActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        public ResetActionListener(Mediator mediator) {
            super("Reset");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class Rotate90ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        public Rotate90ActionListener(Mediator mediator) {
            super("+90");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class Rotate180ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        public Rotate180ActionListener(Mediator mediator) {
            super("+180");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class Rotate270ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        public Rotate270ActionListener(Mediator mediator) {
            super("+270");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class RotateMinus90ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        public RotateMinus90ActionListener(Mediator mediator) {
            super("-90");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class RotateMinus180ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        public RotateMinus180ActionListener(Mediator mediator) {
            super("-180");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class RotateMinus270ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        public RotateMinus270ActionListener(Mediator mediator) {
            super("-270");
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class RotateXDegrees extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        public RotateXDegrees(Mediator mediator) {
            super(XDEG_NAME);
            this.mediator = mediator;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * Rotates the displayed image by the given angle, in degrees, around the
     * centre of the image.
     * 
     * @param ang
     *            double
     */
    public void rotate(double ang) {

        // Converts degrees to radians; for 90 degrees this gives about 1.5708.
        float angleInRad = (float) (ang * (Math.PI / 180.0));

        Dimension dim = comp.getImageSize();
        int wid = dim.width;
        int ht = dim.height;

        AffineTransform atx = comp.getTransform();
        // Rotates about the image centre using integer halves, so an 801 by 600 image turns about
        // (400, 300). The rotation is concatenated onto the transform the canvas returns, and the
        // result is then applied back.
        atx.rotate(angleInRad, wid / 2, ht / 2);

        comp.applyTransform(atx);
    }

    /**
     * An inner class to manage the print button. It simply send the image to
     * the printer.
     *  
     */
    private class PrintActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public PrintActionListener() {
            super("Print");
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Hands printing to the canvas, unlike Print Scaled, which prints the stored chart
            // bytes.
            comp.printContents();
        }
    }

    private void setPrevNextButton() {
    }

    /**
     * Key class = Mediator Uses the Mediator pattern to forward events to the
     * appropriate object.
     */
    private class Mediator {

        /**
         * Each command is tested in its own if; because all the command strings differ, at most
         * one branch does work for a given event.
         */
        public void forwardActionEvent(java.awt.event.ActionEvent ev) {

            if (ev.getActionCommand().equals("Close")) {
                processCancelEvent();
            }

            if (ev.getActionCommand().equals("+90")) {
                processRotateEvent(+90);
            }

            if (ev.getActionCommand().equals("+180")) {
                processRotateEvent(+180);
            }

            if (ev.getActionCommand().equals("+270")) {
                processRotateEvent(+270);
            }

            if (ev.getActionCommand().equals("-90")) {
                processRotateEvent(-90);
            }

            if (ev.getActionCommand().equals("-180")) {
                processRotateEvent(-180);
            }

            if (ev.getActionCommand().equals("-270")) {
                processRotateEvent(-270);
            }

            if (ev.getActionCommand().equals("Flip Vertical")) {
                processFlipVerticalEvent();
            }


            if (ev.getActionCommand().equals("Flip Horizontal")) {
                processFlipHorizontalEvent();
            }
            
            if (ev.getActionCommand().equals(XDEG_NAME)) {
                // An empty field returns without any message.
                String text = degField.getText();

                if (text == null || text.length() == 0)
                    return;

                int degrees = 0;
                try {
                    // Text that is not a whole number leaves degrees at 0, which the range test
                    // below reports. For example, "abc" or "400" shows the error dialog, while
                    // "-45" rotates by -45 degrees.
                    degrees = new Integer(degField.getText()).intValue();
                }
                catch (NumberFormatException e) {}

                if (degrees == 0 || degrees > 360 || degrees < -360) {

                    JOptionPane.showMessageDialog(comp, new Object[] {
                        "Value must be between -360 and 360" },
                        "Value out of range", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                processRotateEvent(degrees);
            }

            if (ev.getActionCommand().equals("Reset")) {
                processResetEvent();
            }
            
            if (ev.getActionCommand().equals("Next")) {
                processNextEvent();
            }
            
            if (ev.getActionCommand().equals("Previous")) {
                processPreviousEvent();
            }
        }

        private void processNextEvent() {
            int nextIndexValue = (currentIndex + 1);

            // Wraps forward: with three charts, index 2 goes to (2 + 1) % 3 = 0.
            currentIndex = (nextIndexValue) % findigCharts.size();

            // Sets status label
            displayFindingChartImage(images[currentIndex]);

            // A chart whose notes are null shows an empty text area; otherwise the trimmed notes
            // are shown.
            if (findigCharts.get(currentIndex).getFcNotes() != null) {
                fcNotes.setText(findigCharts.get(currentIndex).getFcNotes()
                        .trim());
            }
            else {
                fcNotes.setText("");
            }

            setPrevNextButton();

        }

        private void processPreviousEvent() {
            // Adding the chart count before the modulo keeps the result non-negative: with three
            // charts, index 0 goes to (0 - 1 + 3) % 3 = 2.
            int nextIndexValue = (currentIndex - 1 + findigCharts.size());

            currentIndex = (nextIndexValue) % findigCharts.size();

            // Sets status label
            displayFindingChartImage(images[currentIndex]);
            
            if (findigCharts.get(currentIndex).getFcNotes() != null) {
                fcNotes.setText(findigCharts.get(currentIndex).getFcNotes()
                        .trim());
            }
            else {
                fcNotes.setText("");
            }

            setPrevNextButton();
            
        }

        /**
         * Flips the image up-down or left-right in function of the mode ; mode
         * is either horizontal (1), vertical (2) or both (4). It returns an
         * AffineTransform, which contains a transformation that flips the
         * original image accordingly.
         */
        public AffineTransform createFlipTransform(int mode, int imageWid,
                int imageHt) {
            AffineTransform at = new AffineTransform();

            // Modes other than 1, 2 and 4 fall through and return the identity transform.
            switch (mode) {
            case 1:
                // Negates x and then shifts by the width, so a point maps to width minus x. In a
                // 100 pixel wide image, x = 10 lands at 90, so the mirrored image stays in the
                // same area.
                at = new AffineTransform(new double[] { -1, 0, 0, 1 });
                at.translate(-imageWid, 0);
                break;
            case 2:
                // Same scheme on the y axis: a point maps to height minus y.
                at = new AffineTransform(new double[] { 1, 0, 0, -1 });
                at.translate(0, -imageHt);
                break;
            case 4:
                at = new AffineTransform(new double[] { -1, 0, 0, -1 });
                at.translate(-imageWid, -imageHt);
                break;

            }
            ;

            return at;
        }

        /**
         * Flips the Image either horizontally or vertically by concatenating
         * a flip transformation to the current one.
         */
        public void flip(int mode) {

            // Uses the image size rather than the canvas size, so the flip mirrors the image
            // within its own bounds.
            Dimension dim = comp.getImageSize();
            int wid = dim.width;
            int ht = dim.height;

            AffineTransform flipTx = createFlipTransform(mode, wid, ht);

            AffineTransform atx = comp.getTransform();

            // concatenate makes the flip act first, in the image's own coordinates, ahead of any
            // rotation already in the transform.
            atx.concatenate(flipTx);

            comp.applyTransform(atx);
        }

        private void processFlipVerticalEvent() {
            flip(2);
        }

        private void processRotateEvent(int degrees) {

            rotate(degrees);
        }

        private void processFlipHorizontalEvent() {
            flip(1);
        }

        private void processResetEvent() {
            // Clearing the stored slot makes the next display of this chart record a fresh
            // transform instead of restoring the old one.
            comp.reset();
            // now resets the transform
            afs[currentIndex] = null;
        }

        private void processCancelEvent() {
            setVisible(false);
        }

    }

    /**
     * Implementation of the object selection listener method.
     * 
     * @param ev
     */
    @Override
    public void objectSelected(ObjectSelectionEvent ev) {
        // Selections are ignored while the viewer is hidden, so a closed viewer does not load OBs.
        if (!isVisible()) {
            return;
        }

        AccountInfoInterface account = OTAppConfig.getAppConfig().getAccount();
        Boolean hasRole = account.hasRole(OTAppConfig.getAppConfig().getOperationsRoleName());

        // A simple viewer reacts only for users who hold the operations role.
        if (simple && !hasRole) {

            return;
        }

        // An id of -1 only repaints the current view; nothing is loaded.
        if (ev.getObjectId() == -1) {
            reinit();
            return;
        }
        try {
            // loads the full OB definition
            ObsBlock newOb = QueueManager.getObController().loadOB(
                    ev.getObjectId());

            // keeps the transformations of the previously displayed OB
            if (this.ob != null && this.ob.getObId() != newOb.getObId()) {
                // The outgoing OB's transform and id arrays are stored as they are. init allocates
                // new arrays, so edits to the next OB do not change the saved ones.
                TransformElement transformElement = new TransformElement(
                        this.afs, this.fcIds);
                this.transforms.put(new Long(this.ob.getObId().intValue()),
                        transformElement);
            }

            // init sets the displayed object again and rebuilds images, transforms and ids from
            // the newly loaded OB. A failure in loading or in init is reported through the generic
            // error dialog.
            setDisplayedObject(newOb);
            init(this.ob);

        }
        catch (Exception e) {
            ErrorMessages.announceError(null, "", e); 
        }
    }

    /**
     * reinit.
     */
    public void reinit() {
        // Only repaints; no data is reloaded.
        repaint();
    }

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        AccountInfoInterface account = OTAppConfig.getAppConfig().getAccount();

        Boolean hasRole = account.hasRole(OTAppConfig.getAppConfig().getOperationsRoleName());

        // Users with the operations role skip these updates entirely. For other users the title is
        // refreshed and, when the FindingCharts property changes, the current OB is reloaded.
        if (hasRole) {
            return;
        }

        makeTitle();

        if (ev.getPropertyName() != null
                && ev.getPropertyName().equals("FindingCharts")) {

            try {
                init(this.ob);
            }
            catch (IOException e) {
                ErrorMessages.announceIOError(comp, e);
            }
            catch (ObjectNotFoundException e) {
                ErrorMessages.announceNoObject(comp, e);
            }
            catch (ObjectIOException e) {
                ErrorMessages.announceIOError(comp, e);
            }

        }

    }

    private class DisplayModeAdapter extends AbstractAction {
        /**
         * Field serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        public DisplayModeAdapter() {

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The current chart's stored transform is dropped before the mode switch, so its
            // rotations and flips are discarded and a fresh transform is recorded for the new
            // mode.
            afs[currentIndex] = null;
            applyDisplayMode();
            displayFindingChartImage(images[currentIndex]);
        }
    }

    /**
     * Inner class TransformElement.
     */
    private class TransformElement {

        // From each TransformElement is retrieved the FC, with fcId, and atfx
        // is the transformation applied to this FC

        private long fcIds[] = new long[0];;

        private AffineTransform atfx[] = new AffineTransform[0];;

        /**
         * Keeps the caller's arrays, not copies. The two are parallel: atfx[i] is the transform
         * for chart id fcIds[i].
         */
        public TransformElement(AffineTransform atfx[], long fcIds[]) {
            this.fcIds = fcIds;
            this.atfx = atfx;
        }

        /**
         * Method getAtfx.
         * 
         * @return AffineTransform[]
         */
        public AffineTransform[] getAtfx() {
            return this.atfx;
        }

        /**
         * Method getFcIds.
         * 
         * @return long[]
         */
        public long[] getFcIds() {
            return this.fcIds;
        }

        /**
         * Returns the AffineTransform corresponding to the provided files id.
         */
        public AffineTransform getTransformFromFCId(long fcId) {

            // Linear search that returns the first match, or null when the id is absent; in init a
            // null leaves that chart's slot empty.
            for (int i = 0; i < fcIds.length; i++) {
                if (fcId == fcIds[i])
                    return atfx[i];
            }

            return null;
        }
    }

    private class SaveComments extends AbstractAction {
        /**
         * Field serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        public SaveComments() {
            // setAction replaces the button's "Save Comments" label with this name.
            super("Save Comment");
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            // The button stays disabled while the OB is saved. The whole OB is saved, not just the
            // one chart. A ServiceException is reported to the user, and the button is re-enabled
            // either way.
            saveCommentsBtn.setEnabled(false);
            
            // The trimmed notes are set on a chart object that the sorted list shares with the OB,
            // so saving the OB carries them.
            FindingChart findingChart = findigCharts.get(currentIndex);
            
            findingChart.setFcNotes(fcNotes.getText().trim());

            try {
                QueueManager.getObController().saveOB(ob);
            }
            catch (ServiceException e) {                
                ErrorMessages.announceError(comp, "Error saving the comments", e);
            }
            saveCommentsBtn.setEnabled(true);
        }
    }

    private class PrintScaledAction extends AbstractAction {
        /**
         * Field serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor for PrintScaledAction.
         */
        public PrintScaledAction() {
            super("Print Scaled");

        }

        @Override
        public void actionPerformed(ActionEvent arg0) {

            JPEGPanel panel = new JPEGPanel();
            PrinterJob prnJob = PrinterJob.getPrinterJob();
            // The print dialog comes first; cancelling it returns before any image is decoded.
            if (!prnJob.printDialog())
                return;

            // Decodes the chart's original bytes again, so the printout shows the chart without
            // the rotations, flips or zoom on screen. ImageIcon waits for loading, so the width
            // and height read here are valid.
            ImageIcon imIcon = new ImageIcon(findigCharts.get(currentIndex)
                    .getFcData());

            BufferedImage img = ImageUtils.convertToBufferedImage(
                    imIcon.getImage(), imIcon.getIconWidth(), imIcon
                            .getIconHeight(), BufferedImage.TYPE_INT_RGB);
            panel.setBufferedImage(img);

            // When the job runs, the panel's print method draws the single page.
            prnJob.setPrintable(panel);

            try {
                prnJob.print();
            }
            catch (PrinterException e) {
                String text = "Printer Error";
                ErrorMessages.announceError(comp, text, e); 
            }

        }
    }

    /**
     * Method getDim.
     * 
     * @param pageWidth
     *            int
     * @param pageHeight
     *            int
     * @param imageWidth
     *            int
     * @param imageHeight
     *            int
     * @return Dimension
     */
    public Dimension getDim(int pageWidth, int pageHeight, int imageWidth,
            int imageHeight) {

        // Computes how many times larger the image is than the page on each axis and divides both
        // sides by the larger ratio, which keeps the aspect ratio. For a 500 by 700 page and a
        // 1000 by 700 image, magX = 2 and magY = 1, giving 500 by 350.
        double magX = ((double) imageWidth) / ((double) pageWidth);

        double magY = ((double) imageHeight) / ((double) pageHeight);

        int dwidth = 0, dheight = 0;

        double mag = Math.max(magX, magY);

        Double db = new Double((double) imageWidth / mag);

        // intValue truncates toward zero, so neither side is rounded up past the page on the
        // limiting axis.
        dwidth = db.intValue();

        db = new Double((double) imageHeight / mag);

        dheight = db.intValue();

        return new Dimension(dwidth, dheight);

    }

    /**
     * Printable page for Print Scaled: it draws a caption line and, below it, the image, shrunk by
     * getDim when it does not fit.
     */
    private class JPEGPanel extends javax.swing.JPanel implements Printable {
        /**
         * Field serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        private BufferedImage bufferedImage;

        /**
         * Method print.
         * 
         * @param pg
         *            Graphics
         * @param pageFormat
         *            PageFormat
         * @param pageIndex
         *            int
         * @return int
         */
        @Override
        public int print(Graphics pg, PageFormat pageFormat, int pageIndex) {

            // Only page 0 exists; returning NO_SUCH_PAGE for any later index ends the job after
            // one page.
            if (pageIndex >= 1) {
                return Printable.NO_SUCH_PAGE;
            }

            pg.translate((int) pageFormat.getImageableX(),
                    (int) pageFormat.getImageableY());
            int wPage = (int) pageFormat.getImageableWidth();
            // Reserves one text line plus a 5 pixel gap at the top for the caption and leaves the
            // rest of the height for the image.
            int hPage = (int) pageFormat.getImageableHeight() - (pg.getFontMetrics().getAscent() + 5);

            if (bufferedImage == null) {
                return Printable.NO_SUCH_PAGE;
            }
            int w = this.bufferedImage.getWidth();
            int h = this.bufferedImage.getHeight();

            Dimension d = null;

            // An image smaller than the printable area on both axes prints at its native pixel
            // size; otherwise getDim shrinks it to fit.
            if (h < hPage && w < wPage) {
                d = new Dimension(w, h);
            }
            else {
                d = getDim(wPage, hPage, w, h);
            }

            JLabel label = new JLabel("ob.getObsRun().getName()");

            FontMetrics fm = pg.getFontMetrics();

            int y = fm.getAscent();
            pg.drawString(label.getText(), 0, y);

            // The image starts 5 pixels below the caption's baseline, which matches the space
            // reserved in hPage.
            pg.drawImage(this.bufferedImage, 0, y + 5, (int) d.getWidth(),
                    (int) d.getHeight(), this);
            System.gc();
            return Printable.PAGE_EXISTS;
        }

        /**
         * Method setBufferedImage.
         * 
         * @param bufferedImage
         *            BufferedImage
         */
        public void setBufferedImage(BufferedImage bufferedImage) {
            this.bufferedImage = bufferedImage;
        }
    }

    /**
     * Method getDisplayedObject.
     * 
     * @return ObsBlock
     */
    @Override
    public ObsBlock getDisplayedObject() {
        // Returns the OB most recently set by setDisplayedObject, or null before any OB has been
        // shown.
        return ob;
    }

    private void applyDisplayMode() {

        // toggles between original size (2) and scaled (1); mode 0 is ignored
        if (imageMode == 2) {
            imageMode = 1;
        }
        else if (imageMode == 1) {
            imageMode = 2;
        }

        setDisplayModeActionName(imageMode);

    }

    /**
     * Labels the toggle from the mode: 2 gives "Display Original", 1 gives "Display Scaled", and
     * any other value gives an empty label.
     */
    private void setDisplayModeActionName(int imageMode) {
        String buttonName = "";

        if (imageMode == 2) {
            buttonName = "Display Original";
        }
        else if (imageMode == 1) {
            buttonName = "Display Scaled";
        }

        displayOrg.setText(buttonName);
    }
}
