/*
 * Loads the finding-chart images of an observation block and shows each one as a tab in a window,
 * through a single shared instance. The charts come either from the database or from a local
 * folder, depending on the media passed to init; each image is decoded with ImageIO and handed to
 * one of four reusable ImageCanvas2D components. Button actions all pass their events to one
 * Mediator, which picks the operation by action command and applies flips, rotations or a reset to
 * the canvas of the selected tab. The viewer also listens to the displayed block, retitles on any
 * change and reloads when its finding charts change, and follows object selections made elsewhere
 * in the application.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.NumberFormat;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.renvivel.ohs.apps.ObjectSelectionEvent;
import org.renvivel.ohs.apps.ObjectSelectionListener;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.widgets.imageviewer.ImageCanvas2D;
import org.renvivel.ohs.gui.widgets.imageviewer.PanZoom;
import org.renvivel.ohs.gui.widgets.imageviewer.Scroll;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class loads and displays the finding charts of an Observation Block.
 * If required, the viewer displays an "Advanced" Panel which lets the user re-orient the image.
 */
public class FindingChartViewer extends JFrame implements ObjectSelectionListener, PropertyChangeListener
{
    
    private JLabel statusStr = new JLabel();
    private String[] titles;
    /**
     * Shared instance created by getInstance. Once it exists, later calls return it unchanged,
     * whatever flag they pass.
     */
    private static FindingChartViewer jpegViewer;
    private int currentRow;
    /**
     * Holds one tab per loaded chart. Tab i always shows comps[i], so the selected index doubles
     * as the canvas index.
     */
    private JTabbedPane tabPane;
    
    /**
     * Buttons 
     */
    private JButton cancelBtn = new JButton("Cancel");
    private JButton printBtn = new JButton("Print");
    
    /**
     * These buttons have no text of their own; the constructor sets an Action on each, and the
     * Action's name becomes both the label and the action command that the Mediator compares.
     */
    private JButton flipVBtn = new JButton();
    private JButton flipHBtn = new JButton();
    private JButton rotate90Btn = new JButton();
    private JButton rotate180Btn = new JButton();
    private JButton rotate270Btn = new JButton();
    private JButton rotateMinus90Btn = new JButton();
    private JButton rotateMinus180Btn = new JButton();
    private JButton rotateMinus270Btn = new JButton();
    private JButton rotateXDegrees = new JButton();
    private JButton lensBtn = new JButton();
    private JButton resetBtn = new JButton("Reset");
    private JButton clearLensBtn = new JButton("Clear Lense");
    /**
     * Integer-formatted input used by the XDeg button; the Mediator parses its raw text as the
     * rotation angle.
     */
    private JFormattedTextField degField =
        new JFormattedTextField(NumberFormat.getIntegerInstance());
    private ButtonGroup group = new ButtonGroup();
    
    /**
     * Device the finding charts are read from.
     */
    private Media device_ = null;
    
    /**
     * If simple is true, no "Advanced" Panel allowing re-orientation of the image is used.
     */
    private boolean simple = false;
    
    
    /**
     * Mediator. Forwards actionevents to specific listeners.
     */
    private Mediator mediator = new Mediator();
    
    /**
     * Observation Block that this viewer is displaying.
     */
    private ObservationBlock ob_ ;
    
    /**
     * ImageCanvas2D components (created when the tabbed pane is first initialised)
     */
    private ImageCanvas2D[] comps = new ImageCanvas2D[4];
    
    /**
     * Zoom and Scroll.
     */
    private PanZoom zooms[];
    /**
     * Same length as zooms and, like it, allocated only when not simple, so both stay null in
     * simple mode.
     */
    private Scroll scrolls[];
    
    /**
     * Size menu
     */
    private JMenu size = new JMenu("Size");
    
    /**
     * Returns the singleton instance of the viewer, creating it if needed. If simple = true then no
     * "Advanced" Panel allowing re-orientation of image is used.
     */
    public static FindingChartViewer getInstance(boolean simple) {
        // The simple flag takes effect only on this first creation and fixes the layout for the
        // life of the instance.
        if (jpegViewer == null) {
            jpegViewer = new FindingChartViewer(simple);
        }
        return jpegViewer;
    }
    
    /**
     * Creates the viewer.
     */
    private FindingChartViewer(boolean simple) throws java.awt.HeadlessException  {
        super();
        this.simple = simple;
        
        // The tabs hold a reference back to this viewer.
        tabPane = new MyJTabbedPane(this);
        
        getContentPane().setLayout(new BorderLayout());
        // Buttons are laid out left to right along the bottom edge of the frame.
        JPanel ap = new JPanel(true);
        ap.setLayout(new BoxLayout(ap,BoxLayout.X_AXIS) );
        degField.setColumns(4);
        
        // Orientation and print controls appear only in advanced mode; Cancel is always shown.
        if (!simple) {
            ap.add(printBtn);
            ap.add(resetBtn);
            ap.add(flipHBtn);
            ap.add(flipVBtn);
            ap.add(rotate90Btn);
            ap.add(rotate180Btn);
            ap.add(rotate270Btn);
            ap.add(rotateMinus90Btn);
            ap.add(rotateMinus180Btn);
            ap.add(rotateMinus270Btn);
            ap.add(rotateXDegrees);
            ap.add(degField);
        }
        
        ap.add(cancelBtn);
        // Glue takes up the spare width so the buttons stay packed at the left.
        ap.add(Box.createGlue());
        
        // setAction replaces the button text with the action's name, "Cancel", which is the
        // command the Mediator matches.
        cancelBtn.setAction(new CancelActionListener(this, mediator));
        // Print uses a plain listener, not setAction, so the button keeps the "Print" text it was
        // built with and never goes through the Mediator.
        printBtn.addActionListener( new PrintActionListener(this));
        // Adding a component already in this panel removes it and appends it again, so in advanced
        // mode Print ends up after Cancel and the glue.
        if (!simple)
            ap.add(printBtn);
        flipVBtn.setAction(new FlipVActionListener(this,mediator));
        flipHBtn.setAction(new FlipHActionListener(this,mediator));
        rotate90Btn.setAction(new Rotate90ActionListener(this, mediator));
        rotate180Btn.setAction(new Rotate180ActionListener(this, mediator));
        rotate270Btn.setAction(new Rotate270ActionListener(this, mediator));
        rotateMinus90Btn.setAction(new RotateMinus90ActionListener(this, mediator));
        rotateMinus180Btn.setAction(new RotateMinus180ActionListener(this, mediator));
        rotateMinus270Btn.setAction(new RotateMinus270ActionListener(this, mediator));
        rotateXDegrees.setAction(new RotateXDegrees(this, mediator));
        clearLensBtn.setAction(new ClearLensActionListener(this, mediator));
        resetBtn.setAction(new ResetActionListener(this, mediator));
        
        getContentPane().add(tabPane,BorderLayout.CENTER);
        getContentPane().add(ap, BorderLayout.SOUTH);
        // The display-mode menu bar exists only in advanced mode.
        if (!simple)
            createViewModeMenu();
        
        group.add(new JRadioButton("Size To Fit"));
        group.add(new JRadioButton("Scale"));
        group.add(new JRadioButton("Original Size"));
        
        // Closing only hides the frame, so the shared instance survives and a later init shows it
        // again.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                FindingChartViewer.this.setVisible(false);
            }
            
        });
    } // end contructor
    
    /**
     * Creates the Display Mode menu.
     */
    public void createViewModeMenu() {
        // Each item passes a mode number to every canvas: "Original Size" sends 2, "To Fit" sends
        // 0 and "Scaled" sends 1, the same mode initTabPane sets by default.
        JMenuBar mb = new JMenuBar();
        JMenu menu = new JMenu("Display Mode");
        JMenuItem mi0 = new JMenuItem("Original Size");
        JMenuItem mi1 = new JMenuItem("To Fit");
        JMenuItem mi2 = new JMenuItem("Scaled");
        mi0.addActionListener(new DisplayModeAdapter(2));
        mi1.addActionListener(new DisplayModeAdapter(0));
        mi2.addActionListener(new DisplayModeAdapter(1));
        menu.add(mi0);
        menu.add(mi1);
        menu.add(mi2);
        mb.add(menu);
        this.setJMenuBar(mb);
    } //end method createViewModeMenu
    
    /**
     * Initialises the tabbed pane with the collection of buffered images.
     */
    public void initTabPane(BufferedImage[] images, FindingChart[] fcs) {
        // Turns off the pan-zoom handlers from the previous load before they are dropped, so they
        // stop acting on canvases that are about to be reused.
        if (!simple) {
            if (zooms!=null) {
                for (int i = 0; i < zooms.length; ++i) {
                    zooms[i].setPanZoomOn(false);
                }
            }
        }
        // Four canvases are kept for the life of the viewer. They are created on the first call
        // and cleared on each later one, so images and fcs can hold at most four entries.
        for (int i = 0; i < 4; i++) {
            if (comps[i]!= null) {
                comps[i].clearImageCanvas();
            }
            else
                comps[i] = new ImageCanvas2D(); 
        }
        // New handler arrays are sized to this load; in simple mode none are built.
        if (!simple) {
            zooms = new PanZoom[images.length];
            scrolls = new Scroll[images.length];
        }
        // Drops every old tab before the new ones are added, so tab i lines up with comps[i].
        tabPane.removeAll();
        // images and fcs are parallel arrays. Entry i supplies the picture and the tab title, and
        // a PanZoom and Scroll are attached to the same canvas when not simple.
        for (int i = 0; i < images.length; i++) {
            // Each newly loaded chart starts in mode 1, the mode the "Scaled" menu item also
            // selects.
            comps[i].setDisplayMode(1);
            comps[i].setBufferedImage(images[i]);
            tabPane.add(fcs[i].getFcName(), comps[i]);
            if (!simple) {
                zooms[i] = new PanZoom(comps[i]);
                scrolls[i] = new Scroll(comps[i]);
            }
        }
    }
    
    /**
     * Initializes the Viewer with an Observation Block, and a specified device (e.g. DBASE).
     */
    public void init(Media device ,ObservationBlock ob) throws java.io.IOException, ObjectNotFoundException, ObjectIOException {
        // Kept for makeTitle and for reloads triggered later by propertyChange.
        device_ = device;
        // Moves the change listener to this block before loading, so later edits to it refresh the
        // viewer.
        setDisplayedObject(ob) ;
        FindingChart[] fcs = ob.getFindingCharts();
        // Every chart gets the block's observation run before any image data is read.
        for(int i=0;i<fcs.length;i++) {
            fcs[i].setObsRun(ob.getObsRun());
        } //end for      
        BufferedImage[]  images = new BufferedImage[fcs.length];
        OHSPersistence pm = (OHSPersistence)OHSPersistence.getObjectManager();
        FindingChart[] fcs2 = null;
        // In database mode the charts are fetched once, by block id, and their bytes are used in
        // place of the block's own chart objects.
        if(device_.equals(Media.DBASE)) 
            fcs2 = pm.populateFindingCharts(Media.DBASE, ob.getId());
        // Builds one image per chart of the block, in the same order, so image i always belongs to
        // chart i.
        for(int i =0; i < images.length; i++) {
            if(device.equals(Media.DBASE)) {
                // Passing null makes ImageIO use the system default temporary directory for any
                // cache files.
                ImageIO.setCacheDirectory(null);
                images[i] = ImageIO.read(new ByteArrayInputStream(fcs2[i].getFcData()));
            }
            else {
                // For local media the bytes are read with the run's root folder as the base.
                String localFolder = pm.getRootFolderPath(ob.getObsRun());
                images[i] = ImageIO.read(new ByteArrayInputStream(fcs[i].getFcDataLocal(localFolder)));
            }
            
        }
        // charts read from the database replace the ones held by the block
        if (fcs2 == null)
            fcs2 = fcs;
        // Tab titles come from fcs2, which are the database charts when present and otherwise the
        // block's own.
        this.initTabPane(images,fcs2);
        makeTitle();
        // The frame is shown first and then packed to the preferred size of the new tabs.
        this.setVisible(true);
        pack();
    } //end method init
    
    public void makeTitle() {
        // Database content gets a fixed prefix in front of the block name; other media show the
        // name alone.
        if (device_.equals(Media.DBASE)) {
            this.setTitle( "ESO DATABASE " +ob_.getName());
        }
        else {
            this.setTitle(ob_.getName());
        }
    }
    
    /**
     * This class handles selection of Next button.
     */    
    private static class NextButtonActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public NextButtonActionListener(FindingChartViewer viewer, Mediator mediator) {
            // The name given to super becomes the button text and the action command, and the
            // Mediator dispatches on that string.
            super("Next");
            this.viewer = viewer;
            this.mediator = mediator;
        }
        
        public void actionPerformed(ActionEvent e) {
            // Passes the event on unchanged; all decisions are made by the Mediator.
            mediator.forwardActionEvent(e);
        }
        
    } 
    
    private static class PrevButtonActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        public PrevButtonActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("Previous");
            this.viewer = viewer;
            this.mediator = mediator;
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }
    
    private static class LensActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public LensActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("Lens");
            this.viewer = viewer;
            this.mediator = mediator;
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }
    
    private static class ClearLensActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public ClearLensActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("Clear Lens");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class CancelActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public CancelActionListener(FindingChartViewer viewer, Mediator mediator) {
            // Must stay equal to the string tested in forwardActionEvent, or the button no longer
            // hides the window.
            super("Cancel");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class FlipHActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        public FlipHActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("Flip Horizontal");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class FlipVActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public FlipVActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("Flip Vertical");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class ResetActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public ResetActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("Reset");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class Rotate90ActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public Rotate90ActionListener(FindingChartViewer viewer, Mediator mediator) {
            // The signed number in the name is the command the Mediator maps to a rotation, here
            // +90 degrees.
            super("+90");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class Rotate180ActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public Rotate180ActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("+180");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class Rotate270ActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        public Rotate270ActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("+270");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class RotateMinus90ActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        public RotateMinus90ActionListener(FindingChartViewer viewer, Mediator mediator) {
            // Negative names rotate the other way: "-90" reaches rotate as -90 degrees.
            super("-90");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class RotateMinus180ActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        public RotateMinus180ActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("-180");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
            
        }
    }
    
    private static class RotateMinus270ActionListener extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        public RotateMinus270ActionListener(FindingChartViewer viewer, Mediator mediator) {
            super("-270");
            this.viewer = viewer;
            this.mediator = mediator;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }
    
    private static class RotateXDegrees extends AbstractAction{
        private Mediator mediator;
        private final FindingChartViewer viewer;
        public RotateXDegrees(FindingChartViewer viewer, Mediator mediator) {
            // "XDeg" makes the Mediator read the angle from degField instead of taking it from the
            // name.
            super("XDeg");
            this.viewer = viewer;
            this.mediator = mediator;
        }
        public void actionPerformed(ActionEvent e) {
            mediator.forwardActionEvent(e);
        }
    }
    
    private static class ZoomAction extends AbstractAction {
        private Mediator mediator;
        private final FindingChartViewer viewer;
        
        public ZoomAction(FindingChartViewer viewer, Mediator mediator) {
            super ("Zoom");
            this.viewer = viewer;
            this.mediator = mediator;
            
        }
        
        public void actionPerformed(ActionEvent ev) {
            mediator.forwardActionEvent(ev);
        }
    }
    
    
    /**
     * Rotates the canvas at index by the given degrees about the image centre. For 90 degrees the
     * angle is 90 * 2π / 360 = π/2, about 1.5708 radians.
     */
    public void rotate(double degrees, int index) {
        float angle = (float) (degrees *
        (2.0 * java.lang.Math.PI / 360.0));
        // Integer division puts the centre for an 801 by 600 image at (400, 300).
        Dimension d = comps[index].getImageSize();
        int imageWidth = (int)d.width;
        int imageHeight = (int)d.height;
        // The rotation is added to the canvas's current transform, so repeated clicks add up: two
        // +90 clicks equal one +180.
        AffineTransform tr = comps[index].getTransform();
        tr.rotate(angle, imageWidth/2, imageHeight/2);
        comps[index].applyTransform(tr);
    }
    
    /**
     * This class handles print Button selections.
     */
    private static class PrintActionListener extends AbstractAction{
        
        private final FindingChartViewer viewer;
        public PrintActionListener(FindingChartViewer viewer) {
            super("Print");
            this.viewer = viewer;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            // Prints the canvas that sits behind the selected tab.
            viewer.comps[viewer.tabPane.getSelectedIndex()].printContents();
            
        }
        
    }
    
    /**
     * Forwards actionevents to specific listeners.
     */private class Mediator {
        
        /**
         * Each command is tested against every name in turn. The names differ, so at most one
         * branch runs, and a command matching none, such as "Clear Lens", is ignored.
         */
        public void forwardActionEvent(ActionEvent e) {
            if (e.getActionCommand().equals("Cancel"))
                processCancelEvent();
            if (e.getActionCommand().equals("+90"))
                processRotateEvent(90);
            if (e.getActionCommand().equals("+180"))
                processRotateEvent(180);
            if (e.getActionCommand().equals("+270"))
                processRotateEvent(270);
            if (e.getActionCommand().equals("-90"))
                processRotateEvent(-90);
            if (e.getActionCommand().equals("-180"))
                processRotateEvent(-180);
            if (e.getActionCommand().equals("-270"))
                processRotateEvent(-270);
            if (e.getActionCommand().equals("Flip Vertical"))
                processFlipVerticalEvent();
            if (e.getActionCommand().equals("Flip Horizontal"))
                processFlipHorizontalEvent();
            // The field text is parsed as a plain integer. Empty text or text that is not an
            // integer throws NumberFormatException out of the handler, and no rotation happens.
            if (e.getActionCommand().equals("XDeg"))
                processRotateEvent(new Integer(degField.getText()).intValue());
            if (e.getActionCommand().equals("Reset"))
                processResetEvent();
            
        } //end method forwardActionEvent
        
        /**
         * Flip 1 is horizontal, 2 is vertical and 4 is both.
         */
        public AffineTransform createFlipTransform(int flip, int width, int
        height) {
            AffineTransform flipTransform =  new AffineTransform();
            switch (flip) {
                case 1:
                    // The matrix maps x to -x, and the translation first shifts by -width, so x
                    // becomes width - x. For width 800, column 0 lands at 800 and column 800 at 0,
                    // and the image stays in place.
                    flipTransform =  new AffineTransform(new double[]{-1,
                    0, 0, 1});
                    flipTransform.translate(-width, 0);
                    break;
                case 2:
                    // The same idea on the y axis: y becomes height - y.
                    flipTransform =  new AffineTransform(new double[]{1, 0, 0,
                    -1});
                    flipTransform.translate(0, -height);
                    break;
                case 4:
                    // Mirroring both axes equals a 180 degree turn about the image centre.
                    flipTransform =  new AffineTransform(new double[]
                    {-1, 0, 0, -1});
                    flipTransform.translate(-width, -height);
                    break;
                default:
                    break;
            }
            return flipTransform;
        }//end create flip transform
        
        /**
         * Mirrors the canvas at index with the flip code of createFlipTransform, using that
         * canvas's own image size.
         */
        public void flip(int flip, int index) {
            Dimension d = comps[index].getImageSize();
            int imageWidth = d.width;
            int imageHeight = d.height;
            AffineTransform flipTransform =
            createFlipTransform(flip, imageWidth, imageHeight);
            AffineTransform tr = comps[index].getTransform();
            // Concatenating puts the flip on the image side of the existing transform, so it
            // mirrors image coordinates before any earlier rotation is applied.
            tr.concatenate(flipTransform);
            comps[index].applyTransform(tr);
        }
        
        private void processFlipVerticalEvent() {
            // Code 2 gives the vertical mirror, in y.
            flip(2, tabPane.getSelectedIndex());
        }
        
        private void processRotateEvent(int degrees) {
            FindingChartViewer.this.rotate(degrees, tabPane.getSelectedIndex());
        }
        
        private void processFlipHorizontalEvent() {
            // Code 1 gives the horizontal mirror, in x.
            flip(1, tabPane.getSelectedIndex());
        }
        
        private void processResetEvent() {
            // Undoes every flip and rotation on the selected canvas only; the other tabs keep
            // theirs.
            comps[tabPane.getSelectedIndex()].reset();
        }
        
        private void processCancelEvent() {
            // Only hides the frame; the loaded block and images remain.
            FindingChartViewer.this.setVisible(false);
        }
        
    } //End class Mediator
    
    public void setDisplayedObject(ObservationBlock ob) {
        // Stops listening to the previous block so its later changes no longer retitle or reload
        // this viewer.
        if (ob_ != null){
            ob_.removePropertyChangeListener(this);
        }
        ob_ = ob;
        // A null block is allowed; it simply leaves the viewer with no listener registered.
        if (ob_ != null) {
            ob_.addPropertyChangeListener(this);
        }
    }
    
    public void objectSelected(ObjectSelectionEvent e) {
        
        // Selections made while the window is hidden are ignored, so no charts are loaded in the
        // background.
        if(!this.isVisible()) return;
        // In simple mode, database selections are skipped unless the configuration is in
        // operations mode.
        if ( simple && e.getMedia().equals(Media.DBASE) && !Config.getCfg().isInOperationsMode() )
            return;
        ObjectManager om = ObjectManager.getObjectManager();
        // An id of -1 means no object; the tabs are cleared instead of loading.
        if (e.getObjectId() == -1L) {
            reinit();
            return;
        }
        else if ( simple && e.getMedia().equals(Media.DBASE) && !Config.getCfg().isInOperationsMode() )
            return;
        try {
            // Fetches the selected object from its media by id and class.
            StorableObject obj = om.getBusObj(e.getMedia(),
            e.getObjectId(),
            e.getObjectClass());
            if (obj instanceof ObservationBlock ) {
                setDisplayedObject((ObservationBlock)obj);
                ob_.getFindingCharts();
                // Loads from the media the selection came from, which may differ from the previous
                // one.
                init(e.getMedia(),ob_);
            }
            else {
                // Any selection that is not an observation block clears the tabs.
                reinit();
            }
        }
        catch (ObjectNotFoundException ex) {
            // Errors are reported against the tab pane and the viewer keeps its current content.
            ErrorMessages.announceIOError(tabPane, ex);
        }
        catch (ObjectIOException ex) {
            ErrorMessages.announceIOError(tabPane, ex);
        }
        catch (java.io.IOException ex) {
            ErrorMessages.announceIOError(tabPane, ex);
        }
    }
    
    /**
     * Only the tabs are removed; the canvases keep their images until the next initTabPane clears
     * them.
     */
    public void reinit() {
        tabPane.removeAll();
        repaint();
    }
    
    
    /**
     * Tabbed pane that keeps a reference to its viewer; finalize only defers to the superclass.
     */
    private static class MyJTabbedPane extends JTabbedPane {
        private final FindingChartViewer viewer;
        
        private MyJTabbedPane(FindingChartViewer viewer) {
            this.viewer = viewer;
        }
        /* (non-Javadoc)
         * @see java.lang.Object#finalize()
         */
        
        public void finalize() throws Throwable {
            super.finalize();
        }
        
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
     */    
    public void propertyChange(PropertyChangeEvent event) {
        // Any property change may alter the block name, so the title is rebuilt on each event.
        makeTitle();
        // Events with no property name still retitle but never trigger a reload.
        if (event.getPropertyName() != null &&
        event.getPropertyName().equals("FindingCharts")) {
            try {
                // Reloads with the device and block kept from the last init, so the media stays
                // the same.
                init(device_,ob_);
            }
            catch (java.io.IOException e) {
                ErrorMessages.announceIOError(tabPane, e);
            }
            catch (ObjectNotFoundException e) {
                // A missing object gets its own message; the other failures share the I/O message.
                ErrorMessages.announceNoObject(tabPane, e);
            }
            catch (ObjectIOException e) {
                ErrorMessages.announceIOError(tabPane, e);
            }
        }
    }
    
    private class DisplayModeAdapter implements ActionListener {
        /**
         * Mode number handed to every canvas, as chosen by createViewModeMenu.
         */
        int dispmode;
        
        public DisplayModeAdapter(int dispmode) {
            this.dispmode = dispmode;
        }
        
        public void actionPerformed(ActionEvent e) {
            // Goes over all four canvases, including any not shown in a tab, so every chart loaded
            // later keeps the chosen mode until initTabPane sets mode 1 again.
            for (int i = 0; i < comps.length; ++i) {
                comps[i].setDisplayMode(dispmode);
            }
        }
    }
    
    
    
}
