/*
 * Shows the finding charts of one observation block in a single shared window, one image at a
 * time, with Next and Previous buttons and an "n of m" status label. init stores the block and
 * resets the position to the first chart. Each display call decodes the chart bytes, waits for
 * them to load, scales them to fit half the screen width and three quarters of its height, then
 * updates the title and status. The chart array is rebuilt from the block on every call, so init
 * must run before any other method reads ob. Cancel, Close and the window's close box only hide
 * the frame.
 */
package org.renvivel.ohs.findingchart;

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
import javax.swing.KeyStroke;

import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public class SimpleJpegViewer extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Single frame returned by getInstance, created on the first request.
	 */
	private static SimpleJpegViewer jpegViewer = null;
	private JButton cancelBtn = new JButton("Cancel");
	private JButton nextBtn = new JButton("Next");
	private JButton prevBtn = new JButton("Previous");
	private JLabel statusLabel = new JLabel();
	private ObsBlock ob;
	private JButton comp = new JButton();
	/**
	 * Display limits computed once from the screen size in the constructor; getScaleX fits images
	 * inside them.
	 */
	private int maxWidth, maxHeight;
	/**
	 * Zero-based position in the array from getFindingCharts. It is read by makeTitle,
	 * setStatusString and the button handlers.
	 */
	private int currentIndex;

	public static SimpleJpegViewer getInstance() {
		if (jpegViewer == null) {
			jpegViewer = new SimpleJpegViewer();
		}
		return jpegViewer;
	}

	
	/**
	 * @throws HeadlessException
	 */
	private SimpleJpegViewer() throws HeadlessException {
		cancelBtn.setName("cancelBtn");
		nextBtn.setName("nextBtn");
		prevBtn.setName("prevBtn");
		comp.setName("comp");
		statusLabel.setName("statusLabel");
		setName("jpegViewer");
		getContentPane().setLayout(new BorderLayout());
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		maxWidth = screenSize.width / 2;
		maxHeight = (screenSize.height / 4) * 3;
		JPanel south = new JPanel(true);
		south.setName("south");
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

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				setVisible(false);
			}
		});

		JMenuBar mb = new JMenuBar();
		mb.setName("manuBar");
		String menuName = "File";
		JMenu menu = new JMenu(menuName);
		menu.setName("menuFile");

		JMenuItem close = new JMenuItem("Close");
		close.setName("closeMenu");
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
	 * Scales the image by the larger of its width and height ratios to the limits, which keeps the
	 * aspect ratio. Unlike the printing code, this also enlarges small images. For example, on a
	 * 1920x1080 screen the limits are 960x810, so a 480x270 image gives ratios 0.5 and 0.333, mag
	 * 0.5, and a size of 960x540.
	 */
	public Dimension getScaleX(int imageWidth, int imageHeight) {
		final double magX = (double) imageWidth / maxWidth;
		final double magY = (double) imageHeight / maxHeight;
		final double mag = Math.max(magX, magY);
		final int width = (int) (imageWidth / mag);
		final int height = (int) (imageHeight / mag);
		final Dimension d = new Dimension(width, height);
		return d;
	}

	

	public void init(final ObsBlock ob) {
		currentIndex = 0;
		this.ob = ob;
		FindingChart[] fcCharts = getFindingCharts();
		// With no charts, the title is set from the block name and the display is emptied, but the
		// window is not made visible.
		if (fcCharts.length == 0) {
			makeTitle();
			clear();
			return;
		}
		displayCurrentFindingChart(fcCharts[0]);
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

	public void displayCurrentFindingChart(FindingChart fcChart) {
		Image img = Toolkit.getDefaultToolkit().createImage(
				fcChart.getFcData());

		MediaTracker mediaTracker = new MediaTracker(this);
		mediaTracker.addImage(img, 0);
		try {
			// Blocks until the bytes are decoded so the width and height read next are known. If
			// the wait is interrupted it ends early, and getWidth or getHeight can then return -1.
			mediaTracker.waitForID(0);
		} catch (InterruptedException ie) {
		}

		Dimension bufDim = getScaleX(img.getWidth(null), img.getHeight(null));

		// SCALE_FAST gives up smoothness for speed.
		img = img.getScaledInstance(bufDim.width, bufDim.height,
				Image.SCALE_FAST);
		ImageIcon imgIcon = new ImageIcon(img);
		comp.setIcon(imgIcon);
		makeTitle();
		setStatusString();
	}

	public void makeTitle() {
		FindingChart[] fcs = getFindingCharts();
		if (fcs.length == 0) {
			setTitle(ob.getItemName());
		} else {
			setTitle(ob.getItemName() + " Finding Chart "
					+ fcs[currentIndex].getFcName());
		}
	}

	public void setStatusString() {
		int length = getFindingCharts().length;
		// Shows a one-based position: index 1 of 3 charts reads "2 of 3".
		statusLabel.setText((currentIndex + 1) + " of " + length);
	}

	private class CancelActionListener extends AbstractAction {
		
		private static final long serialVersionUID = 1L;

		public CancelActionListener() {
			super("Cancel");
		}

		public void actionPerformed(ActionEvent e) {
			setVisible(false);
		}
	}

	private class PrevActionListener extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public PrevActionListener() {
			super("Previous");
		}

		public void actionPerformed(ActionEvent e) {
			FindingChart fcs[] = getFindingCharts();
			// On the first chart the click does nothing.
			if (currentIndex > 0) {
				currentIndex--;
				displayCurrentFindingChart(fcs[currentIndex]);
				setPrevNextButton();
			} else {
				return;
			}

		}
	}

	private class NextActionListener extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public NextActionListener() {
			super("Next");
		}

		public void actionPerformed(ActionEvent e) {
			FindingChart fcs[] = getFindingCharts();
			if (currentIndex < fcs.length) {
				currentIndex++;
				displayCurrentFindingChart(fcs[currentIndex]);
				setPrevNextButton();
			} else {
				return;
			}
		}
	}

	/**
	 * Enables the buttons by position: a single chart disables both, the first disables only
	 * Previous, the last disables only Next, and any middle chart enables both. With 3 charts,
	 * index 0 enables Next only, index 1 enables both, and index 2 enables Previous only.
	 */
	private void setPrevNextButton() {

		FindingChart fcs[] = getFindingCharts();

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

	/**
	 * Reinitialise in case the user selects a new OB
	 * 
	 */
	public void reinit() {
		// Only the title changes; the stored block, index and image stay as they were.
		setTitle("No OB Selected ");
		repaint();
	}
	
	

	/**
	 * Builds a new array from the block's collection on each call, in that collection's iteration
	 * order; callers index it with currentIndex.
	 */
	public FindingChart[] getFindingCharts() {

		FindingChart[] fcs = ob.getFindingCharts()
				.toArray(new FindingChart[ob.getFindingCharts().size()]);
		return fcs;
	}

}
