/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.statusbar.support;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.progress.ProgressBarProgressMonitor;
import org.springframework.richclient.progress.ProgressMonitor;

/**
 * A panel with the message label first and the progress bar second.
 */
public class DefaultStatusBar implements StatusBar {

	private final JLabel messageLabel = new JLabel(" ");

	private final JProgressBar progressBar = new JProgressBar();

	private final ProgressMonitor progressMonitor = new ProgressBarProgressMonitor(progressBar);

	private JComponent control;

	public void setMessage(String message) {
		messageLabel.setForeground(Color.BLACK);
		messageLabel.setText(message);
	}

	public void setErrorMessage(String message) {
		messageLabel.setForeground(Color.RED);
		messageLabel.setText(message);
	}

	public ProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public JComponent getControl() {
		if (control == null) {
			control = createControl();
		}
		return control;
	}

	protected JComponent createControl() {
		JPanel bar = new JPanel(new BorderLayout());
		bar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		bar.add(messageLabel, BorderLayout.CENTER);
		bar.add(progressBar, BorderLayout.EAST);
		return bar;
	}
}
