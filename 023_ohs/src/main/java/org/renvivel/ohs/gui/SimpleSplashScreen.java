package org.renvivel.ohs.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import org.springframework.core.io.Resource;

/**
 * A splash screen: a window in the middle of the screen showing the start-up image (a blank area
 * when the image cannot be read) until it is disposed.
 */
public class SimpleSplashScreen {

	private Resource imageResourcePath;

	private JWindow window;

	public SimpleSplashScreen() {
	}

	public void setImageResourcePath(Resource imageResourcePath) {
		this.imageResourcePath = imageResourcePath;
	}

	/** The content of the window: the image. */
	protected Component createContentPane() {
		Image image = null;
		try {
			if (imageResourcePath != null && imageResourcePath.exists()) {
				image = Toolkit.getDefaultToolkit().createImage(imageResourcePath.getURL());
			}
		} catch (IOException e) {
			image = null;
		}
		JLabel picture = image != null ? new JLabel(new ImageIcon(image)) : new JLabel();
		if (image == null) {
			picture.setPreferredSize(new Dimension(400, 250));
		}
		return picture;
	}

	/** Shows the splash screen. */
	public void splash() {
		window = new JWindow();
		window.getContentPane().add(createContentPane());
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}

	/** Takes the splash screen away. */
	public void dispose() {
		if (window != null) {
			window.dispose();
			window = null;
		}
	}
}
