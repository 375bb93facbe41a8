/*
 * Shows the JPEG finding charts of one observation block in a single shared window, one image at a
 * time, with Previous and Next buttons. init stores the block, registers the viewer as its
 * property listener, resets to the first chart, then loads, scales and shows that image and opens
 * the window. The buttons move currentIndex and reload through displayCurrentFindingChart.
 * Selection events and "FindingCharts" property changes on the block both run init again, so the
 * window follows the block. makeTitle and setStatusString read currentIndex against the block's
 * chart array, so the index must be set before they run.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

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

import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * A window to display finding charts in form of Jpeg files
 * 
 */
public class SimpleJpegViewer extends JFrame implements
		ObjectSelectionListener, PropertyChangeListener {

	private JLabel statusStr = new JLabel();

	private static SimpleJpegViewer jpegViewer;

	private int currentRow;

	private JButton cancelBtn = new JButton("Cancel");

	private JButton nextBtn = new JButton("Next");

	private JButton prevBtn = new JButton("Previous");

	private JLabel statusLabel = new JLabel();

	/** The Media where the current run is stored. */

	private Media device_ = null;

	private ObservationBlock ob_;

	private JButton comp = new JButton();

	private int maxWidth;

	private int maxHeight;

	private int currentIndex;

	/**
	 * The viewer is created on the first call and the same instance is returned on every later
	 * call.
	 */
	public static SimpleJpegViewer getInstance() {

		if (jpegViewer == null) {
			jpegViewer = new SimpleJpegViewer();
		}

		return jpegViewer;

	}

	/**
	 * Private, so instances come only through getInstance. The size limits are half the screen
	 * width and three quarters of its height: a 1920x1080 screen gives 960 and 810.
	 */
	private SimpleJpegViewer() throws HeadlessException {
		super();

		getContentPane().setLayout(new BorderLayout());

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		maxWidth = d.width / 2;
		// Division comes before multiplication in integers, so a height of 1050 gives 1050/4 =
		// 262, times 3 = 786.
		maxHeight = (d.height / 4 * 3);

		JToolBar toolBar = new JToolBar();

		JPanel buttonPanel = new JPanel(true);
		// With no constraint, BorderLayout puts this button in CENTER; its icon is what shows the
		// chart image.
		getContentPane().add(comp);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.add(cancelBtn);
		cancelBtn.addActionListener(new CancelActionListener(this));
		nextBtn.addActionListener(new NextActionListener(this));
		prevBtn.addActionListener(new PrevActionListener(this));

		buttonPanel.add(nextBtn);
		buttonPanel.add(prevBtn);

		buttonPanel.add(Box.createGlue());

		buttonPanel.add(statusLabel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Closing only hides the window, so the instance and its listener registration stay in
		// place for the next init.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

		// ////////////////////////////////////////////
		// Build MenuBar
		// ////////////////////////////////////////////
		JMenuBar mb;
		JMenu file;
		JMenuItem close;

		mb = new JMenuBar();
		file = new JMenu("File");
		close = new JMenuItem("Close");
		close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
				ActionEvent.CTRL_MASK, false));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		file.add(close);

		mb.add(file);

		setJMenuBar(mb);

		// ////////////////////////////////////////////
	}

	/**
	 * Divides both sides by the larger of the two ratios to the limits, so the image fits within
	 * maxWidth x maxHeight and keeps its aspect ratio. Smaller images are enlarged. With limits
	 * 960x810, a 1920x1200 image gives ratios 2.0 and 1.48, factor 2.0, so 960x600. A 480x300
	 * image gives factor 0.5, also 960x600.
	 */
	public Dimension getScaleX(int width, int height) {

		double x = width;
		double y = height;

		double aa = x / (double) maxWidth;
		double bb = y / (double) maxHeight;

		double resize_factor = Math.max(aa, bb);

		Dimension dim = new Dimension((int) (x / resize_factor),
				(int) (y / resize_factor));

		return dim;

	}

	public void init(ObservationBlock ob) throws IOException,
			ObjectNotFoundException, ObjectIOException {

		// The block is stored first because makeTitle, setStatusString and the image path all read
		// ob_.
		setDisplayedObject(ob);

		currentIndex = 0;

		FindingChart[] fc;

		fc = ob.getFindingCharts();

		// With no charts, the title is just the block name and the icon and buttons are cleared.
		// The window's visibility is left as it was.
		if (fc.length == 0) {
			makeTitle();
			clear();
			return;
		}

		// Each chart gets the block's observing run.
		for (int i = 0; i < fc.length; i++) {
			fc[i].setObsRun(ob.getObsRun());
		}

		OHSPersistence dbp = (OHSPersistence) Persistence.getObjectManager();

		displayCurrentFindingChart(fc[0]);
		setPrevNextButton();

		makeTitle();
		setVisible(true);
		pack();
	}

	public void clear() {

		comp.setIcon(null);
		prevBtn.setEnabled(false);
		nextBtn.setEnabled(false);
		statusLabel.setText("");

	}

	/**
	 * The file is looked up as the root folder of ob_'s run, then the chart's checksum, then
	 * ".jpg". The title and status come from currentIndex, not from fc, so callers must point
	 * currentIndex at fc before calling.
	 */
	public void displayCurrentFindingChart(FindingChart fc)
			throws IllegalArgumentException, ObjectNotFoundException {

		OHSPersistence dbp = (OHSPersistence) Persistence.getObjectManager();

		String rootFolderPath = dbp.getRootFolderPath(ob_.getObsRun());

		Image img = Toolkit.getDefaultToolkit().getImage(
				rootFolderPath + File.separator + fc.getCheckSum() + "."
						+ "jpg");

		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(img, 0);

		try {
			// Blocks until the image is loaded, so that getWidth and getHeight return real sizes.
			// An interrupt is ignored and the method goes on.
			tracker.waitForID(0);
		} catch (InterruptedException ie) {
		}

		int width = img.getWidth(null);
		int height = img.getHeight(null);

		Dimension dim = getScaleX(width, height);

		img = img.getScaledInstance(dim.width, dim.height, Image.SCALE_DEFAULT);

		ImageIcon cim = new ImageIcon(img);

		comp.setIcon(cim);

		makeTitle();
		setStatusString();
	}

	public void makeTitle() {

		FindingChart[] fc;

		fc = ob_.getFindingCharts();

		if (fc.length == 0) {
			setTitle(ob_.getName());

		} else {
			setTitle(ob_.getName() + " Finding Chart "
					+ fc[currentIndex].getFcName());
		}

	}

	public void setStatusString() {

		FindingChart[] fc;

		fc = ob_.getFindingCharts();

		// The index is shown one-based: index 0 of three charts reads "1 of 3".
		statusLabel.setText((currentIndex + 1) + " of " + fc.length);
	}

	private static class CancelActionListener extends AbstractAction {
		private final SimpleJpegViewer viewer;

		public CancelActionListener(SimpleJpegViewer viewer) {
			super("Cancel");
			this.viewer = viewer;
		}

		public void actionPerformed(ActionEvent ae) {
			viewer.setVisible(false);
		}
	}

	private static class PrevActionListener extends AbstractAction {
		private final SimpleJpegViewer viewer;

		public PrevActionListener(SimpleJpegViewer viewer) {
			super("Previous");
			this.viewer = viewer;
		}

		public void actionPerformed(ActionEvent ae) {

			FindingChart[] fc;

			fc = viewer.ob_.getFindingCharts();

			// Moves back only when not already on the first chart, then refreshes the buttons for
			// the new position.
			if (viewer.currentIndex > 0) {
				viewer.currentIndex--;
				try {
					viewer.displayCurrentFindingChart(fc[viewer.currentIndex]);
				} catch (ObjectNotFoundException e) {
					ErrorMessages.announceNoObject(viewer.comp, e);
				}
				viewer.setPrevNextButton();
			}
		}
	}

	private static class NextActionListener extends AbstractAction {
		private final SimpleJpegViewer viewer;

		public NextActionListener(SimpleJpegViewer viewer) {
			super("Next");
			this.viewer = viewer;
		}

		public void actionPerformed(ActionEvent ae) {

			FindingChart[] fc;

			fc = viewer.ob_.getFindingCharts();
			if (viewer.currentIndex < fc.length) {
				// The index moves before the display, so the chart shown, the title and the status
				// all use the new position.
				viewer.currentIndex++;
				try {
					viewer.displayCurrentFindingChart(fc[viewer.currentIndex]);
				} catch (ObjectNotFoundException e) {
					ErrorMessages.announceNoObject(viewer.comp, e);
				}
				viewer.setPrevNextButton();
			}

		}
	}

	/**
	 * Enables the buttons according to currentIndex. One chart disables both. The first of several
	 * enables only Next, the last enables only Previous, and any other position enables both. init
	 * returns before this is reached when there are no charts.
	 */
	private void setPrevNextButton() {

		FindingChart[] fc;

		fc = ob_.getFindingCharts();

		if (fc.length == 1) {
			nextBtn.setEnabled(false);
			prevBtn.setEnabled(false);
		} else if (currentIndex == 0) {
			prevBtn.setEnabled(false);
			nextBtn.setEnabled(true);

		} else if (currentIndex == (fc.length - 1)) {
			prevBtn.setEnabled(true);
			nextBtn.setEnabled(false);

		} else {
			prevBtn.setEnabled(true);
			nextBtn.setEnabled(true);
		}

	}

	/**
	 * Detaches from the old block before attaching to the new one, so only the displayed block's
	 * property changes trigger reloads. null leaves the viewer attached to nothing.
	 */
	public void setDisplayedObject(ObservationBlock ob) {
		if (ob_ != null) {
			ob_.removePropertyChangeListener(this);
		}
		ob_ = ob;
		if (ob_ != null) {
			ob_.addPropertyChangeListener(this);
		}
	}

	/**
	 * Ignored while the window is hidden or when the event's media is DBASE. An id of -1, or an
	 * object that is not an ObservationBlock, only resets the title. Load failures are reported
	 * with no parent component.
	 */
	public void objectSelected(ObjectSelectionEvent ev) {
		if (!isVisible()) {
			return;
		}

		if (ev.getMedia().equals(Media.DBASE)) {
			return;
		}

		ObjectManager dbp = ObjectManager.getObjectManager();

		if (ev.getObjectId() == -1) {
			reinit();
			return;
		}

		StorableObject ob;

		try {
			ob = dbp.getBusObj(ev.getMedia(), ev.getObjectId(),
					ev.getObjectClass());
			if (ob instanceof ObservationBlock) {
				setDisplayedObject((ObservationBlock) ob);
				init(ob_);
			} else {
				reinit();
			}
		} catch (ObjectNotFoundException ee) {
			ErrorMessages.announceIOError(null, ee);
		} catch (ObjectIOException ee) {
			ErrorMessages.announceIOError(null, ee);
		} catch (IOException ee) {
			ErrorMessages.announceIOError(null, ee);
		}

	}

	/**
	 * Changes only the title; the last image, buttons and status text stay as they were.
	 */
	public void reinit() {
		setTitle("No OB Selected ");
		this.repaint();
	}

	public void propertyChange(PropertyChangeEvent ev) {
		// The name is checked for null first because a PropertyChangeEvent may carry no property
		// name. Any reload starts again from the first chart.
		if (ev.getPropertyName() != null
				&& ev.getPropertyName().equals("FindingCharts")) {
			try {
				init(ob_);
			} catch (IOException iee) {
				ErrorMessages.announceIOError(null, iee);
			} catch (ObjectNotFoundException oie) {
				ErrorMessages.announceNoObject(null, oie);
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(null, e);
			}
		}
	}
}
