/*
 * Shows the JPEG finding charts of one observation block in a single reusable window, one image at
 * a time, with Previous and Next buttons and an "n of m" status. init registers the block, resets
 * to its first chart and displays it. displayCurrentFindingChart loads the image file from the
 * run's root folder, scales it to fit half the screen width and three quarters of its height, then
 * updates the title and status. Selection events and the block's FindingCharts property changes
 * both lead back to init. The block, currentIndex and the button states are shared by all
 * handlers, so every index move is followed by setPrevNextButton.
 */
package org.renvivel.ohs.phase2.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;

/**
 * Window showing the JPEG finding charts of the selected observation block,
 * one at a time. It listens to the displayed OB for changes of its finding charts.
 */
public class SimpleJpegViewer extends JFrame implements
        ObjectSelectionListener, PropertyChangeListener {
    private JLabel statusStr = new JLabel();
    /**
     * The single instance, created lazily by getInstance.
     */
    private static SimpleJpegViewer jpegViewer;

    private int currentRow;

    //buttons
    private JButton cancelBtn = new JButton("Cancel");
    private JButton nextBtn = new JButton("Next");
    private JButton prevBtn = new JButton("Previous");
    private JLabel statusLabel = new JLabel();

    private Media device_ = null;

    /**
     * The block whose charts are shown. This viewer is registered as its property listener, and
     * that registration is only changed through setDisplayedObject.
     */
    private ObservationBlock ob_;
    /**
     * A plain button used as the image area; each scaled chart is set as its icon.
     */
    private JButton comp = new JButton();

    /**
     * Bounds of the display box, computed once from the screen size in the constructor; getScaleX
     * fits every image into this box.
     */
    private int maxWidth;

    private int maxHeight;

    /**
     * Return the instance of SimpleJpegViewer
     */
    public static SimpleJpegViewer getInstance() {
        // Built on the first call and returned on every later one, so all callers share one
        // window.
        if (jpegViewer == null)
            jpegViewer = new SimpleJpegViewer();
        return jpegViewer;
    }

    /**
     * Constructor. Builds the image area, the button bar and the menu.
     */
    private SimpleJpegViewer() throws HeadlessException {
        getContentPane().setLayout(new BorderLayout());

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        maxWidth = (screenSize.width / 2);
        // The division happens before the multiplication, so in integer arithmetic a height of
        // 1080 gives 810, but 1050 gives 262*3 = 786.
        maxHeight = (screenSize.height / 4) * 3;

        JToolBar tb = new JToolBar();

        JPanel south = new JPanel(true);
        // Added without a constraint, which in BorderLayout means the center region, so the image
        // fills the space above the button row.
        getContentPane().add(comp);

        south.setLayout(new BoxLayout(south, BoxLayout.X_AXIS));
        south.add(cancelBtn);
        cancelBtn.addActionListener(new CancelActionListener());
        nextBtn.addActionListener(new NextActionListener());
        prevBtn.addActionListener(new PrevActionListener());
        south.add(nextBtn);
        south.add(prevBtn);
        south.add(Box.createGlue());
        south.add(statusLabel);

        getContentPane().add(south, BorderLayout.SOUTH);

        // Hide the window when it is closed
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                // Closing only hides the frame, so the single instance stays alive and can be
                // shown again.
                setVisible(false);
            }
        });

        // create menu
        JMenuBar mb = new JMenuBar();
        String menuName = "File";
        JMenu menu = new JMenu(menuName);

        JMenuItem close = new JMenuItem("Close");
        // Ctrl+W hides the window, the same as the close box.
        close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                ActionEvent.CTRL_MASK, false));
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
     * Returns the Dimension of a rectagle of x pixels by y pixels that will fit within the screen.
     */
    public Dimension getScaleX(int imageWidth, int imageHeight) {

        // Divides both sides by the larger of the two ratios, so the whole image fits and keeps
        // its aspect ratio; smaller images are enlarged. With a 960x810 box, a 1920x1080 image
        // gives magX 2, magY 1.33 and mag 2, so 960x540. A 480x270 image gives mag 0.5 and the
        // same 960x540.
        double magX = (double) imageWidth / maxWidth;
        double magY = (double) imageHeight / maxHeight;

        double mag = Math.max(magX, magY);

        int width = (int) (imageWidth / mag);
        int height = (int) (imageHeight / mag);
        Dimension d = new Dimension(width, height);
        return d;
    }

    public void init(ObservationBlock ob) throws IOException,
            ObjectNotFoundException, ObjectIOException {
        // The new block is registered first so that ob_ is valid for makeTitle, clear and
        // displayCurrentFindingChart below.
        setDisplayedObject(ob);
        currentIndex = 0;
        FindingChart[] fcCharts = ob.getFindingCharts();
        // With no charts the window is retitled and emptied but neither shown nor packed.
        // setPrevNextButton is skipped because its cases assume at least one chart.
        if (fcCharts.length == 0) {
            makeTitle();
            clear();
            return;
        }
        for (int i = 0; i < fcCharts.length; i++)
            fcCharts[i].setObsRun(ob.getObsRun());
        OHSPersistence persistence = (OHSPersistence) OHSPersistence
                .getObjectManager();
        // Shows the chart at index 0 to match the reset currentIndex. pack runs last, so the frame
        // is resized around the newly set icon.
        displayCurrentFindingChart(fcCharts[0]);
        setPrevNextButton();
        makeTitle();
        setVisible(true);
        pack();
    }

    public void clear() {
        // Removes the image and disables both buttons; the title is left for the caller to set.
        comp.setIcon(null);
        prevBtn.setEnabled(false);
        nextBtn.setEnabled(false);
        statusLabel.setText("");

    }

    /**
     * @throws ObjectNotFoundException
     * @throws IllegalArgumentException
     */
    public void displayCurrentFindingChart(FindingChart fcChart)
            throws IllegalArgumentException, ObjectNotFoundException {
        OHSPersistence persistence = (OHSPersistence) OHSPersistence
                .getObjectManager();
        // The image is read from the root folder of the block's observing run as <checksum>.jpg,
        // so the chart's checksum, not its display name, selects the file.
        String folderPath = persistence.getRootFolderPath(ob_.getObsRun());

        Image img = Toolkit.getDefaultToolkit().getImage(
                folderPath + File.separator + fcChart.getCheckSum() + "."
                        + "jpg");

        // Toolkit loads images asynchronously. Waiting on the tracker makes the width and height
        // known before scaling; until then they can be -1.
        MediaTracker mediaTracker = new MediaTracker(this);
        mediaTracker.addImage(img, 0);
        // If the wait is interrupted it simply stops, and scaling uses whatever has loaded so far.
        try {
            mediaTracker.waitForID(0);
        } catch (InterruptedException ie) {
            // continue with whatever has been loaded
        }
        Dimension bufDim = getScaleX(img.getWidth(null), img.getHeight(null));
        img = img.getScaledInstance(bufDim.width, bufDim.height,
                Image.SCALE_DEFAULT);
        ImageIcon imgIcon = new ImageIcon(img);

        comp.setIcon(imgIcon);
        // Both title and status read currentIndex, so callers move the index before calling this
        // method.
        makeTitle();
        setStatusString();

    }

    public void makeTitle() {
        // The title is the block name, plus the current chart's name when there are charts, for
        // example "OB1 Finding Chart fc2".
        FindingChart[] fcs = ob_.getFindingCharts();
        if (fcs.length == 0) {
            setTitle(ob_.getName());
        } else {
            setTitle(ob_.getName() + " Finding Chart "
                    + fcs[currentIndex].getFcName());
        }
    }

    public void setStatusString() {
        int length = ob_.getFindingCharts().length;
        // currentIndex is zero-based, so the second of three charts reads "2 of 3".
        statusLabel.setText((currentIndex + 1) + " of " + length);
    }

    private class CancelActionListener extends AbstractAction {
        public CancelActionListener() {
            super("Cancel");
        }

        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    }

    /**
     * Zero-based position in ob_.getFindingCharts() of the chart on screen; init resets it to 0,
     * and the Previous and Next handlers move it.
     */
    private int currentIndex;

    private class PrevActionListener extends AbstractAction {
        public PrevActionListener() {
            super("Previous");
        }

        public void actionPerformed(ActionEvent e) {
            FindingChart[] fcs = ob_.getFindingCharts();
            // Does nothing at the first chart. Otherwise it steps back, shows that chart and
            // refreshes the buttons; if the chart is missing the error is announced, but the index
            // has still moved.
            if (currentIndex > 0) {
                --currentIndex;
                try {
                    // display current index
                    (SimpleJpegViewer.this)
                            .displayCurrentFindingChart(fcs[currentIndex]);
                } catch (ObjectNotFoundException e1) {
                    ErrorMessages.announceNoObject(comp, e1);
                }
                // enable and disable the fwd/prev btn
                setPrevNextButton();
            }
        }
    }

    private class NextActionListener extends AbstractAction {
        public NextActionListener() {
            super("Next");
        }

        public void actionPerformed(ActionEvent e) {
            FindingChart[] fcs = ob_.getFindingCharts();
            // move to the next chart
            if (currentIndex < fcs.length) {
                ++currentIndex;

                try {
                    (SimpleJpegViewer.this)
                            .displayCurrentFindingChart(fcs[currentIndex]);
                } catch (ObjectNotFoundException e1) {
                    ErrorMessages.announceNoObject(comp, e1);
                }
                // enable and disable the fwd/prev btn
                setPrevNextButton();
            }
        }
    }

    private void setPrevNextButton() {
        FindingChart[] fcs = ob_.getFindingCharts();
        // A single chart disables both buttons, the first chart enables only Next, the last only
        // Previous, and any chart in between enables both. With three charts, index 0 gives Next
        // only, 1 gives both and 2 gives Previous only.
        if (fcs.length == 1) {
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

    public void setDisplayedObject(ObservationBlock obj) {
        // remove event listener
        if (ob_ != null) {
            // Unregistering from the previous block stops it from triggering propertyChange, which
            // would otherwise re-run init on whatever block is current.
            ob_.removePropertyChangeListener(SimpleJpegViewer.this);
        }

        ob_ = obj;

        // add event listener
        if ((ob_) != null) {
            ob_.addPropertyChangeListener(SimpleJpegViewer.this);
        }
    }

    public void objectSelected(ObjectSelectionEvent ev) {
        // Selections are ignored while the window is hidden or when they come from Media.DBASE.
        if (!isVisible())
            return;

        if (ev.getMedia().equals(Media.DBASE))
            return;

        ObjectManager objMgr = ObjectManager.getObjectManager();

        // An id of -1 means nothing is selected. Only the title changes; the last image stays
        // until another block is shown.
        if (ev.getObjectId() == -1) {
            reinit();
            return;
        }

        try {
            // A selected ObservationBlock becomes the displayed block and is shown from its first
            // chart; any other object type is treated like no selection.
            StorableObject bo = objMgr.getBusObj(ev.getMedia(), ev
                    .getObjectId(), ev.getObjectClass());
            if (bo instanceof ObservationBlock) {
                setDisplayedObject((ObservationBlock) bo);
                (SimpleJpegViewer.this).init(ob_);
            } else {
                reinit();
            }
        } catch (ObjectNotFoundException e) {
            ErrorMessages.announceIOError(null, e);
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(null, e);
        } catch (IOException e) {
            ErrorMessages.announceIOError(null, e);
        }
    }

    public void reinit() {
        setTitle("No OB Selected ");
        repaint();
    }

    /**
     * Update the user interface once the FC are changed
     */
    public void propertyChange(PropertyChangeEvent ev) {
        // Only the FindingCharts property matters, and any change to it re-runs init, which jumps
        // back to the first chart. A null name, which by the beans convention means several
        // properties changed, is ignored.
        if (ev.getPropertyName() != null
                && ev.getPropertyName().equals("FindingCharts")) {
            try {
                (SimpleJpegViewer.this).init(ob_);
            } catch (IOException e) {
                ErrorMessages.announceIOError(null, e);
            } catch (ObjectNotFoundException e) {
                ErrorMessages.announceNoObject(null, e);
            } catch (ObjectIOException e) {
                ErrorMessages.announceIOError(null, e);
            }
        }
    }

}
