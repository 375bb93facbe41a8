/*
 * Shows an undecorated window with an image and message text beneath it, centred on the screen.
 * The message can be changed while the window is shown through setMessage.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import org.renvivel.ohs.core.gui.utilities.ImageUtils;

/**
 * A Splash screen widget showing a logo with an optional message.
 */

public class SplashScreen extends JWindow  {

	private static final long serialVersionUID = 1L;

	private JLabel splashLabel;


	public SplashScreen() {
		// The no-argument form chains to the message form, which supplies the default image name.
		this("Loading...");
	}

	public  SplashScreen(String message, String image) {
		JPanel content = new JPanel(new GridLayout(1, 2));
		content.setBackground(Color.white);
		// The icon comes from ImageUtils.getIcon for the given image name; the text sits centred
		// below the icon.
		splashLabel = new JLabel(message, ImageUtils.getIcon(image), SwingConstants.CENTER);
		splashLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		splashLabel.setVerticalTextPosition(SwingConstants.BOTTOM);

		content.add(splashLabel);
		add(content);

		pack();

		// Center the window on the screen
		Dimension splashSize = getPreferredSize();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a 400x300 window on a 1920x1080 screen is placed at (760, 390).
		setLocation((screen.width - splashSize.width) / 2, (screen.height - splashSize.height) / 2);
	}


	public SplashScreen(String message) {
		this(message,"esologo.jpg");
	}

	public void setMessage(String newMessage) {
		splashLabel.setText(newMessage);
	}

	/** Shows a test case for the splash screen*/
	public static void main(String[] args) {

		SplashScreen wdw = new SplashScreen("ttt");
		wdw.setVisible(true);

	}
}
