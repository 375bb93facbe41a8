/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.application.splash;

import org.springframework.richclient.progress.ProgressMonitor;

/**
 * A splash screen that shows the progress of the start-up work.
 */
public interface MonitoringSplashScreen {

	ProgressMonitor getProgressMonitor();
}
