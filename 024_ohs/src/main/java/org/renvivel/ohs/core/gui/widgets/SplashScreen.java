/*
 * Shows an undecorated splash window centred on the screen, with one or two images and a status
 * message drawn over them. Each constructor builds a SplashPanel in a one-row grid, adds icon
 * labels, packs, and then centres the window. setMessage forwards to the panel, which marks the
 * text for repositioning and repaints. On the next paint the panel recomputes the text position
 * and draws the message over the icons.
 */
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

import org.renvivel.ohs.core.gui.utilities.ImageUtils;

public class SplashScreen extends JWindow {
    private SplashPanel content_;

    public SplashScreen() {
	// Delegates to the single-argument constructor, which shows splash.gif twice.
	this("Loading...");
    }

    public SplashScreen(String message, String path) {
	content_ = new SplashPanel();
	content_.setMessage(message);
	// GridLayout with one row ignores the column count, so this constructor's single label fills
	// the row.
	content_.setLayout(new GridLayout(1, 2));
	setContentPane(content_);

	// add the logo from the given path
	JLabel xfcLabel = new JLabel();
	xfcLabel.setIcon(ImageUtils.getIcon(path));
	xfcLabel.setHorizontalTextPosition(SwingConstants.CENTER);
	xfcLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
	content_.add(xfcLabel);

	// Packing first gives getPreferredSize real values to centre with: a 400 × 200 window on a
	// 1920 × 1080 screen lands at (760, 440).
	pack();
	Dimension size = getPreferredSize();
	
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation((screen.width - size.width) / 2,
		    (screen.height - size.height) / 2);
    }

    public SplashScreen(String message) {
	content_ = new SplashPanel();
	content_.setMessage(message);
	content_.setLayout(new GridLayout(1, 2));
	setContentPane(content_);

	// add the splash logo twice
	for (int i = 1; i <= 2; i++) {
	    JLabel label = new JLabel();
	    label.setIcon(ImageUtils.getIcon("splash.gif"));
	    label.setHorizontalTextPosition(SwingConstants.CENTER);
	    label.setVerticalTextPosition(SwingConstants.BOTTOM);
	    content_.add(label);
	}

	pack();
	Dimension size = getPreferredSize();
	
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation((screen.width - size.width) / 2,
		    (screen.height - size.height) / 2);
    }

    public void setMessage(String message) {
	content_.setMessage(message);
    }
    
    public String getMessage() {
	return content_.getMessage();
    }

    private static class SplashPanel extends JPanel {
	private String message_ = "Loading...";
	/**
	 * Starts true so the first paint computes the text position.
	 */
	private boolean messageChanged_ = true;
	private int x_, y_;

	public void setMessage(String message) {
	    message_ = message;
	    messageChanged_ = true;
	    repaint();
	}

	public String getMessage() {
	    return message_;
	}

	/**
	 * Clears the flag so later paints reuse x_ and y_ until setMessage changes the text.
	 */
	private void positionMessage(Graphics g) {
	    messageChanged_ = false;

	    Dimension size = getSize();
	    FontMetrics fm = g.getFontMetrics();
	    int messageWidth = fm.stringWidth(message_);
	    int messageHeight = fm.getHeight();

	    // Centres the message horizontally: a 100 px message in a 400 px panel gives x 150. y_ is
	    // passed to drawString as the baseline.
	    x_ = (size.width - messageWidth) / 2;
	    y_ = (size.height - messageHeight) / 2;
	    // Clamps to 0 when the message is wider or taller than the panel.
	    if (x_ < 0) {
		x_ = 0;
	    }
	    if (y_ < 0) {
		y_ = 0;
	    }
	}

	public void paint(Graphics g) {
	    // Painting the children first keeps the message drawn on top of the icons.
	    super.paint(g);
	    if (message_ != null) {
		if (messageChanged_) {
		    positionMessage(g);
		}
		g.drawString(message_, x_, y_);
	    }
	}
    }
    
    public static void main(String[] args){
	// Needs at least one argument; with none, args[0] throws ArrayIndexOutOfBoundsException.
	SplashScreen splashScreen = new SplashScreen(args[0]) ;
	splashScreen.setVisible(true);
    }
}
