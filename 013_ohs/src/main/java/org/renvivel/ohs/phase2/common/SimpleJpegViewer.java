/*
 * Shows the finding-chart JPEG images of one observation block, one at a time, in a single shared
 * window with Previous/Next buttons and an "n of m" status. init binds the block and resets
 * currentIndex to zero, then shows the first chart. displayCurrentFindingChart loads the chart's
 * file from the run's root folder, waits for it to finish loading, and scales it to fit the
 * screen-derived bounds. Selection events, and changes to the block's "FindingCharts" property,
 * rebuild the view through init. currentIndex and ob_ are shared by the navigation listeners, the
 * title and the status, so ob_ must be set before any of them run.
 */
package org.renvivel.ohs.phase2.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;

public class SimpleJpegViewer
    extends javax.swing.JFrame
    implements ObjectSelectionListener, PropertyChangeListener {
  private JLabel statusStr = new JLabel();
  /**
   * Created lazily by getInstance; the private constructor means every caller shares this one
   * window, its displayed block and its index.
   */
  private static SimpleJpegViewer jpegViewer = null;
  private int currentRow;
  private JButton cancelBtn = new JButton("Cancel");
  private JButton nextBtn = new JButton("Next");
  private JButton prevBtn = new JButton("Previous");
  private JLabel statusLabel = new JLabel();

  private org.renvivel.ohs.persistence.Media device_ = null;
  private ObservationBlock ob_;
  /**
   * Serves only as the image holder: its icon is replaced for each chart and set to null by clear.
   */
  private JButton comp = new JButton();
  /**
   * maxWidth and maxHeight are fixed once in the constructor from the screen size and bound every
   * scaled image.
   */
  private int maxWidth;
  private int maxHeight;

  /**
   * Zero-based position in ob_.getFindingCharts(); the status shows it plus one and the title
   * reads the chart at this position.
   */
  private int currentIndex;

  private static final String PROPERTY_AVAILABLE = "FindingCharts";

  public static SimpleJpegViewer getInstance() {
    if (jpegViewer == null) {
      jpegViewer = new SimpleJpegViewer();
    }
    return jpegViewer;
  }

  private SimpleJpegViewer() throws java.awt.HeadlessException {
    this.getContentPane().setLayout(new BorderLayout());

    java.awt.Toolkit t = java.awt.Toolkit.getDefaultToolkit();

    Dimension screenSize = t.getScreenSize();

    maxWidth = screenSize.width / 2;
    // Dividing before multiplying truncates; a 1920x1080 screen gives maxWidth 960 and maxHeight
    // 270*3 = 810.
    maxHeight = (screenSize.height / 4) * 3;

    JToolBar toolbar1 = new JToolBar();

    JPanel buttonPanel = new JPanel(true);

    // Added without a constraint, so BorderLayout places the image button in the centre.
    getContentPane().add(comp);

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

    buttonPanel.add(cancelBtn);

    cancelBtn.addActionListener(new CancelActionListener());

    nextBtn.addActionListener(new NextActionListener());

    prevBtn.addActionListener(new PrevActionListener());

    buttonPanel.add(nextBtn);
    buttonPanel.add(prevBtn);
    buttonPanel.add(Box.createGlue());
    buttonPanel.add(statusLabel);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // Closing only hides the frame, so the singleton stays reusable and init can show it again.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent ev) {
        setVisible(false);
      }
    });

    JMenuBar mb = new JMenuBar();
    String mnemonics = "File";
    JMenu menu = new JMenu(mnemonics);
    JMenuItem close = new JMenuItem("Close");
    close.setAccelerator(KeyStroke.getKeyStroke(
        java.awt.event.KeyEvent.VK_W, java.awt.event.InputEvent.CTRL_MASK, false));

    close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    menu.add(close);
    mb.add(menu);

    setJMenuBar(mb);

  }

  /**
   * Divides both sides by the larger of the two ratios, so the result fits inside maxWidth x
   * maxHeight with the aspect ratio kept; images smaller than the bounds get a ratio below 1 and
   * are enlarged. Example with bounds 960x810: 1920x1200 gives magX 2.0, magY about 1.48, mag 2.0,
   * result 960x600.
   */
  public Dimension getScaleX(int imageWidth, int imageHeight) {

    double magX = (double) imageWidth / (double) maxWidth;
    double magY = (double) imageHeight / (double) maxHeight;

    double mag = Math.max(magX, magY);

    int width = (int) (imageWidth / mag);
    int height = (int) (imageHeight / mag);

    Dimension d = new Dimension(width, height);

    return d;
  }

  public void init(ObservationBlock ob) throws
      IOException, org.renvivel.ohs.persistence.ObjectNotFoundException,
                     org.renvivel.ohs.core.utilities.ObjectIOException {

    // Must run first, because makeTitle, clear and displayCurrentFindingChart all read ob_; it
    // also moves the property listener to the new block.
    setDisplayedObject(ob);
    currentIndex = 0;

    FindingChart[] fcCharts = ob.getFindingCharts();

    // With no charts the title is just the block name and the image, buttons and status are
    // cleared; the window's visibility is left unchanged.
    if (fcCharts.length == 0) {
      makeTitle();
      clear();
      return;
    }
    else {
      for (int i = 0; i < fcCharts.length; i++) {
        fcCharts[i].setObsRun(ob.getObsRun());
      }
    }

    OHSPersistence persistence =
        (OHSPersistence) org.renvivel.ohs.persistence.OHSPersistence.getObjectManager();

    // Only the first chart is loaded here; the others load on demand when Previous or Next is
    // pressed.
    displayCurrentFindingChart(fcCharts[0]);

    setPrevNextButton();

    makeTitle();

    setVisible(true);
    // pack runs after the icon is set, so the frame is sized to the scaled image.
    pack();
  }

  public void clear() {
    comp.setIcon(null);
    prevBtn.setEnabled(false);
    nextBtn.setEnabled(false);
    statusLabel.setText("");
  }

  public void displayCurrentFindingChart(FindingChart fcChart) throws IllegalArgumentException,
      org.renvivel.ohs.persistence.ObjectNotFoundException {
    OHSPersistence persistence =
        (OHSPersistence) org.renvivel.ohs.persistence.OHSPersistence.getObjectManager();
    // The image path is the block's run root folder, then the chart's checksum, then ".jpg".
    String folderPath = persistence.getRootFolderPath(ob_.getObsRun());

    Image img = java.awt.Toolkit.getDefaultToolkit().getImage(
        new StringBuffer().append(folderPath).append(File.separator).
        append(fcChart.getCheckSum()).append(".").
        append("jpg").
        toString());

    MediaTracker mediaTracker = new MediaTracker(this);
    mediaTracker.addImage(img, 0);

    try {
      // Blocks until the image has finished loading, so the getWidth and getHeight calls below see
      // real dimensions rather than placeholders; if interrupted, it continues with whatever has
      // loaded.
      mediaTracker.waitForID(0);
    }
    catch (InterruptedException ie) {}

    java.awt.Dimension bufDim = getScaleX(img.getWidth(null),
                                          img.getHeight(null));
    img = img.getScaledInstance(bufDim.width, bufDim.height,
                                java.awt.Image.SCALE_DEFAULT);

    ImageIcon imgIcon = new ImageIcon(img);

    comp.setIcon(imgIcon);
    makeTitle();

    setStatusString();
  }

  /**
   * In the non-empty case this reads fcs[currentIndex], so currentIndex must already point at a
   * valid chart.
   */
  public void makeTitle() {
    FindingChart[] fcs = ob_.getFindingCharts();

    if (fcs.length == 0) {
      setTitle(ob_.getName());
    }
    else {
      setTitle(new StringBuffer().append(ob_.getName()).append(
          " Finding Chart ").append(fcs[currentIndex].getFcName()).toString());
    }
  }

  public void setStatusString() {
    int length = ob_.getFindingCharts().length;

    // For example, currentIndex 2 with five charts shows "3 of 5".
    statusLabel.setText(new StringBuffer().append(currentIndex + 1).append(
        " of ").append(length).toString());
  }

  private class CancelActionListener
      extends javax.swing.AbstractAction {
    public CancelActionListener() {
      super("Cancel");
    }

    public void actionPerformed(ActionEvent e) {
      setVisible(false);
    }
  }

  private class PrevActionListener
      extends javax.swing.AbstractAction {
    public PrevActionListener() {
      super("Previous");
    }

    public void actionPerformed(ActionEvent e) {
      FindingChart[] fcs = ob_.getFindingCharts();

      // Stops at the first chart; the Previous button is also disabled there by setPrevNextButton.
      if (currentIndex > 0) {
        currentIndex--;

        try {
          displayCurrentFindingChart(fcs[currentIndex]);
        }
        catch (org.renvivel.ohs.persistence.ObjectNotFoundException e1) {
          org.renvivel.ohs.core.gui.widgets.ErrorMessages.announceNoObject(comp, e1);
        }
        setPrevNextButton();
      }
    }
  }

  private class NextActionListener
      extends javax.swing.AbstractAction {
    public NextActionListener() {
      super("Next");
    }

    public void actionPerformed(ActionEvent e) {
      FindingChart[] fcs = ob_.getFindingCharts();

      if (currentIndex < fcs.length) {
        // Advances one chart and reloads the image, title and status; a missing object is reported
        // against the image button, and the buttons are recomputed either way.
        currentIndex++;

        try {
          displayCurrentFindingChart(fcs[currentIndex]);
        }
        catch (org.renvivel.ohs.persistence.ObjectNotFoundException e1) {
          org.renvivel.ohs.core.gui.widgets.ErrorMessages.announceNoObject(comp, e1);
        }
        setPrevNextButton();
      }
    }
  }

  private void setPrevNextButton() {
    FindingChart[] fcs = ob_.getFindingCharts();

    // The checks run in order: a single chart disables both buttons, the first chart enables only
    // Next, the last enables only Previous, and any middle chart enables both.
    if (fcs.length == 1) {
      nextBtn.setEnabled(false);
      prevBtn.setEnabled(false);
    }
    else if (currentIndex == 0) {
      prevBtn.setEnabled(false);
      nextBtn.setEnabled(true);
    }
    else if (currentIndex == (fcs.length - 1)) {
      prevBtn.setEnabled(true);
      nextBtn.setEnabled(false);
    }
    else {
      prevBtn.setEnabled(true);
      nextBtn.setEnabled(true);
    }
  }

  /**
   * setDisplayedObject
   *
   * @param obj the observation block to display
   */
  public void setDisplayedObject(ObservationBlock obj) {
    // Unregisters from the previous block, so only the displayed block's property changes reach
    // propertyChange; null is accepted and leaves no registration.
    if (ob_ != null)
      ob_.removePropertyChangeListener(this);

    ob_ = obj;
    if (ob_ != null)
      ob_.addPropertyChangeListener(this);
  }

  //******* ObjectSelectionListener methods

  /**
   * objectSelected
   *
   * @param ev ObjectSelectionEvent
   */
  public void objectSelected(ObjectSelectionEvent ev) {

    // Selections are ignored while the viewer is hidden, and also when they come from the DBASE
    // media.
    if (!isVisible())
      return;

    if ( (ev.getMedia().equals(Media.DBASE))) {
      return;
    }

    ObjectManager objMgr = ObjectManager.getObjectManager();

    // an object id of -1 means the selection changed without a specific object
    if (ev.getObjectId() == -1) {
      reinit();
      return;
    }

    try {
      StorableObject bo = objMgr.getBusObj(ev.getMedia(),
                                           ev.getObjectId(),
                                           ev.getObjectClass());

      // Any other object class only retitles the window to "No OB Selected"; the current image and
      // buttons stay as they were.
      if ( (bo instanceof ObservationBlock)) {
        setDisplayedObject( (ObservationBlock) bo);
        init(ob_);
      }
      else
        reinit();
    }
    catch (org.renvivel.ohs.persistence.ObjectNotFoundException e) {
      org.renvivel.ohs.core.gui.widgets.ErrorMessages.announceIOError(null, e);
    }
    catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
      org.renvivel.ohs.core.gui.widgets.ErrorMessages.announceIOError(null, e);
    }
    catch (IOException e) {
      org.renvivel.ohs.core.gui.widgets.ErrorMessages.announceIOError(null, e);
    }

  }

  public void reinit() {
    setTitle("No OB Selected ");
    repaint();
  }

  public void propertyChange(PropertyChangeEvent ev) {
    // Only the "FindingCharts" property rebuilds the view, which resets it to the first chart;
    // this runs even when hidden, and init then makes the window visible if charts exist.
    if ( (ev.getPropertyName() != null) &&
        (ev.getPropertyName().equals(PROPERTY_AVAILABLE))) {
      try {
        init(ob_);
      }
      catch (IOException e) {
        org.renvivel.ohs.core.gui.widgets.ErrorMessages.announceIOError(null, e);
      }
      catch (org.renvivel.ohs.persistence.ObjectNotFoundException e) {
        org.renvivel.ohs.core.gui.widgets.ErrorMessages.announceNoObject( (null), e);
      }
      catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
        org.renvivel.ohs.core.gui.widgets.ErrorMessages.announceIOError(null, e);
      }
    }
  }

}
