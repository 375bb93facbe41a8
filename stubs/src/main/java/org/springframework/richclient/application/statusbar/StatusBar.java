/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.statusbar;

import javax.swing.JComponent;

import org.springframework.richclient.progress.ProgressMonitor;

/**
 * The bar at the bottom of the main window: a message and a progress monitor.
 */
public interface StatusBar {

	void setMessage(String message);

	void setErrorMessage(String message);

	ProgressMonitor getProgressMonitor();

	JComponent getControl();
}
