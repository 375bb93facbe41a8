/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.progress;

import javax.swing.JProgressBar;

/**
 * Shows a task's progress on a progress bar.
 */
public class ProgressBarProgressMonitor implements ProgressMonitor {

	private final JProgressBar progressBar;

	private boolean canceled;

	public ProgressBarProgressMonitor(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void taskStarted(String name, int totalWork) {
		canceled = false;
		progressBar.setIndeterminate(totalWork <= 0);
		progressBar.setMinimum(0);
		progressBar.setMaximum(Math.max(totalWork, 0));
		progressBar.setValue(0);
		progressBar.setString(name);
		progressBar.setStringPainted(name != null);
	}

	public void subTaskStarted(String name) {
		progressBar.setString(name);
		progressBar.setStringPainted(name != null);
	}

	public void worked(int work) {
		progressBar.setValue(progressBar.getValue() + work);
	}

	public void done() {
		progressBar.setValue(progressBar.getMaximum());
		progressBar.setIndeterminate(false);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean b) {
		canceled = b;
	}
}
