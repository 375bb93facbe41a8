/*
 * Displays the finding-chart images of one observation block in a Swing window, one chart at a
 * time, and lets the user rotate, flip, reset, switch display mode, step through the charts and
 * print them. show hands the block to init, which builds the components once, copies and sorts the
 * block's charts, decodes each chart's bytes into a BufferedImage and then shows the first one on
 * an ImageCanvas2D. The arrays images, afs and fcIds run parallel to the sorted chart list and are
 * indexed by currentIndex, which every navigation and transform step shares. Most buttons carry an
 * action whose name doubles as its action command, and these all funnel into one Mediator that
 * picks the handler by comparing that command string. Printing goes either through the canvas
 * itself or through a private Printable panel that scales the original chart bytes to the page.
 */
package org.renvivel.ohs.vot.gui;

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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.models.XdegModel;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.gui.widgets.imageviewer.ImageCanvas2D;
import org.renvivel.ohs.core.gui.widgets.imageviewer.PanZoom;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.findingchart.UIFindingChartBrowser;
import org.renvivel.ohs.findingchart.UIJpegPanel;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;

/**
 * Each call to init reuses the components built on the first call and only swaps in the new
 * block's charts, transforms and images.
 */
public class VOTFindingChartViewer extends UIFindingChartBrowser {
    private static final long serialVersionUID = 1L;

    private static Logger LOG = Logger.getLogger(VOTFindingChartViewer.class);

    private static final String VIEW_TITLE = "View Finding Charts";

    /**
     * Each button label below is also the action command that Mediator.forwardActionEvent compares
     * against, so renaming a label changes which handler runs unless the matching comparison
     * changes with it.
     */
    private static final String BTN_NEXT = "Next";

    private static final String BTN_PREVIOUS = "Previous";

    private static final String BTN_PRINT_SCALED = "Print Scaled";

    private static final String BTN_RESET = "Reset";

    private static final String BTN_CLEAR_LENSE = "Clear Lense";

    private static final String BTN_CANCEL = "Cancel";

    private static final String BTN_PRINT = "Print";
    
    private static final String BTN_MINUS_270 = "-270";
    
    private static final String BTN_MINUS_180 = "-180";
    
    private static final String BTN_MINUS_90 = "-90";
    
    private static final String BTN_PLUS_270 = "+270";
    
    private static final String BTN_PLUS_180 = "+180";
    
    private static final String BTN_PLUS_90 = "+90";
    
    private static final String BTN_CLOSE = "Close";
    
    private static final String BTN_FLIP_VERTICAL = "Flip Vertical";
    
    private static final String BTN_FLIP_HORIZONTAL = "Flip Horizontal";
    
    /**
     * The exact text, with its two spaces and colon, is the command Mediator matches for a
     * free-angle rotation typed into degField.
     */
    private static final String XDEG_NAME = "XDeg  :";
    
    private JButton cancelBtn;

    private JButton printBtn;

    private JButton flipVBtn;

    private JButton flipHBtn;

    private JButton rotate90Btn;

    private JButton rotate180Btn;

    private JButton rotate270Btn;

    private JButton rotateMinus90Btn;

    private JButton rotateMinus180Btn;

    private JButton rotateMinus270Btn;

    private JButton displayOrg;

    private JButton rotateXDegrees;

    private JButton resetBtn;

    private JButton clearLensBtn;

    private JButton prevBtn;

    private JButton nextBtn;

    private JButton printScaledBtn;

    private JLabel statusLabel;

    /**
     * Holds the angle for the XDeg rotation; its document is an XdegModel set in
     * createButtonPanel.
     */
    private JTextField degField;

    private ButtonGroup group = new ButtonGroup();

    /**
     * Replaced with a fresh PanZoom for each displayed chart; the previous one is switched off
     * first in displayFindingChartImage.
     */
    private PanZoom zoom;

    /**
     * The single canvas on which every chart is drawn; rotate, flip, reset and plain printing all
     * act on its current image and transform.
     */
    private ImageCanvas2D comp = new ImageCanvas2D();

    /**
     * Saved transforms keyed by block id, as a Long built from the id's int value; init restores
     * from an entry when one exists for the block being shown.
     */
    private HashMap<Long, TransformElement> transforms = new HashMap<Long, TransformElement>();

    private JPanel southpanelButton;

    /**
     * The block on screen; the window close box and the File menu's Close both set it to null,
     * which getDisplayedObject then returns.
     */
    private ObsBlock ob = null;

    /**
     * A sorted copy of the block's charts; its order defines the indexes used by images, afs and
     * fcIds.
     */
    private List<FindingChart> findigCharts;

    /**
     * Index of the chart on screen within findigCharts, kept in 0..size-1 by the wrap-around in
     * the next and previous handlers.
     */
    private int currentIndex;

    private Mediator mediator = new Mediator();

    /**
     * Decoded chart images, one per entry of findigCharts, all filled in init before anything is
     * displayed.
     */
    private BufferedImage[] images;

    /**
     * Per-chart view transforms; a null entry means displayFindingChartImage captures the canvas's
     * transform for that chart the next time it is shown.
     */
    private AffineTransform[] afs;

    /**
     * Chart ids in the same order as images, stored as the int value of each chart id.
     */
    private long[] fcIds;

    /**
     * Display mode passed to the canvas; applyDisplayMode toggles it between 1 and 2, and since
     * addActions calls that once during setup, the first chart is shown with mode 2.
     */
    private int imageMode = 1;

    int selectedIndex = 0;

    boolean editable;

    UIJpegPanel main;

    JPanel south;

    JPanel clearPanel;

    private JMenu menu;

    /**
     * Static, so its value is shared by all instances; initUI sets it and init then skips building
     * the components again.
     */
    static boolean uiInitialized = false;

	SchedJXTreeTableInteractor interactor;

    /**
     * Pairs a block's per-chart transforms with the chart ids they belong to, as two parallel
     * arrays matched by index.
     */
    private class TransformElement {
        private long[] fcIds = new long[0];

        private AffineTransform[] atfx = new AffineTransform[0];

        public TransformElement(AffineTransform[] atfx, long[] fcIds) {
            this.fcIds = fcIds;
            this.atfx = atfx;
        }

        public AffineTransform[] getAtfx() {
            return atfx;
        }

        public long[] getFcIds() {
            return fcIds;
        }

        /**
         * Linear search over fcIds; returns the transform at the matching index, or null when the
         * id is absent.
         */
        public AffineTransform getTransformFromFCId(long fcId) {
            for (int i = 0; i < fcIds.length; i++) {
                if (fcId == fcIds[i]) {
                    return atfx[i];
                }
            }
            return null;
        }
    }

    /**
     * No args constructor.
     * 
     * @throws HeadlessException
     */
    public VOTFindingChartViewer() throws HeadlessException {
        super();
    }

    /**
     * Shows the block's finding charts: the command that views the charts of the selected block
     * hands it over.
     */
    @Override
    public void show(ObsBlock ob, boolean editable, SchedJXTreeTableInteractor interactor) {
        // Keeps the edit flag and interactor on the viewer; init then loads and displays the
        // block.
        this.editable = editable;
        this.interactor = interactor;
        init(ob);
    }

    public void init(ObsBlock ob) {
        this.ob = ob;
        // Builds the frame's components only on the first call; later calls reuse them.
        if(!uiInitialized) {
        	initUI();
        }
        // Every block starts at its first chart.
        currentIndex = 0;
        // Refreshes findigCharts from the block, so the arrays allocated below match its chart
        // count.
        setDisplayedObject(ob);
        System.gc();

        int numFindingCharts = findigCharts.size();

        setBtnEnabled(true);
        if (images != null) {
            for (int i=0;i<images.length;i++) {
                images[i] = null;
            }
        }
        // Fresh arrays sized to the chart count; afs starts all null, so each chart captures its
        // transform on first display unless a saved entry replaces it below.
        images = new BufferedImage[numFindingCharts];
        afs = new AffineTransform[numFindingCharts];
        fcIds = new long[numFindingCharts];
            
        // If this Observation Block has been seen before
        // Check if any AfTransform has been saved and set the initial transforms
        // Check if the FindingChart exists, as User may have deleted images
        if(this.transforms.containsKey(new Long(ob.getObId().intValue()))) {
            // The stored array replaces afs outright; the local fcIds below shadows the field,
            // which the image loop fills afterwards.
            TransformElement elem = transforms.get(new Long(ob.getObId().intValue()));
            afs = elem.getAtfx();
            long[] fcIds = elem.getFcIds();
            for (int i=0;i<findigCharts.size();i++) {
                for (int j=0;j<fcIds.length;j++) {
                    // Compares stored ids with the int value of each sorted chart's id.
                    if (fcIds[j] == findigCharts.get(i).getFcId().intValue()) {
                        afs[i] = elem.getTransformFromFCId(fcIds[i]);
                    }
                }
            }
        }


        // Decodes charts in sorted order so images[i] and fcIds[i] line up with
        // findigCharts.get(i).
        for (int i=0;i<images.length;i++) {
            Image img = Toolkit.getDefaultToolkit().createImage(findigCharts.get(i).getFcData());
            fcIds[i] = findigCharts.get(i).getFcId().intValue();
            // Waits on a MediaTracker until the Toolkit image has loaded, because its width and
            // height, read on the next lines, are only known after loading.
            MediaTracker mediaTracker = new MediaTracker(this);
            mediaTracker.addImage(img, 0);
            try { mediaTracker.waitForID(0); }
            catch(InterruptedException ie) {}
            images[i] = ImageCanvas2D.convertToBufferedImage(img, img.getWidth(null), img.getHeight(null), 1);
        }
        try {
            comp.setDisplayMode(imageMode);
            // Reads images[0], so the block needs at least one finding chart at this point.
            displayFindingChartImage(images[0]);

            LOG.debug("FC NOTES " + findigCharts.get(0).getFcNotes());
            String text = findigCharts.get(0).getFcNotes();
            LOG.debug("FC NOTES 0" + text);

            setPrevNextButton();
            Dimension screenSize = Toolkit.getDefaultToolkit()
                                          .getScreenSize();
            // The window takes nine tenths of the screen width and seven eighths of its height,
            // dividing first in integers: a 1920x1080 screen gives 1920/10*9 = 1728 by 1080/8*7 =
            // 945.
            int maxWidth = screenSize.width / 10 * 9;
            int maxHeight = screenSize.height / 8 * 7;
            Dimension d = new Dimension(maxWidth, maxHeight);

            setSize(d);
            setVisible(true);
        } catch (OutOfMemoryError e) {
            OutOfMemoryReport.showMessage();
        }
    }
    
    private void initUI() {
        setTitle(VIEW_TITLE);
        initComponents();
        JPanel buttonPanel = new JPanel();
        buttonPanel = createButtonPanel();
        // Must follow initComponents, since it attaches actions to the buttons created there; it
        // also runs applyDisplayMode, which toggles imageMode.
        addActions(buttonPanel);

        JPanel southpanel = new JPanel();
        southpanel.setLayout(new BoxLayout(southpanel,
                BoxLayout.X_AXIS));

        southpanelButton = new JPanel();
        southpanelButton.setLayout(new BoxLayout(southpanelButton,
                BoxLayout.Y_AXIS));
        // The cancel button sits alone in the bottom row; its action relabels it Close and sends
        // the Close command to Mediator.
        southpanelButton.add(cancelBtn);
        southpanel.add(southpanelButton);

        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.add(southpanel, BorderLayout.SOUTH); //cancel button
        outerPanel.add(buttonPanel, BorderLayout.NORTH); //two rows of buttons
        getContentPane().add(comp, BorderLayout.CENTER);
        getContentPane().add(outerPanel, BorderLayout.SOUTH);

        // Closing the window drops the block reference and hides the frame rather than disposing
        // it, so a later init can show the same frame again.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent ev) {
                        ob = null;
                        setVisible(false);
                }
            });
        // Invalidates the layout on each resize so it is laid out again for the new size.
        addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    invalidate();
                }
            });
        group.add(new JRadioButton("Size To Fit"));
        group.add(new JRadioButton("Original Size"));
     // New Menu Bar
		JMenuBar mb = new JMenuBar();
		mb.setName("menuBar");		
	
		//--- menu structure ---
		//--- menu File		
		String menuName = "File";
		menu = new JMenu(menuName);
		menu.setName("nemiFile");
		JMenuItem close = new JMenuItem(BTN_CLOSE);
		close.setName("menuClose");
		// Ctrl+W runs the same steps as the window's close box: clear ob, then hide.
		close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
				InputEvent.CTRL_MASK, false));
		close.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ob = null;
	            setVisible(false);
			}			
		});
		menu.add(close);

		mb.add(menu);
		setJMenuBar(mb);
        setSize(800, 600);
        pack();
        uiInitialized=true;
    }

    /**
     * Takes a copy of the block's finding charts and sorts the copy by FindingChart's natural
     * ordering, so the block's own collection keeps its order.
     */
    private void setDisplayedObject(ObsBlock ob) {
    	this.ob = ob;
        findigCharts = new ArrayList<FindingChart>(ob.getFindingCharts());
        
        Collections.sort( findigCharts );
    }

    /**
     * Returns the block's charts in the block's own order, not the sorted order used for display;
     * it needs ob set, which the close paths clear to null.
     */
    public FindingChart[] getFindingCharts() {
        FindingChart[] fcs = ob.getFindingCharts().toArray(new FindingChart[ob.getFindingCharts().size()]);
        return fcs;
    }
    
    /**
     * A two-row GridLayout with as many columns as needed: the eighteen components below fill it
     * row by row, nine per row.
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2, 0));

        degField = new JTextField();
        degField.setColumns(4);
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

    private void initComponents()  {
        cancelBtn = new JButton(BTN_CANCEL);
        printBtn = new JButton(BTN_PRINT);
        flipVBtn = new JButton(BTN_FLIP_VERTICAL);
        flipHBtn = new JButton(BTN_FLIP_HORIZONTAL);
        rotate90Btn = new JButton(BTN_PLUS_90);
        rotate180Btn = new JButton(BTN_PLUS_180);
        rotate270Btn = new JButton(BTN_PLUS_270);
        rotateMinus90Btn = new JButton(BTN_MINUS_90);
        rotateMinus180Btn = new JButton(BTN_MINUS_180);
        rotateMinus270Btn = new JButton(BTN_MINUS_270);
        displayOrg = new JButton();
        rotateXDegrees = new JButton(XDEG_NAME);
        resetBtn = new JButton(BTN_RESET);
        clearLensBtn = new JButton(BTN_CLEAR_LENSE);
        prevBtn = new JButton(BTN_PREVIOUS);
        nextBtn = new JButton(BTN_NEXT);
        printScaledBtn = new JButton(BTN_PRINT_SCALED);
        statusLabel = new JLabel();
    }

    /**
     * Buttons given an action through setAction take its name as label and action command, which
     * is how the Close, rotate, flip, XDeg and Reset commands reach Mediator; Next and Previous
     * only add a listener, so their own labels become the commands.
     */
    private void addActions(JPanel buttonPanel) {
        cancelBtn.setAction(new CancelActionListener(mediator));
        // Both print buttons bypass Mediator and act directly.
        printBtn.addActionListener(new PrintActionListener());
        printScaledBtn.addActionListener(new PrintScaledAction());

        nextBtn.addActionListener(new NextActionListener(mediator));
        prevBtn.addActionListener(new PrevActionListener(mediator));
        flipVBtn.setAction(new FlipVActionListener(mediator));
        flipHBtn.setAction(new FlipHActionListener(mediator));
        rotate90Btn.setAction(new Rotate90ActionListener(mediator));
        rotate180Btn.setAction(new Rotate180ActionListener(mediator));
        rotate270Btn.setAction(new Rotate270ActionListener(mediator));
        rotateMinus90Btn.setAction(new RotateMinus90ActionListener(mediator));
        rotateMinus180Btn.setAction(new RotateMinus180ActionListener(mediator));
        rotateMinus270Btn.setAction(new RotateMinus270ActionListener(mediator));
        rotateXDegrees.setAction(new RotateXDegrees(mediator));
        clearLensBtn.setAction(new ClearLensActionListener(mediator));
        resetBtn.setAction(new ResetActionListener(mediator));
        // DisplayModeAdapter has no name, so the label is set right after from applyDisplayMode,
        // which on this first call also flips imageMode from 1 to 2.
        displayOrg.setAction(new DisplayModeAdapter());
        displayOrg.setText(applyDisplayMode());
    }



    public void displayFindingChartImage(BufferedImage image) {

        // Switches off the previous pan/zoom handler before a new one is attached to the canvas at
        // the end of this method.
        if (zoom != null) {
            zoom.setPanZoomOn(false);
        }
        if (comp.getDisplayedImage() != null) {
            comp.clearImageCanvas();
        }
        comp.setBufferedImage(image);
        comp.setDisplayMode(imageMode);

        // The first display of a chart records the canvas's transform as that chart's view; later
        // displays set and apply the stored one instead.
        if (afs[currentIndex] == null) {
            afs[currentIndex] = comp.getTransform();
        } else {
            comp.setTransform(afs[currentIndex]);
            comp.applyTransform(afs[currentIndex]);
        }

        zoom = new PanZoom(comp);

        // Shows a one-based position: index 1 of 3 charts reads "2 of 3".
        statusLabel.setText((currentIndex + 1) + " of " +
            findigCharts.size());
    }


    /**
     * Forwards to Mediator, which matches the event's command; because this is added as a listener
     * rather than set as the button's action, the command is the button's own "Next" label.
     */
    private class NextActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private Mediator mediator;

        /**
         * NextActionListener constructor.
         * @param mediator 
         */
        public NextActionListener(Mediator mediator) {
            super(BTN_NEXT);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * Button Previous Action Performed Listener inner class.
     */
    private class PrevActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private Mediator mediator;

        /**
         * PrevActionListener constructor.
         * @param mediator 
         */
        public PrevActionListener(Mediator mediator) {
            super(BTN_PREVIOUS);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class ClearLensActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private Mediator mediator;

        /**
         * ClearLensActionListener constructor.
         * @param mediator 
         */
        public ClearLensActionListener(Mediator mediator) {
            super(BTN_CLEAR_LENSE);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * CancelActionListener inner class.
     */
    private class CancelActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private Mediator mediator;

        /**
         * CancelActionListener constructor.
         *
         * @param mediator
         */
        public CancelActionListener(Mediator mediator) {
            super(BTN_CLOSE);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * FlipHActionListener inner class.
     */
    private class FlipHActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private Mediator mediator;

        /**
         * FlipHActionListener constructor.
         *
         * @param mediator
         */
        public FlipHActionListener(Mediator mediator) {
            super(BTN_FLIP_HORIZONTAL);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * FlipVActionListener inner class.
     */
    private class FlipVActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private Mediator mediator;

        /**
         * FlipVActionListener constructor.
         *
         * @param mediator
         */
        public FlipVActionListener(Mediator mediator) {
            super(BTN_FLIP_VERTICAL);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class ResetActionListener extends AbstractAction {
        private Mediator mediator;

        private static final long serialVersionUID = 1L;

        /**
         * ResetActionListener constructor.
         * @param mediator 
         */
        public ResetActionListener(Mediator mediator) {
            super(BTN_RESET);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * The name "+90" becomes the command that Mediator turns into processRotateEvent(90); the
     * other rotation actions map their labels the same way, with sign.
     */
    private class Rotate90ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        /**
         * Rotate90ActionListener constructor.
         * @param mediator 
         */
        public Rotate90ActionListener(Mediator mediator) {
            super(BTN_PLUS_90);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class Rotate180ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        /**
         * Rotate180ActionListener constructor.
         * @param mediator 
         */
        public Rotate180ActionListener(Mediator mediator) {
            super(BTN_PLUS_180);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class Rotate270ActionListener extends AbstractAction {
        private Mediator mediator;

        private static final long serialVersionUID = 1L;

        /**
         * Rotate270ActionListener constructor.
         * @param mediator 
         */
        public Rotate270ActionListener(Mediator mediator) {
            super(BTN_PLUS_270);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * "-90" is dispatched as processRotateEvent(-90), turning the opposite way to "+90".
     */
    private class RotateMinus90ActionListener extends AbstractAction {
        private Mediator mediator;

        private static final long serialVersionUID = 1L;

        /**
         * RotateMinus90ActionListener constructor.
         * @param mediator 
         */
        public RotateMinus90ActionListener(Mediator mediator) {
            super(BTN_MINUS_90);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class RotateMinus180ActionListener extends AbstractAction {
        private Mediator mediator;

        private static final long serialVersionUID = 1L;

        /**
         * RotateMinus180ActionListener constructor.
         * @param mediator 
         */
        public RotateMinus180ActionListener(Mediator mediator) {
            super(BTN_MINUS_180);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    private class RotateMinus270ActionListener extends AbstractAction {
        private Mediator mediator;
        private static final long serialVersionUID = 1L;

        /**
         * RotateMinus270ActionListener constructor.
         * @param mediator 
         */
        public RotateMinus270ActionListener(Mediator mediator) {
            super(BTN_MINUS_270);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * Its command makes Mediator read and range-check degField before rotating.
     */
    private class RotateXDegrees extends AbstractAction {
        private Mediator mediator;

        private static final long serialVersionUID = 1L;

        /**
         * RotateXDegrees constructor.
         * @param mediator 
         */
        public RotateXDegrees(Mediator mediator) {
            super(XDEG_NAME);
            this.mediator = mediator;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }

    /**
     * Rotates the picture around the centre of the image.
     * <p>
     *
     * @param ang
     *            rotation angle in degrees
     */
    public void rotate(double ang) {
        // Converts degrees to radians, narrowed to float: 90 becomes about 1.5708.
        float angleInRad = (float) (ang * (Math.PI / 180.0));
        Dimension dim = comp.getImageSize();
        int wid = dim.width;
        int ht = dim.height;
        AffineTransform atx = comp.getTransform();
        // Rotates about the image centre in image coordinates, halved with integer division, so an
        // 801x600 image turns about (400, 300); rotate concatenates onto the transform read from
        // the canvas, which is then applied back.
        atx.rotate(angleInRad, wid / 2, ht / 2);

        comp.applyTransform(atx);
    }

    private class PrintActionListener extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor for PrintActionListener.
         *
         */
        public PrintActionListener() {
            super(BTN_PRINT);
        }

        /**
         * Method actionPerformed.
         *
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            comp.printContents();
        }
    }

    private class PrintScaledAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor for PrintScaledAction.
         *
         */
        public PrintScaledAction() {
            super(BTN_PRINT_SCALED);
        }

        /**
         * Method actionPerformed.
         *
         * @param event
         */
        public void actionPerformed(ActionEvent event) {
            JPEGPanel panel = new JPEGPanel();

            PrinterJob prnJob = PrinterJob.getPrinterJob();

            // The print dialog comes first; cancelling it returns before any image is decoded.
            if (!prnJob.printDialog()) {
                return;
            }

            // Decodes the chart's original bytes again, so the scaled print shows the chart
            // without the on-screen rotation, flip or zoom.
            ImageIcon imIcon = new ImageIcon(findigCharts.get(
                        currentIndex).getFcData());
            BufferedImage img = ImageUtils.convertToBufferedImage(imIcon.getImage(),
                    imIcon.getIconWidth(), imIcon.getIconHeight(),
                    1);
            panel.setBufferedImage(img);

            prnJob.setPrintable(panel);

            try {
                prnJob.print();
            } catch (PrinterException e) {
                String text = "Printer Error";
                // Printer failures are reported in a dialog anchored on the canvas.
                ErrorMessages.announceError(comp, text, e);
            }
        }
    }

    
    private class DisplayModeAdapter extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * DisplayModeAdapter constructor.
         */
        public DisplayModeAdapter() {
            // This space is intentionally left empty.
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // Clearing the stored view before redisplaying makes displayFindingChartImage capture
            // the canvas transform afresh under the mode that applyDisplayMode has just toggled.
            afs[currentIndex] = null;
            applyDisplayMode();
            displayFindingChartImage(images[currentIndex]);
        }
    }

    /**
     * Central dispatcher shared by all the mediator-based actions; it holds no state of its own
     * and acts on the viewer's fields.
     */
    private class Mediator {

        /**
         * forwardActionEvent method.
         *
         * @param ev
         */
        public void forwardActionEvent(ActionEvent ev) {
            // Independent ifs rather than else-if; since the commands are distinct strings, at
            // most one branch runs per event.
            if (ev.getActionCommand().equals(BTN_CLOSE)) {
                processCancelEvent();
            }

            if (ev.getActionCommand().equals(BTN_PLUS_90)) {
                processRotateEvent(90);
            }

            if (ev.getActionCommand().equals(BTN_PLUS_180)) {
                processRotateEvent(180);
            }

            if (ev.getActionCommand().equals(BTN_PLUS_270)) {
                processRotateEvent(270);
            }

            if (ev.getActionCommand().equals(BTN_MINUS_90)) {
                processRotateEvent(-90);
            }

            if (ev.getActionCommand().equals(BTN_MINUS_180)) {
                processRotateEvent(-180);
            }

            if (ev.getActionCommand().equals(BTN_MINUS_270)) {
                processRotateEvent(-270);
            }

            if (ev.getActionCommand().equals(BTN_FLIP_VERTICAL)) {
                processFlipVerticalEvent();
            }

            if (ev.getActionCommand().equals(BTN_FLIP_HORIZONTAL)) {
                processFlipHorizontalEvent();
            }

            if (ev.getActionCommand().equals(XDEG_NAME)) {
                String text = degField.getText();

                // Empty input does nothing, with no message.
                if ((text == null) || (text.length() == 0)) {
                    return;
                }

                int degrees = 0;

                // Non-numeric text leaves degrees at 0, which the range check below rejects, so
                // "abc" and "0" raise the same error dialog.
                try {
                    degrees = new Integer(degField.getText()).intValue();
                } catch (NumberFormatException e) {
                }

                // Accepts -360..360 except 0: 45 rotates by 45 degrees, while 400 is refused and
                // nothing rotates.
                if ((degrees == 0) || (degrees > 360) ||
                        (degrees < -360)) {
                    JOptionPane.showMessageDialog(comp,
                        new Object[] { "Value must be between -360 and 360" },
                        "Value out of range", JOptionPane.ERROR_MESSAGE);

                    return;
                }
                processRotateEvent(degrees);
            }

            if (ev.getActionCommand().equals(BTN_RESET)) {
                processResetEvent();
            }

            if (ev.getActionCommand().equals(BTN_NEXT)) {
                processNextEvent();
            }

            if (ev.getActionCommand().equals(BTN_PREVIOUS)) {
                processPreviousEvent();
            }
        }


        /**
         * Wraps forward: with 3 charts, index 2 goes to (2+1)%3 = 0.
         */
        private void processNextEvent() {
            int nextIndexValue = currentIndex + 1;
            currentIndex = (nextIndexValue % findigCharts.size());
            displayFindingChartImage(images[currentIndex]);

            setPrevNextButton();
        }

        private void processPreviousEvent() {
            // Adds the chart count before taking the remainder because Java's % keeps the sign of
            // a negative operand: with 3 charts, index 0 goes to (0-1+3)%3 = 2 instead of -1.
            int nextIndexValue = ((currentIndex - 1) + findigCharts.size());
            currentIndex = (nextIndexValue % findigCharts.size());

            displayFindingChartImage(images[currentIndex]);

            setPrevNextButton();
        }


        /**
         * Creates the transform for the given flip mode.
         *
         * @param mode
         * @param imageWid
         * @param imageHt
         * @return AffineTransform
         */
        public AffineTransform createFlipTransform(int mode, int imageWid,
            int imageHt) {
            AffineTransform at = new AffineTransform();

            // Modes 1, 2 and 4 mirror horizontally, vertically or both; any other mode returns the
            // identity transform.
            switch (mode) {
            case 1:
                // Mirroring then shifting by the width maps x to wid - x, keeping the image over
                // its own area: with wid 100, x 30 lands at 70 and x 0 at 100.
                at = new AffineTransform(new double[] { -1, 0, 0, 1 });
                at.translate(-imageWid, 0);

                break;

            case 2:
                // Same for height: y maps to imageHt - y.
                at = new AffineTransform(new double[] { 1, 0, 0, -1 });
                at.translate(0, -imageHt);

                break;

            case 4:
                // Mirroring both axes maps (x, y) to (wid - x, ht - y), the same as a half turn
                // about the image centre.
                at = new AffineTransform(new double[] { -1, 0, 0, -1 });
                at.translate(-imageWid, -imageHt);

                break;
            default:
                ;
            }

            return at;
        }

        /**
         * Concatenates the flip onto the current canvas transform, so it acts in image coordinates
         * before whatever transform is already there.
         */
        public void flip(int mode) {
            Dimension dim = comp.getImageSize();
            int wid = dim.width;
            int ht = dim.height;
            AffineTransform flipTx = createFlipTransform(mode, wid, ht);

            AffineTransform atx = comp.getTransform();
            atx.concatenate(flipTx);

            comp.applyTransform(atx);
        }

        /**
         * Mode 2 is the vertical mirror and mode 1 the horizontal one; mode 4 has no button.
         */
        private void processFlipVerticalEvent() {
            flip(2);
        }

        private void processRotateEvent(int degrees) {
            rotate(degrees);
        }

        private void processFlipHorizontalEvent() {
            flip(1);
        }

        /**
         * Clearing the stored view makes the next display of this chart capture the canvas
         * transform again.
         */
        private void processResetEvent() {
            comp.reset();
            afs[currentIndex] = null;
        }

        /**
         * Only hides the frame; unlike the window close box and the File menu, it leaves ob set.
         */
        private void processCancelEvent() {
            setVisible(false);
        }
    }

    /**
     * getDisplayedObject method.
     *
     * @return ObsBlock
     */
    public ObsBlock getDisplayedObject() {
        return ob;
    }

  /**
   * Toggles imageMode and relabels displayOrg: mode 2 becomes 1 with "Display Original", mode 1
   * becomes 2 with "Display Scaled"; any other value keeps the mode and sets an empty label.
   */
  private String applyDisplayMode() {
      String buttonName = "";
    if (imageMode == 2) {
        imageMode = 1;
        buttonName="Display Original";
    } else if (imageMode == 1) {
        imageMode = 2;
        buttonName="Display Scaled";
    }
    displayOrg.setText(buttonName);
    return buttonName;
    }


    /**
     * Printable panel for the scaled print: it holds one image and lays it out on a single page
     * with a caption line above it.
     */
    private class JPEGPanel extends JPanel implements Printable {
        private static final long serialVersionUID = 1L;
        private BufferedImage bufferedImage;

        /**
         * Method print.
         *
         * @param pg
         * @param pageFormat
         * @param pageIndex
         * @return int
         */
        public int print(Graphics pg, PageFormat pageFormat, int pageIndex) {
            // Only page 0 exists; every later index ends the job.
            if (pageIndex >= 1) {
                return Printable.NO_SUCH_PAGE;
            }

            // Move the origin to the top left corner of the imageable area.
            pg.translate((int) pageFormat.getImageableX(),
                (int) pageFormat.getImageableY());

            int wPage = (int) pageFormat.getImageableWidth();
            // The height left after reserving the caption line, which takes the font ascent plus a
            // 5-pixel gap, matching where the image is drawn below.
            int hPage = (int) pageFormat.getImageableHeight()
                - (pg.getFontMetrics().getAscent() + 5);

            if (bufferedImage == null) {
                return Printable.NO_SUCH_PAGE;
            }

            int w = bufferedImage.getWidth();
            int h = bufferedImage.getHeight();
            Dimension d = null;

            // Images strictly smaller than the page in both directions print at natural size; any
            // image as wide or as tall as the page goes through getDim.
            if ((h < hPage) && (w < wPage)) {
                d = new Dimension(w, h);
            } else {
                d = getDim(wPage, hPage, w, h);
            }

            JLabel label = new JLabel("ob.getObsRun().getName()");
            FontMetrics fm = pg.getFontMetrics();
            int y = fm.getAscent();
            // The caption's baseline is one ascent down, flush with the top of the imageable area,
            // and the image starts 5 pixels below that baseline.
            pg.drawString(label.getText(), 0, y);

            pg.drawImage(bufferedImage, 0, y + 5, (int) d.getWidth(),
                (int) d.getHeight(), this);

            System.gc();

            return Printable.PAGE_EXISTS;
        }

        /**
         * setBufferedImage method.
         *
         * @param bufferedImage
         */
        public void setBufferedImage(BufferedImage bufferedImage) {
            this.bufferedImage = bufferedImage;
        }
    }

    /**
     * Method getDim. This method is used for changing the size of image for
     * Printing
     *
     * @param pageWidth
     * @param pageHeight
     * @param imageWidth
     * @param imageHeight
     * @return Dimension
     */
    public Dimension getDim(int pageWidth, int pageHeight,
    		                int imageWidth, int imageHeight) {
        // Divides by the larger of the two ratios so both sides fit and the aspect ratio is kept,
        // truncating to int: a 1000x700 image on a 500x700 page gives ratios 2 and 1, so it
        // becomes 500x350.
        double magX = ((double) imageWidth) / pageWidth;
        double magY = ((double) imageHeight) / pageHeight;
        int dwidth = 0;
        int dheight = 0;
        double mag = Math.max(magX, magY);
        Double db = new Double((imageWidth / mag));
        dwidth = db.intValue();
        db = new Double(imageHeight / mag);
        dheight = db.intValue();

        return new Dimension(dwidth, dheight);
    }

    /**
     * Toggles every action button except the cancel button and displayOrg.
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
    }

    private void setPrevNextButton() {
    }
}
