package org.renvivel.ohs.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.springframework.richclient.application.splash.MonitoringSplashScreen;
import org.springframework.richclient.progress.ProgressBarProgressMonitor;
import org.springframework.richclient.progress.ProgressMonitor;

/**
 * A simple extension of the default splash screen that adds a progress bar at
 * the bottom.
 */

public class ProgressSplashScreen extends SimpleSplashScreen implements
        MonitoringSplashScreen {

    private JProgressBar progressBar;

    /**
     * False by default, so no percentage text is painted unless enabled.
     */
    private boolean showProgressLabel;

    private ProgressMonitor progressMonitor;

    /**
     * Starts indeterminate, which suits start-up work whose length is not known in advance.
     */
    private boolean indeterminate = true;

    public ProgressSplashScreen() {
        super();
    }


    /**
     * Indicates whether the progress bar should show the percentage completion
     * as a textual label. The default value is false.
     */

    public boolean isShowProgressLabel() {
        return showProgressLabel;
    }


    /**
     * Indicates whether the progress bar should show the percentage completion
     * as a textual label.
     */

    public void setShowProgressLabel(boolean showProgressLabel) {
        this.showProgressLabel = showProgressLabel;
    }

    /**
     * Creates a <code>JPanel</code> that includes the component that contains
     * the splash screen's graphics, and a progress bar.
     */
    protected Component createContentPane() {
        JPanel content = new JPanel(new BorderLayout());
        Component component = super.createContentPane();
        // The parent may supply no graphics, in which case the pane holds only the progress bar.
        if (component != null)
            content.add(component);
        JProgressBar progressBar = getProgressBar();
        // The flags are read when the pane is built, so setting them later does not change the bar
        // shown.
        progressBar.setIndeterminate(isIndeterminate());
        progressBar.setStringPainted(isShowProgressLabel());
        content.add(progressBar, BorderLayout.SOUTH);
        return content;
    }


    /**
     * Returns the progress monitor used to report on the progress of
     * initialization work.
     */
    public ProgressMonitor getProgressMonitor() {
        // Created lazily on the same bar as the pane, so progress reports move the bar the user
        // sees.
        if (progressMonitor == null) {
            progressMonitor = new ProgressBarProgressMonitor(getProgressBar());
        }
        return progressMonitor;
    }

    /**
     * Sets the progress monitor used to report on the progress of
     * initialization work.
     */
    public void setProgressMonitor(ProgressMonitor progressMonitor) {
        // A monitor set here replaces the default; it does not drive this screen's bar unless it
        // wraps it.
        this.progressMonitor = progressMonitor;
    }

    /**
     * Returns the progress bar component used to indicate the progress of
     * initialization work.
     */
    protected JProgressBar getProgressBar() {
        // Created lazily so the content pane and the monitor share one bar whichever is asked for
        // first.
        if (progressBar == null) {
            progressBar = new JProgressBar();
        }
        return progressBar;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

}
