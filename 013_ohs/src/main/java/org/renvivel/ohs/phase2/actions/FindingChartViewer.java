/*
 * Shows the finding-chart images attached to an observation block in one shared window, where the
 * user can step between charts, flip, rotate, reset, print and save them, and edit per-chart
 * comments. Selection events reach objectSelected. It first stores the current block's per-chart
 * transforms and display modes in a map keyed by block id, then calls init for the new block. init
 * decodes every chart into a BufferedImage and fills the parallel arrays images, afs, modes and
 * fcIds, indexed by chart position. displayFindingChartImage, the navigation handlers and
 * makeTitle all read those arrays through currentIndex. Every button action passes through the
 * Mediator, which dispatches on the action command string.
 */
package org.renvivel.ohs.phase2.actions;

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
import javax.swing.JFileChooser;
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
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.persistence.dbase.phase2.FindingChartsDBIO;

/**
 * A window that listens for object selections and for property changes of the displayed block, and
 * also acts as an ObjectSelector by reporting that block through getDisplayedObject.
 */
public class FindingChartViewer extends JFrame
    implements ObjectSelectionListener, PropertyChangeListener, ObjectSelector {
  private static Logger stdlog_ = Logger.getLogger(FindingChartViewer.class);
  private JLabel statusStr = new JLabel();
  private String[] titles;
  /**
   * Shared instance, created lazily by getInstance; the constructor is private, so that method is
   * the only route to a viewer.
   */
  private static FindingChartViewer jpegViewer;
  /**
   * Position of the displayed chart in images, afs, modes and fcIds, and in the block's chart
   * array; init resets it to 0, and Next and Previous move it.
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
   * Media the current block was loaded from; propertyChange reuses it when reloading, and init
   * refetches chart data only when it equals Media.DBASE.
   */
  private Media device_ = null;
  private boolean simple = false;
  /**
   * Single dispatcher shared by every mediator-bound action created in addActions.
   */
  private Mediator mediator = new Mediator();
  private ObservationBlock ob_;
  private ImageCanvas2D comp = new ImageCanvas2D();
  /**
   * Pan/zoom handler for the current image; displayFindingChartImage switches the previous one off
   * before attaching a new one.
   */
  private PanZoom zoom;
  /**
   * Decoded charts of the current block, one per chart position.
   */
  private BufferedImage[] images;
  /**
   * Maps an observation block id (as a Long) to a TransformElement holding the transforms, modes
   * and chart ids last used for that block, so that returning to the block restores its view.
   */
  private HashMap transforms = new HashMap();
  /**
   * Per-chart transform; a null entry makes the next display record the canvas transform as the
   * chart's base instead of reapplying a stored one.
   */
  private AffineTransform[] afs;
  /**
   * Per-chart display mode: 1 is scaled and 2 is original size, chosen from the Display Mode menu
   * or from AppConfig.
   */
  private int[] modes;
  /**
   * Chart ids by position, saved with afs and modes so that restored state is matched to charts by
   * id rather than by position.
   */
  private long[] fcIds;
  private JMenu dispMode = new JMenu("Display Mode");
  private JLabel label = new JLabel("Finding Chart Comments");
  private JTextArea fcNotes = new JTextArea();
  /**
   * Static, so the chosen directory persists between uses of the chooser.
   */
  private static SwingFileChooser fileChooser_ = new SwingFileChooser();
  static{
    // The chooser opens in the parent of the configured finding-chart directory, with that
    // directory itself preselected.
    stdlog_.debug("Finding Chart " +AppConfig.getAppConfig().getFcDir());
    File fcDirFile = new File(AppConfig.getAppConfig().getFcDir());
    fileChooser_.setCurrentDirectory(new File(fcDirFile.getParent()));
    fileChooser_.setSelectedFile(fcDirFile);
  }
  /******************************************
   * getInstance method
   ******************************************/
  public static FindingChartViewer getInstance(){
    // Created on the first call; every later call returns the same window, so the transform map
    // and the current block outlive hiding and reshowing.
    if (jpegViewer == null){
      jpegViewer = new FindingChartViewer();
    }
    return jpegViewer;
  }

  /******************************************
  * Private Constuctor method
  ******************************************/
  private FindingChartViewer() throws HeadlessException {
    // The canvas takes the centre; below it sit the edit buttons and, when comments are enabled,
    // the comments row beneath them.
    getContentPane().setLayout(new BorderLayout());
    // Panel to hold reference and command buttons
    JPanel outerPanel = new JPanel(new BorderLayout());
    // This panel holds the strings
    JPanel southpanel = new JPanel();
    southpanel.setLayout(new BoxLayout(southpanel, BoxLayout.X_AXIS));
    // The comments label, text area and save button are added only when AppConfig enables
    // finding-chart notes; the same flag guards adding the row and configuring the text area
    // below.
    if (AppConfig.getAppConfig().getFCNotesEnabled()) {
      // Add the comments label
      southpanel.add(label);
      // Add the comments scrollable text box
      JScrollPane pane = new JScrollPane(fcNotes);
      southpanel.add(pane);
      // Add the save comments button
      southpanel.add(saveCommentsBtn);
    }
    // Panel to hold editing buttons
    JPanel buttonPanel = createButtonPanel();
    // add actions to the buttons
    addActions(buttonPanel);
    // Add the panes
    if (AppConfig.getAppConfig().getFCNotesEnabled()) {
      outerPanel.add(southpanel, BorderLayout.SOUTH);
    }
    outerPanel.add(buttonPanel, BorderLayout.NORTH);
    getContentPane().add(comp, BorderLayout.CENTER);
    getContentPane().add(outerPanel, BorderLayout.SOUTH);
    createViewModeMenu();
    group.add(new JRadioButton("Size To Fit"));
    group.add(new JRadioButton("Original Size"));
    if (AppConfig.getAppConfig().getFCNotesEnabled()) {
      fcNotes.setRows(2);
      fcNotes.setDocument(new LimitedCharsModel());
    }
    // Closing hides the window rather than disposing it, so getInstance can show it again; after
    // hiding, unsaved comment edits for the current chart are offered for saving.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev){
        setVisible(false);
        // Provide an option meeting with the notes
        if (textChanged()) {
          int result = JOptionPane.showConfirmDialog(comp,
              "Finding Chart Comments Changed ?", "Do you wish to save comments ?",
              JOptionPane.YES_NO_OPTION);
          if (result == JOptionPane.YES_OPTION) {
            saveFindingChartComment();
          }
        }
      }
    });
  }

  /**
   * The mediator-bound buttons get actions whose names become both the button label and the
   * command that forwardActionEvent matches. Print, print-scaled, Next and Previous use listeners
   * instead, so their command is the button text. The 'n of m' status label is appended to the
   * button panel after the buttons.
   */
  private void addActions(JPanel buttonPanel) {
    cancelBtn.setAction(new CancelActionListener(mediator));
    printBtn.addActionListener(new PrintActionListener());
    printScaledBtn.addActionListener(new PrintScaledAction());
    nextBtn.addActionListener(new NextActionListener(mediator));
    prevBtn.addActionListener(new PrevActionListener(mediator));
    buttonPanel.add(statusLabel);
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
    // Save delegates to SaveFCAction for the database medium, with this viewer passed to it.
    saveBtn.setAction(new SaveFCAction(Media.DBASE, this, "Save Jpg"));
    saveCommentsBtn.setAction(new SaveComments());
  }

  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    // Two rows; a column count of 0 lets GridLayout derive the number of columns from the
    // components added.
    buttonPanel.setLayout(new GridLayout(2, 0));
    RegexFormatter formatter = null;
    formatter = new RegexFormatter("\\d*?([-]?\\d*)");
    degField = new JTextField();
    degField.setColumns(4);
    // The XdegModel document backs the degree field that the XDeg branch of the mediator parses.
    degField.setDocument(new XdegModel());
    // Add the buttons to the button panel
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
    // Add a basic spring to the button panel
    buttonPanel.add(Box.createGlue());
    // Return the buttonPanel object
    return buttonPanel;
  }

  /**
   * Builds the menu bar with File > Close and the Display Mode menu. It replaces the dispMode
   * field's initial menu, so the enabling and disabling done in init acts on this new menu.
   */
  public void createViewModeMenu(){
    JMenuBar mb = new JMenuBar();
    dispMode = new JMenu("Display Mode");
    JMenuItem orig = new JMenuItem("Original Size");
    JMenuItem scaled = new JMenuItem("Scaled");
    // Display modes: 2 = original size, 1 = scaled
    orig.addActionListener(new DisplayModeAdapter(2));
    scaled.addActionListener(new DisplayModeAdapter(1));
    dispMode.add(orig);
    dispMode.add(scaled);
    String menuName = "File";
    JMenu menu = new JMenu(menuName);
    JMenuItem close = new JMenuItem("Close");
    // Ctrl+W triggers Close on key press.
    close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
    close.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // Same behaviour as closing the window: hide it, then offer to save changed comments when
        // notes are enabled.
        setVisible(false);
        // Provide an option meeting with the notes
        if (AppConfig.getAppConfig().getFCNotesEnabled() && textChanged()) {
          int result = JOptionPane.showConfirmDialog(comp,
              "Finding Chart Comments Changed ?", "Do you wish to save comments ?",
              JOptionPane.YES_NO_OPTION);
          if (result == JOptionPane.YES_OPTION) {
            saveFindingChartComment();
          }
        }
      }
    });
    menu.add(close);
    mb.add(menu);
    mb.add(dispMode);
    setJMenuBar(mb);
  }
  /**
   * Shows one chart: it applies the chart's stored mode, then either records the canvas transform
   * as the chart's base or restores the saved one. It then attaches a fresh PanZoom and updates
   * the counter and the title. It reads modes and afs at currentIndex, so init must have filled
   * them and the index must be in range.
   */
  public void displayFindingChartImage(BufferedImage image) {
    // Added in for pan and zoom
    if (zoom != null){
      zoom.setPanZoomOn(false);
    }
    if (comp.getDisplayedImage() != null){
      comp.clearImageCanvas();
    }
    comp.setBufferedImage(image);
    comp.setDisplayMode(modes[currentIndex]);
    // Store the current transform or reapply the stored one
    if (afs[currentIndex] == null) {
      afs[currentIndex] = comp.getTransform();
    }
    else {
      comp.setTransform(afs[currentIndex]);
      comp.applyTransform(afs[currentIndex]);
    }
    zoom = new PanZoom(comp);
    // For example, the second of three charts shows '2 of 3'.
    statusLabel.setText( (currentIndex + 1) + " of " +
                        ob_.getFindingCharts().length);
    makeTitle();
  }

  /**
   * Enables or disables every chart control together, including the comment box; init disables
   * them when the block has no charts.
   */
  private void setBtnEnabled(boolean enabled){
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
    saveBtn.setEnabled(enabled);
    saveCommentsBtn.setEnabled(enabled);
    fcNotes.setEnabled(enabled);
  }
  /**
   * Called when Observation Block Selected
   */
  public void init(Media media, ObservationBlock ob) throws IOException,
      ObjectNotFoundException, ObjectIOException {
    // Loads all charts of ob: it records the media, resets to the first chart, and moves the
    // property-change registration to this block before reading its charts.
    device_ = media;
    // Reset current index to 0 ready for next viewing
    currentIndex = 0;
    setDisplayedObject(ob);
    FindingChart[] fcCharts = ob.getFindingCharts();
    for (int i = 0; i < fcCharts.length; i++) {
      fcCharts[i].setObsRun(ob.getObsRun());
    }
    // Fire garbage collector
    System.gc();
    // With no charts, the canvas, comment box, counter and degree field are cleared, every control
    // is disabled and the title takes its 'no finding charts' form. The method returns before the
    // arrays are rebuilt.
    if (fcCharts.length == 0) {
      if (comp.getDisplayedImage() != null){
        comp.clearImageCanvas();
      }
      fcNotes.setText("");
      setBtnEnabled(false);
      dispMode.setEnabled(false);
      statusLabel.setText("");
      degField.setText("");
      if (zoom != null) zoom.setPanZoomOn(false);
      makeTitle();
      return;
    }
    setBtnEnabled(true);
    dispMode.setEnabled(true);
    // Free the memory
    if (images != null){
      for (int i = 0; i < images.length; i++){
        images[i] = null;
      }
    }
    // The four arrays are sized to the chart count and freshly allocated, so a TransformElement
    // stored earlier keeps the old arrays untouched.
    images = new BufferedImage[fcCharts.length];
    afs = new AffineTransform[fcCharts.length];
    modes = new int[fcCharts.length];
    fcIds = new long[fcCharts.length];
    OHSPersistence persistence = (OHSPersistence)OHSPersistence.
        getObjectManager();
    FindingChart[] fcs = fcCharts;
    // For the database medium, chart data is fetched again by block id. Images, ids and the first
    // comment come from this array, while navigation and titles use the block's own array, both
    // read at the same positions.
    if (device_.equals(Media.DBASE)) {
      fcs = persistence.populateFindingCharts(Media.DBASE, ob.getId());
    }
    // Set the values of modes to the values stored
    if (transforms.containsKey(new Long(ob.getId()))) {
      // Get the transforms, modes and fcids for this OB from the hashmap
      TransformElement elem = (TransformElement) transforms.get(new Long(ob.
          getId()));
      // The stored transforms are matched by chart id into afs, which is sized for the current
      // charts.
      long[] fcIds = elem.getFcIds();
      // Now need to set the modes loop through the selected images
      for (int i = 0; i < fcs.length; i++) {
        // Loop through all stored Ids
        for (int j = 0; j < fcIds.length; j++) {
          // If the id is found then set the mode and tfx
          if (fcIds[j] == fcs[i].getId()) {
            afs[i] = elem.getTransformFromFCId(fcIds[j]);
            modes[i] = elem.getModeFromFCId(fcIds[j]);
          }
        }
      }
    }
    else {
      // There is no stored hash map for this obs run
      for (int i = 0; i < modes.length; i++) {
        // Without saved state, each chart starts in mode 1 (scaled) when AppConfig asks for
        // scaling, and in mode 2 (original size) otherwise.
        if (AppConfig.getAppConfig().isFCScaled()){
          modes[i] = 1;
        } else {
          modes[i] = 2;
        }
      }
    }
    for (int i = 0; i < images.length; i++) {
      new ByteArrayInputStream(fcs[i].getFcData());
      // Toolkit decodes the bytes asynchronously; the MediaTracker wait below blocks until loading
      // ends, so the width and height passed on are real sizes rather than -1.
      Image img = Toolkit.getDefaultToolkit().createImage(fcs[i].getFcData());
      fcIds[i] = fcs[i].getId();
      // Get the image
      MediaTracker mediaTracker = new MediaTracker(this);
      mediaTracker.addImage(img, 0);
      try {
        mediaTracker.waitForID(0);
      }
      catch (InterruptedException ie) {}
      // Converting once here means later redisplays and mode changes reuse the decoded pixels
      // instead of decoding again.
      images[i] = ImageCanvas2D.convertToBufferedImage(img, img.getWidth(null),
          img.getHeight(null), 1);
    }
    // An OutOfMemoryError while displaying the first chart or sizing the window is reported to the
    // user instead of propagating.
    try {
      comp.setDisplayMode(modes[0]);
      displayFindingChartImage(images[0]);
      // Get the comments field
      stdlog_.debug("FC NOTES " + fcs[0].getFcNotes());
      String text = fcs[0].getFcNotes();
      stdlog_.debug("FC NOTES 0"+text);
      fcNotes.setText(text);
      stdlog_.debug("FC NOTES 1"+fcNotes.getText());
      setPrevNextButton();
      // The window takes 9/10 of the screen width and 7/8 of its height, dividing first. On a
      // 1920x1080 screen that is 192*9 = 1728 by 135*7 = 945.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      int maxWidth = (screenSize.width / 10) * 9;
      int maxHeight = (screenSize.height / 8) * 7;
      Dimension d = new Dimension(maxWidth, maxHeight);
      setSize(d);
      setVisible(true);
    }
    catch (OutOfMemoryError e) {
      OutOfMemoryReport.showMessage();
    }
  }

  /**
   * Builds the title from the block's chart at currentIndex and its mode; ob_ must be set. For
   * example, run R, block B and chart C in mode 1 give 'R OB Name=B FindingChart Name=C
   * Mode=Scaled to fit the viewport'.
   */
  public void makeTitle(){
    FindingChart[] fcCharts = ob_.getFindingCharts();
    if (fcCharts.length == 0){
      setTitle("OB Name " + ob_.getName() + " no finding charts attached");
    } else {
      setTitle(ob_.getObsRun().getName() + " OB Name=" + ob_.getName() +
               " FindingChart Name=" + fcCharts[currentIndex].getFcName() +
               " Mode=" + getDisplayModeString(modes[currentIndex]));
    }
  }

  /**
   * Maps mode codes to text for the title; any code other than 0, 1 or 2 gives null, which string
   * concatenation shows as 'null'.
   */
  public String getDisplayModeString(int mode){
    switch (mode){
      case 0:
        return "Fit the viewport";
      case 1:
        return "Scaled to fit the viewport";
       case 2:
        return "Original size";
      default : return null;
    }
  }

  /**
   * Rotates the canvas's current transform about the image centre, so successive rotations and
   * flips accumulate until Reset.
   */
  public void rotate(double ang) {
    // Convert a degrees to radians
    // There are 2PI radians in a circle
    // So for e.g. ang = 35 degrees
    // 2PI radians (circle) = 360 degrees
    // ?     (rad) = 35 degrees => (35*2PI)/360
    // NOTE These are in floats
    float angleInRad = (float)(ang *  0.017453292519943295);
    Dimension dim = comp.getImageSize();
    int wid = dim.width;
    int ht = dim.height;
    AffineTransform atx = comp.getTransform();
    // The pivot uses integer halves of the image size, so a 101x60 image pivots at (50, 30).
    atx.rotate(angleInRad,wid / 2, ht / 2);
    // Apply the transformation to the Displayed Image
    comp.applyTransform(atx);
  }

  /**
   * Sets Previous and Next from currentIndex: both are off for a single chart, only Next is on at
   * the first chart, only Previous at the last, and both in between.
   */
  private void setPrevNextButton(){
    FindingChart[] fcs = ob_.getFindingCharts();
    if (fcs.length == 1){
      nextBtn.setEnabled(false);
      prevBtn.setEnabled(false);
    } else if (currentIndex == 0) {
      prevBtn.setEnabled(false);
      nextBtn.setEnabled(true);
    } else if (currentIndex == (fcs.length - 1)) {
      prevBtn.setEnabled(true);
      nextBtn.setEnabled(false);
    } else {
      prevBtn.setEnabled(true);
      nextBtn.setEnabled(true);
    }
  }

  /**
   * Moves the property-change registration from the previous block to obj, so only the displayed
   * block's changes reach propertyChange; passing null just unregisters.
   */
  public void setDisplayedObject(ObservationBlock obj) {
    // if object set then register
    if (ob_ != null){
      ob_.removePropertyChangeListener(this);
    }
    ob_ = obj;
    if (ob_ != null){
      ob_.addPropertyChangeListener(this);
    }
  }

  /**
   * Selections are ignored while the window is hidden, so nothing is loaded until a selection
   * arrives while it is visible.
   */
  public void objectSelected(ObjectSelectionEvent ev) {
    if (isVisible() == false){
      return;
    }
    // When simple is set, database selections are also ignored outside operations mode.
    if (simple == true && ev.getMedia().equals(Media.DBASE) &&
        Config.getCfg().isInOperationsMode() == false){
      return;
    }
    ObjectManager objMgr = ObjectManager.getObjectManager();
    // If the objectId = -1 it was the publisher flagging no selection
    if (ev.getObjectId() == -1) {
      reinit();
      return;
    }
    try {
      StorableObject bo = objMgr.getBusObj(ev.getMedia(),
          ev.getObjectId(), ev.getObjectClass());
      // Store the transforms in transform element if displayed object <> ob
      if (ob_ != null && ob_.getId() != bo.getId()) {
        TransformElement transformElement = new TransformElement(ob_.getId(),afs,
            modes, fcIds);
        transforms.put(new Long(ob_.getId()), transformElement);
      }
      // Only observation blocks are shown; any other selected object just repaints the current
      // state.
      if (bo instanceof ObservationBlock) {
        setDisplayedObject( (ObservationBlock) bo);
        // The following statement is needed to reset observation block after edits
        FindingChart[] fc = ob_.getFindingCharts();
        // init loads from the selection's media, which also becomes device_ for later reloads
        // triggered by property changes.
        init(ev.getMedia(), ob_);
      }
      else {
        reinit();
      }
    }
    catch (ObjectNotFoundException e) {
      ErrorMessages.announceIOError(comp, e);
    }
    catch (ObjectIOException e) {
      ErrorMessages.announceIOError(comp, e);
    }
    catch (IOException e) {
      ErrorMessages.announceIOError(comp, e);
    }
  }

  /**
   * Only repaints; the displayed block and its charts stay as they are.
   */
  public void reinit() {
    repaint();
  }

  public void propertyChange(PropertyChangeEvent ev) {
    // Property changes are ignored in operations mode. Any other change refreshes the title, and a
    // change to "FindingCharts" reloads the charts from the stored media; init resets the current
    // index and sets the title itself.
    if (Config.getCfg().isInOperationsMode()) {
      return;
    }
    // A null property name counts as any other change and only refreshes the title.
    if ( (ev.getPropertyName() != null) &&
        (ev.getPropertyName().equals("FindingCharts"))) {
      try {
        init(device_, ob_);
      }
      catch (IOException e) {
        ErrorMessages.announceIOError(comp, e);
      }
      // If the OB is not found then warn the user
      catch (ObjectNotFoundException e) {
        ErrorMessages.announceNoObject(comp, e);
      }
      catch (ObjectIOException e) {
        ErrorMessages.announceIOError(comp, e);
      }
    } else {
      makeTitle();
    }
  }

  /**
   * Compares the trimmed comment box with the trimmed saved note of the current chart, a null note
   * counting as empty. For example, a saved null and a box of '  ' give false, 'a ' against 'a'
   * gives false, and 'a' against 'b' gives true. It reads the chart at currentIndex, so a chart
   * must be present.
   */
  private boolean textChanged(){
    String text = fcNotes.getText().trim();
    FindingChart[] fcs = ob_.getFindingCharts();
    String savedText = fcs[currentIndex].getFcNotes();
    stdlog_.debug("Curent Index "+currentIndex);
    stdlog_.debug("Name = "+fcs[currentIndex].getFcName());
    stdlog_.debug("Text 2 = "+savedText);
    stdlog_.debug("Text From GUI = "+text);
    if (savedText == null){
      savedText = "";
    }
    if (text.equals(savedText.trim())){
      return false;
    }
    return true;
  }

  /**
   * Writes the untrimmed box text to the database, keyed by the chart's checksum, then copies it
   * into the in-memory chart so textChanged stops reporting a change. On failure, the in-memory
   * note keeps its old value and the error is shown.
   */
  private void saveFindingChartComment(){
    FindingChart[] fcs = ob_.getFindingCharts();
    long checkSum = fcs[currentIndex].getCheckSum();
    stdlog_.debug("Finding Chart Id" + checkSum);
    try {
      FindingChartsDBIO.updateFindingChartNotes(checkSum,fcNotes.getText());
      fcs[currentIndex].setFcNotes(fcNotes.getText());
    }
    catch (ObjectIOException e) {
      ErrorMessages.announceIOError(comp, e);
      return;
    }
  }

  /**
   * Fits an image to a page by dividing both sides by the larger of the width and height ratios,
   * which keeps the aspect ratio. For example, a 468x633 page and a 936x633 image give ratios 2.0
   * and 1.0, so the result is 468x316, with 316.5 truncated. An image smaller than the page is
   * enlarged until one side touches the page.
   */
  public Dimension getDim(int pageWidth,int pageHeight,int imageWidth,int imageHeight){
    double magX = ((double)imageWidth / pageWidth);
    double magY = ((double)imageHeight / pageHeight);
    int dwidth = 0;
    int dheight = 0;
    double mag = Math.max(magX,magY);
    Double db = new Double (imageWidth / mag);
    dwidth = db.intValue();
    db = new Double (imageHeight / mag);
    dheight = db.intValue();
    return new Dimension(dwidth,dheight);
  }
  // Print Scaled is designed to print out a scaled out then in a aspect ratio
  // equal to the original
  private class PrintScaledAction extends AbstractAction{
    public PrintScaledAction(){
      super("Print Scaled");
    }
    /**
     * Prints the current chart from data freshly fetched from the database rather than from the
     * images array, so flips and rotations made on the canvas are not printed. A fetch failure is
     * reported before the print dialog opens, and cancelling the dialog ends the action.
     */
    public void actionPerformed(ActionEvent event){
      JPEGPanel panel = new JPEGPanel();
      OHSPersistence persistence = (OHSPersistence) OHSPersistence.
          getObjectManager();
      FindingChart[] fcs = null;
      try {
        fcs = persistence.populateFindingCharts(Media.DBASE, ob_.getId());
      }
      catch (ObjectIOException e) {
        ErrorMessages.announceIOError(comp, e);
        return;
      }
      PrinterJob prnJob = PrinterJob.getPrinterJob();
      if (prnJob.printDialog() == false){
        return;
      }
      // ImageIcon loads the bytes synchronously, so its width and height are known here.
      ImageIcon imIcon = new ImageIcon(fcs[currentIndex].getFcData());
      BufferedImage img = ImageUtils.convertToBufferedImage(imIcon.getImage(), imIcon.getIconWidth(),
      imIcon.getIconHeight(),1);
      panel.setBufferedImage(img);
      prnJob.setPrintable(panel);
      try {
        prnJob.print();
      } catch (PrinterException e){
        String[] text = new String[1];
        text[0] = "Printer Error";
        ErrorMessages.announceError(comp,text,e);
      }
    }
  }
  /**
   * Writes each chart of the displayed block into a chosen directory, as the chart name followed
   * by .jpg.
   */
  private class SaveAction extends AbstractAction {
    public SaveAction() {
      super("Save");
    }

    public void actionPerformed(ActionEvent event) {
      // Directories only, because one directory receives all the charts.
      fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fileChooser_.setCurrentDirectory(fileChooser_.getCurrentDirectory());
      // Stops the cancel button returning an erroneous image
      int response = fileChooser_.showDialog(null,"Select Finding Chart Directory ");
      if (response == JFileChooser.ERROR_OPTION || response == 2) {
        return;
      }
      if (response == JFileChooser.APPROVE_OPTION) {
        File f = fileChooser_.getSelectedFile();
        // A directory without write permission gets an error dialog, and nothing is written to it.
        if (f.canWrite() == false){
          JOptionPane.showMessageDialog(null,new Object[]{
            "No write permissions to save Finding Charts to this directory"},"No write permisssions",
          JOptionPane.ERROR_MESSAGE);
        }
        else {
          // Get the FC's attached to this OBLOCK
          if (ob_ != null)
          {
            FindingChart[] fcs = ob_.getFindingCharts();
            for (int i = 0; i < fcs.length; i++)
            {
              File outFile = new File(f.getAbsolutePath()+ File.separator
                                    + fcs[i].getFcName() + ".jpg");
              // A failed write is reported, and the loop goes on with the remaining charts.
              try
              {
                FileIOUtils.writeBinaryFile(fcs[i].getFcData(), outFile);
              } catch (IOException e)
              {
                ErrorMessages.announceIOError(comp, e);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Action for saving the comments of the displayed finding chart
   */
  private class SaveComments extends AbstractAction {
    public SaveComments() {
      super("Save");
    }

    /**
     * The button is disabled during the save and enabled again afterwards, even after a failure,
     * because saveFindingChartComment catches its own ObjectIOException.
     */
    public void actionPerformed(ActionEvent event) {
      saveCommentsBtn.setEnabled(false);
      saveFindingChartComment();
      saveCommentsBtn.setEnabled(true);
    }
  }

  /**
   * Snapshot of one block's per-chart view state: transforms, display modes and chart ids in three
   * parallel arrays matched by position. The constructor keeps the arrays it is given, and init
   * then stops using them by allocating new ones.
   */
  private class TransformElement{
    private long obId;
    private long[] fcIds = new long[0] ;
    private AffineTransform[] atfx = new AffineTransform[0];
    private int[] displayMode;

    public TransformElement(long obId, AffineTransform[] atfx,
                            int[]  displayMode,long[]  fcIds ) {
      this.fcIds = fcIds;
      this.atfx = atfx;
      this.displayMode = displayMode;
      this.obId = obId;
    }
    public AffineTransform[] getAtfx(){
      return atfx;
    }
    public int[] getDisplayMode(){
      return displayMode;
    }
    public long[] getFcIds(){
      return fcIds;
    }
    public long getObId(){
      return obId;
    }

    public void setAtfx(AffineTransform[] atfx){
      this.atfx = atfx;
    }
    public void setDisplayMode(int[] displayMode){
      this.displayMode = displayMode;
    }
    public void setFcIds(long[] fcIds){
      this.fcIds = fcIds;
    }
    public void setObId(int obId){
      this.obId = obId;
    }
    /**
     * Linear search by chart id, returning the transform at the first matching position, or null
     * when the id is absent.
     */
    public AffineTransform getTransformFromFCId(long fcId) {
     for (int i = 0; i < fcIds.length; i++) {
       if (fcId == fcIds[i]) {
         return atfx[i];
       }
     }
     return null;
   }

   /**
    * The same search for the display mode, returning -1 when the id is absent.
    */
   public int getModeFromFCId(long fcId) {
    for (int i = 0; i < fcIds.length; i++) {
      if (fcId == fcIds[i]) {
        return displayMode[i];
      }
    }
    return -1;
   }
  }
  /**
   * Menu handler that switches the current chart's mode. Clearing its stored transform means the
   * transform kept for the old mode is not reapplied, and displayFindingChartImage records a new
   * base instead.
   */
  private class DisplayModeAdapter implements ActionListener {
    int dispmode;
    public DisplayModeAdapter(int mode){
      dispmode = mode;
    }

    public void actionPerformed(ActionEvent e) {
      afs[currentIndex] = null;
      modes[currentIndex] = dispmode;
      displayFindingChartImage(images[currentIndex]);
      makeTitle();
    }
  }

  /*****************************************************************
   * ImageCanvas mediator to process button events
   *****************************************************************/
  private class Mediator {
    /**
     * Dispatches on the action command, which is the action name or the button text, such as
     * '+90', 'Flip Vertical', 'XDeg', 'Reset', 'Next' or 'Cancel'; a command with no branch here
     * does nothing.
     */
    public void forwardActionEvent(ActionEvent ev) {
      if (ev.getActionCommand().equals("Cancel"))
        processCancelEvent();
      if (ev.getActionCommand().equals("+90"))
        processRotateEvent(90);
      if (ev.getActionCommand().equals("+180"))
        processRotateEvent(180);
      if (ev.getActionCommand().equals("+270"))
        processRotateEvent(270);
      if (ev.getActionCommand().equals("-90"))
        processRotateEvent(-90);
      if (ev.getActionCommand().equals("-180"))
        processRotateEvent(-180);
      if (ev.getActionCommand().equals("-270"))
        processRotateEvent(-270);
      if (ev.getActionCommand().equals("Flip Vertical"))
        processFlipVerticalEvent();
      if (ev.getActionCommand().equals("Flip Horizontal"))
        processFlipHorizontalEvent();
      // XDeg reads the degree field. Empty text is ignored, text that does not parse leaves
      // degrees at 0 and so gets the range message, and only non-zero values from -360 to 360
      // inclusive rotate. For example, '45' rotates 45 degrees, while '400' or 'abc' shows the
      // message.
      if (ev.getActionCommand().equals("XDeg")){
        String text = degField.getText();
        if (text == null || text.length() == 0 ){
         return;
        }
        int degrees = 0;
        try {
          degrees = new Integer(degField.getText()).intValue();
        } catch (NumberFormatException e) {
        }
        if (degrees == 0 || degrees > 360 || degrees < -360){
           JOptionPane.showMessageDialog(comp,new Object[]{
                "Value must be between -360 and 360"},"Value out of range",
                JOptionPane.ERROR_MESSAGE);
                return;
        }
        processRotateEvent(degrees);
      }
      if (ev.getActionCommand().equals("Reset"))
        processResetEvent();
      if  (ev.getActionCommand().equals("Next")) {
       processNextEvent();
     }
     if  (ev.getActionCommand().equals("Previous")) {
       processPreviousEvent();
     }
    }
    /**
     * The user is offered a save for the comment of the chart being left, since the box is then
     * overwritten with the next chart's note.
     */
    private void processNextEvent() {
      FindingChart[] fcs = ob_.getFindingCharts();
      // Check for changes in comments box
      // Provide an option meeting with the notes
      if (textChanged() && AppConfig.getAppConfig().getFCNotesEnabled()) {
        int result = JOptionPane.showConfirmDialog(comp,
            "Finding Chart Comments Changed ?", "Do you wish to save comments ?",
            JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          saveFindingChartComment();
        }
      }
      // If we are not at the end of array set the image
      if (currentIndex < fcs.length) {
        currentIndex++;
        displayFindingChartImage(images[currentIndex]);
        // The loaded note is trimmed, matching the trimmed comparison in textChanged.
        if (fcs[currentIndex].getFcNotes() != null){
          fcNotes.setText(fcs[currentIndex].getFcNotes().trim());
        }
        else {
          fcNotes.setText("");
        }
        setPrevNextButton();
      }
    }
    private void processPreviousEvent() {
      FindingChart[] fcs = ob_.getFindingCharts();
      // Check for changes in comments box
      // Provide an option meeting with the notes
      if (AppConfig.getAppConfig().getFCNotesEnabled() && textChanged()) {
        int result = JOptionPane.showConfirmDialog(comp,
            "Finding Chart Comments Changed ?", "Do you wish to save comments ?",
            JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          saveFindingChartComment();
        }
      }
      // If we are not at the start of array set the image
      if (currentIndex > 0) {
        currentIndex--;
        displayFindingChartImage(images[currentIndex]);
        if (fcs[currentIndex].getFcNotes() != null){
          fcNotes.setText(fcs[currentIndex].getFcNotes().trim());
        }
        else {
          fcNotes.setText("");
        }
        setPrevNextButton();
      }
    }

  /**
   * Create a transform to flip the image displayed on the canvas either
   * horizontally, vertically or diagonally
   *
   * @return the transform to flip an image
   * @param mode -
   *        1 (horizontal), 2 (vertical) or 4 (both)
   * @param imageWid -
   *        the width of the image in pixels
   * @param imageHt -
   *        the height of the image in pixels
   */
  public AffineTransform createFlipTransform(int mode, int imageWid,
                                             int imageHt){
    AffineTransform at = new AffineTransform();
    // Any mode other than 1, 2 or 4 leaves the identity transform.
    switch (mode){
      case 1:
        at = new AffineTransform(new double[]{-1,0,0,1});
        // Scaling x by -1 and then translating by -width maps a point x to width - x. With a width
        // of 100, x = 10 goes to 90, so the mirrored image stays in the same area.
        at.translate(-imageWid,0);
        break;
      case 2:
        at = new AffineTransform(new double[]{1,0,0,-1});
        at.translate(0,-imageHt);
        break;
      case 4:
        at = new AffineTransform(new double[]{-1,0,0,-1});
        // With both axes mirrored, (x, y) maps to (width - x, height - y), which is a half turn
        // about the image centre.
        at.translate(-imageWid,-imageHt);
        break;
    }
    return at;
  }

  /**
   * Flip the image around the vertical and/or horizontal axis
   *
   * @param mode -
   *        the nature of the flip, 1 (horizontal), 2 (vertical) or 4 (both)
   */
  public void flip(int mode){
    Dimension dim = comp.getImageSize();
    int wid = dim.width;
    int ht = dim.height;
    AffineTransform flipTx = createFlipTransform(mode, wid, ht);
    AffineTransform atx = comp.getTransform();
    // Concatenating applies the flip in image coordinates before the existing transform, so it
    // combines with earlier rotations and flips instead of replacing them.
    atx.concatenate(flipTx);
    comp.applyTransform(atx);
  }

    private void processFlipVerticalEvent(){
      flip(2);
    }

    private void processRotateEvent(int degrees) {
      rotate(degrees);
    }
    private void processFlipHorizontalEvent(){
      flip(1);
    }
    /**
     * Resets the canvas and clears the stored transform, so the next display of this chart records
     * a fresh base instead of restoring the pre-reset one.
     */
    private void processResetEvent(){
      comp.reset();
      afs[currentIndex] = null;
    }

    /**
     * Cancel only hides the window; unlike Close or closing the window, it does not offer to save
     * changed comments.
     */
    private void processCancelEvent(){
     setVisible(false);
    }
  }

  private class PrintActionListener extends AbstractAction {
    public PrintActionListener(){
      super("Print");
    }

    public void actionPerformed(ActionEvent e) {
      comp.printContents();
    }
  }
  private class ZoomAction extends AbstractAction {
    private Mediator mediator;

    public ZoomAction(Mediator mediator) {
      super("Zoom");
      this.mediator = mediator;
    }
    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }
  /**
   * Each of these actions only forwards to the mediator. The string passed to super is both the
   * button label and the command that forwardActionEvent matches, so renaming one means changing
   * both.
   */
  private class RotateXDegrees extends AbstractAction {
    private Mediator mediator;

    public RotateXDegrees(Mediator mediator) {
      super("XDeg");
      this.mediator = mediator;
    }
    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class RotateMinus270ActionListener extends AbstractAction {
    private Mediator mediator;
    public RotateMinus270ActionListener(Mediator mediator) {
      super("-270");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class RotateMinus180ActionListener extends AbstractAction {
    private Mediator mediator;
    public RotateMinus180ActionListener(Mediator mediator) {
      super("-180");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class RotateMinus90ActionListener extends AbstractAction {
    private Mediator mediator;
    public RotateMinus90ActionListener(Mediator mediator) {
      super("-90");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }
  private class Rotate270ActionListener extends AbstractAction {
    private Mediator mediator;
    public Rotate270ActionListener(Mediator mediator) {
      super("+270");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class Rotate180ActionListener extends AbstractAction {
    private Mediator mediator;
    public Rotate180ActionListener(Mediator mediator) {
      super("+180");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class Rotate90ActionListener extends AbstractAction {
    private Mediator mediator;
    public Rotate90ActionListener(Mediator mediator) {
      super("+90");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }
  private class ResetActionListener extends AbstractAction {
    private Mediator mediator;
    public ResetActionListener(Mediator mediator) {
      super("Reset");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class FlipVActionListener extends AbstractAction {
    private Mediator mediator;

    public FlipVActionListener(Mediator mediator) {
      super("Flip Vertical");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }
  private class FlipHActionListener extends AbstractAction {
    private Mediator mediator;

    public FlipHActionListener(Mediator mediator) {
      super("Flip Horizontal");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class CancelActionListener extends AbstractAction {
    private Mediator mediator;

    public CancelActionListener(Mediator mediator) {
      super("Cancel");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }
  private class ClearLensActionListener extends AbstractAction {
    private Mediator mediator;

    public ClearLensActionListener(Mediator mediator) {
      super("Clear Lens");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class LensActionListener extends AbstractAction {
    private Mediator mediator;

    public LensActionListener(Mediator mediator) {
      super("Lens");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

   /**
    * Added with addActionListener rather than setAction, so the event's command comes from the
    * button text 'Previous', which is the same string.
    */
   private class PrevActionListener extends AbstractAction {
    private Mediator mediator;

    public PrevActionListener(Mediator mediator) {
      super("Previous");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  private class NextActionListener extends AbstractAction {
    private Mediator mediator;

    public NextActionListener(Mediator mediator) {
      super("Next");
      this.mediator = mediator;
    }

    public void actionPerformed(ActionEvent e) {
      mediator.forwardActionEvent(e);
    }
  }

  /**
   * Printable that draws the observation run name on the first line and the chart below it, fitted
   * to the page's imageable area.
   */
  private class JPEGPanel extends JPanel implements Printable{
    private BufferedImage bufferedImage;

    public int print(Graphics pg,PageFormat pageFormat,int pageIndex)
      {
        // Only page 0 exists; the print system keeps asking for pages until it gets NO_SUCH_PAGE.
        if(pageIndex >= 1) return Printable.NO_SUCH_PAGE;
        pg.translate((int)pageFormat.getImageableX(),
        (int)pageFormat.getImageableY());
        int wPage = (int)pageFormat.getImageableWidth();
        // The usable height leaves room for the title line, that is, its font ascent plus a
        // 5-point gap. For example, an imageable height of 648 with an ascent of 10 gives 633.
        int hPage= (int)pageFormat.getImageableHeight() - (pg.getFontMetrics().getAscent()+5);
        if (bufferedImage == null){
          return Printable.NO_SUCH_PAGE;
        }
        int w = bufferedImage.getWidth();
        int h = bufferedImage.getHeight();
        Dimension d = null;
        // An image that fits the area below the title is printed at its own size. Otherwise it is
        // shrunk with getDim, keeping the aspect ratio.
        if  ( h<hPage && w<wPage) {
          d = new Dimension(w,h);
        }
        else
        {
          d = getDim(wPage,hPage,w,h);
        }
        JLabel label = new JLabel(ob_.getObsRun().getName());
        FontMetrics fm=pg.getFontMetrics();
        int y = fm.getAscent();
        pg.drawString(label.getText(),0,y);
        // The image starts 5 points below the title baseline and is drawn at the size chosen
        // above.
        pg.drawImage(bufferedImage, 0, y+5, (int)d.getWidth(), (int)d.getHeight(),this);
        System.gc();
        return Printable.PAGE_EXISTS;
      }
    public BufferedImage getBufferedImage() {
      return bufferedImage;
    }

    public void setBufferedImage(BufferedImage bufferedImage) {
      this.bufferedImage = bufferedImage;
    }

  }

  /**
   * Part of ObjectSelector: returns the displayed block, or null before any block has been set.
   */
  public BusinessObject getDisplayedObject(){
    return ob_;
  }
}
