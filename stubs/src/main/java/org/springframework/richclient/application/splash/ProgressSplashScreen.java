/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.springframework.core.io.Resource;
import org.springframework.richclient.progress.ProgressBarProgressMonitor;
import org.springframework.richclient.progress.ProgressMonitor;

/**
 * A window with the splash image (property imageResourcePath) and a progress bar, shown while the
 * program loads.
 */
public class ProgressSplashScreen {

	private Resource imageResourcePath;

	private JWindow window;

	private final JProgressBar progressBar = new JProgressBar();

	private final ProgressMonitor progressMonitor = new ProgressBarProgressMonitor(progressBar);

	public void setImageResourcePath(Resource imageResourcePath) {
		this.imageResourcePath = imageResourcePath;
	}

	/**
	 * This class does not implement MonitoringSplashScreen, unlike Spring Rich Client's
	 * ProgressSplashScreen, which does.
	 */
	public ProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	protected JProgressBar getProgressBar() {
		return progressBar;
	}

	protected JComponent createContentPane() {
		JPanel content = new JPanel(new BorderLayout());
		content.setOpaque(false);
		Image image = null;
		try {
			if (imageResourcePath != null && imageResourcePath.exists()) {
				URL url = imageResourcePath.getURL();
				image = Toolkit.getDefaultToolkit().createImage(url);
			}
		} catch (java.io.IOException e) {
			image = null;
		}
		JLabel picture = image != null ? new JLabel(new ImageIcon(image)) : new JLabel();
		picture.setPreferredSize(image != null ? null : new Dimension(400, 250));
		content.add(picture, BorderLayout.CENTER);
		content.add(progressBar, BorderLayout.SOUTH);
		return content;
	}

	public void splash() {
		window = new JWindow();
		window.setContentPane(createContentPane());
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}

	public void dispose() {
		if (window != null) {
			window.dispose();
			window = null;
		}
	}
}
