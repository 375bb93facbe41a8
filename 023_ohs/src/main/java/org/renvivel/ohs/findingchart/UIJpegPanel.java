package org.renvivel.ohs.findingchart;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Shows one finding chart image (JPEG bytes) scaled to fit the panel, keeping its proportions.
 * The large panel (the browser's main view) shows a small image at its own size; the small one (a
 * thumbnail) always scales it to the panel. A click on the panel is passed on to the listener.
 */
public class UIJpegPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final boolean large;

	private Image image;

	public UIJpegPanel(boolean large, final ActionListener listener) {
		this.large = large;
		if (listener != null) {
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					listener.actionPerformed(new ActionEvent(UIJpegPanel.this,
							ActionEvent.ACTION_PERFORMED, "select"));
				}
			});
		}
	}

	/**
	 * Decodes the bytes before showing them; null empties the panel.
	 */
	public void setImage(byte[] data) {
		if (data == null) {
			clear();
			return;
		}
		Image img = Toolkit.getDefaultToolkit().createImage(data);
		MediaTracker mediaTracker = new MediaTracker(this);
		mediaTracker.addImage(img, 0);
		try {
			mediaTracker.waitForID(0);
		} catch (InterruptedException ie) {
		}
		image = img;
		repaint();
	}

	public void clear() {
		image = null;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) {
			return;
		}
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0) {
			return;
		}
		double scale = Math.min((double) getWidth() / w, (double) getHeight() / h);
		if (large && scale > 1) {
			scale = 1;
		}
		int sw = (int) (w * scale);
		int sh = (int) (h * scale);
		g.drawImage(image, (getWidth() - sw) / 2, (getHeight() - sh) / 2, sw, sh, this);
	}
}
