package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * <p>
 * A simple Splash screen that can be used in applications that may take a long
 * time to start, or to close up. It uses no images.
 * </p>
 */
public class ClosingScreen extends JWindow {
	private static final long serialVersionUID = 1L;
	private SplashPanel content_;

	/**
	 * Creates a splash screen with a default closing message.
	 * 
	 */
	public ClosingScreen() {
		this("Closing application...");
	}

	/**
	 * Creates a splash screen with a simple message on the screen.
	 * 
	 * @param message
	 *            A message to print on the screen.
	 */
	public ClosingScreen(String message) {
		content_ = new SplashPanel();
		content_.setMessage(message);
		content_.setLayout(new GridLayout(1, 2));
		setContentPane(content_);

		JLabel label = new JLabel();
		label.setText(message);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		content_.add(label);
		pack();

		Dimension splashSize = this.getPreferredSize();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// Needs pack() first so the preferred size is known. Centres the window, e.g. screen width
		// 1920 and window width 400 give x = 760.
		setLocation((screen.width - splashSize.width) / 2, (screen.height - splashSize.height) / 2);
	}

	public void setMessage(String message) {
		content_.setMessage(message);
	}

	public String getMessage() {
		return content_.getMessage();
	}

	private static class SplashPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private String message_ = "Loading...";
		private boolean messageChanged_ = true;
		private int x_, y_;

		public void setMessage(String msg) {
			message_ = msg;
			messageChanged_ = true;
		}

		public String getMessage() {
			return message_;
		}

		private void positionMessage(Graphics g) {
			messageChanged_ = false;
			Dimension winSize = this.getSize();
			FontMetrics metrics = g.getFontMetrics();
			int strWidth = metrics.stringWidth(message_);
			int strHeight = metrics.getHeight();

			// The text is centred inside the panel. When it is wider or taller than the panel the
			// offset goes negative, so it is clamped to 0 below.
			x_ = (winSize.width - strWidth) / 2;
			y_ = (winSize.height - strHeight) / 2;

			if (x_ < 0)
				x_ = 0;

			if (y_ < 0)
				y_ = 0;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			if (message_ != null) {
				// The position is cached and only recalculated on the first paint after
				// setMessage, because it needs the Graphics font metrics.
				if (messageChanged_)
					positionMessage(g);

				g.drawString(message_, x_, y_);
			}
		}
	}

	public static void main(String[] args) {
		SplashScreen wdw = new SplashScreen(args[0]);
		wdw.setVisible(true);
	}
}
