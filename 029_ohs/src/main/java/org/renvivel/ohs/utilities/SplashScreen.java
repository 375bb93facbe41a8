package org.renvivel.ohs.utilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * A utility class used to display a splash screen when an application
 * first starts up.  The splash screen contains pictures and
 * the splash text.
 *
 */

public class SplashScreen extends JWindow {

    private SplashPanel content_ = new SplashPanel();

    // Inner class SplashPanel
    // Used by the content pane of a splash window

    private static class SplashPanel extends JPanel {

        private String message_;

        private boolean messageChanged_;

        private int x_;

        private int y_;

		public void setMessage(String message) {
			message_ = message;
			messageChanged_ = true;
			repaint();
		}

        public String getMessage() {
            return message_;
        }

        /**
         * Centres the message in the panel and clamps it at 0 so a text wider or taller than the
         * panel starts at the left or top edge.
         */
        private final void positionMessage(Graphics g) {
            messageChanged_ = false;
            Dimension size = getSize();
            FontMetrics fm = g.getFontMetrics();
            int w = fm.stringWidth(message_);
            int h = fm.getHeight();
            x_ = (size.width - w) / 2;
            // drawString takes y as the baseline, so this vertical position places the text a
            // little above true centre; for a 100-pixel panel and a 16-pixel font height, y is 42.
            y_ = (size.height - h) / 2;
            if (x_ < 0)
                x_ = 0;
            if (y_ < 0)
                y_ = 0;
        }

        public void paint(Graphics g) {
            super.paint(g);
            if (message_ != null) {
                // Position is recomputed only after the message changes, since font metrics need
                // the Graphics passed to paint.
                if (messageChanged_)
                    positionMessage(g);
                g.drawString(message_, x_, y_);
            }
        }

		private final void initialize() {
			message_ = "Loading...";
			messageChanged_ = true;
		}

        // No-parameter constructor
        // message_ will be set to Loading...

        private SplashPanel() {
			initialize();
        }
    }

	///////////////////////////////////////////////////////////////////

	/**
	 * Assigns a string of text to display on the splash screen
	 * (for example, Now Loading Main Panel).
	 */

    public void setMessage(String message) {
        content_.setMessage(message);
    }

	/**
	 * Returns the string of text displayed on the splash screen.
	 */

    public String getMessage() {
        return content_.getMessage();
    }

	public static void main(String[] args) {
		// Needs at least one argument, used as the message; with none, args[0] throws.
		SplashScreen sp = new SplashScreen(args[0]);
		sp.setVisible(true);
	}

    // No-parameter constructor

    public SplashScreen() {
        this("Loading...");
    }

	/**
	 * Constructs a new splash screen.
	 *
	 * @param  message     The text to display on the splash screen
	 * @param  pictureName The name of the picture file to diplay on
	 *                     the splash screen.
	 */

	public SplashScreen(String message, String pictureName) {
		content_.setMessage(message);
		// Two columns; this constructor adds only one label, so the second cell stays empty.
		content_.setLayout(new GridLayout(1, 2));
		setContentPane(content_);
		JLabel lab = new JLabel();
		lab.setIcon(ImageUtils.getIcon(pictureName));
		lab.setHorizontalTextPosition(JLabel.CENTER);
		lab.setVerticalTextPosition(JLabel.BOTTOM);
		content_.add(lab);
		pack();
        Dimension dim = getPreferredSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the window on the screen using its packed size; pack must come first or the size
        // is zero.
        setLocation((screenSize.width- dim.width) / 2,
			(screenSize.height - dim.height) / 2);
	}

    /**
     * Constructs a new splash screen.
     *
     * @param  message      The text to display on the splash screen
     */

    public SplashScreen(String message) {
        content_.setMessage(message);
        content_.setLayout(new GridLayout(1, 2));
        setContentPane(content_);
        // Adds the same image twice to fill both grid columns.
        for (int i = 1; i <= 2; ++i) {
            JLabel lab = new JLabel();
            lab.setIcon(ImageUtils.getIcon("splash.gif"));
            lab.setHorizontalTextPosition(JLabel.CENTER);
            lab.setVerticalTextPosition(JLabel.BOTTOM);
            content_.add(lab);
        }
        pack();
        Dimension dim = getPreferredSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - dim.width) / 2,
                    (screenSize.height - dim.height) / 2);
    }
}
