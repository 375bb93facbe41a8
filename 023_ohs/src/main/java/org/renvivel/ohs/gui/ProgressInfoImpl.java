/*
 * Shows task progress in a text display dialogue with an indeterminate bar labelled with the task
 * title, then writes the finished report into it. startLongRunningTask builds the components on
 * the calling thread, then queues showing the dialogue on the event dispatch thread.
 * setProgressComplete stores the report, and done queues a runnable that writes it, resets the bar
 * and restores the default cursor. When no top frame was set, the application's active window is
 * used.
 */
package org.renvivel.ohs.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMonAbstract;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.springframework.richclient.application.Application;

/**
 * Shows task progress and the resulting report in a text display dialogue.
 */
public class ProgressInfoImpl extends ProgressMonAbstract
{
    /** Logger. */
    private final static Logger LOG = Logger.getLogger(ProgressInfoImpl.class);

    /**
     * Static, so it is shared by all instances: the most recent buildProgress in any instance
     * decides which bar done resets.
     */
    private static javax.swing.JProgressBar progressBar;
    private javax.swing.JTextArea jTextArea;
    TextDisplayDialogue textDisplayDialogue;
    private javax.swing.JFrame topFrame;
    /**
     * Written by setProgressComplete before done queues its runnable, and read later on the event
     * thread; cancel leaves whatever value was stored last.
     */
    private String report;

    public ProgressInfoImpl()
    {
    }

    /**
     *
     * @param title
     * @param min
     * @param max
     */
    public void startLongRunningTask(final String title, final int min, final int max)
    {
        // Builds the components synchronously, so the dialogue field is already set when the
        // queued runnable runs.
        buildProgress(title);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    textDisplayDialogue.setMaximumSize(new Dimension(500, 300));
                    textDisplayDialogue.setVisible(true);
                }
                catch (Exception e)
                {
                    LOG.error("", e);
                    // After logging, clears the interrupted status of the event thread, which is
                    // the thread running this.
                    Thread.interrupted();
                }
            }
        });
        if (LOG.isDebugEnabled())
        {
            LOG.debug("<- startLongRunningTask");
        }
    }

    /**
     *
     * @param report
     */
    public void setProgressComplete(String report)
    {
        this.report = report;
        done();
    }

    /**
     * Shows the report, resets the progress bar and restores the default cursor.
     */
    private void done()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The report goes both into this instance's own text area and into the
                    // dialogue.
                    jTextArea.setText(report);
                    textDisplayDialogue.setText(report);
                    // Returns the bar to zero, with no painted string and determinate mode,
                    // undoing the settings from buildProgress.
                    progressBar.setValue(0);
                    progressBar.setStringPainted(false);
                    progressBar.setIndeterminate(false);
                    // Falls back to the application's active window when no frame was supplied.
                    if (topFrame == null)
                    {
                        topFrame = Application.instance().getActiveWindow().getControl();
                    }
                    topFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                catch (Exception e)
                {
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }
        });
    }

    public void cancel()
    {
        // Runs the same completion path, so it shows whatever report was last stored.
        done();
    }

    /**
     *
     * @return the text display dialogue
     */
    public Component getComponent()
    {
        // Null until the first startLongRunningTask has built the dialogue.
        return textDisplayDialogue;
    }

    public JFrame getTopFrame()
    {
        return topFrame;
    }

    public void setTopFrame(JFrame topFrame)
    {
        this.topFrame = topFrame;
    }
    /**
     *
     * @param title
     */
    private void buildProgress(String title)
    {
        // Resolved before the dialogue is created because the dialogue is constructed with this
        // frame.
        if (topFrame == null)
        {
            topFrame = Application.instance().getActiveWindow().getControl();
        }

        // A horizontal bar with a 0 to 100 range, set to indeterminate mode and full value, whose
        // painted text is the task title.
        progressBar = new JProgressBar(0, 0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setValue(100);
        progressBar.setStringPainted(true);
        progressBar.setString(title);

        JPanel panel = new JPanel();
        panel.setName("panelTaskResult");
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        jTextArea = new JTextArea();
        jTextArea.setName("txtTaskReport");
        jTextArea.setEditable(false);

        JScrollPane jScrollPane = new JScrollPane();
        jScrollPane.setName("scrollPane_taskResult");
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane.setPreferredSize(new Dimension(500, 400));
        jScrollPane.getViewport().add(jTextArea);

        panel.add(jScrollPane);
        panel.add(progressBar);
        // The dialogue is created only once per instance; later calls build a new bar and text
        // area but do not pass them, or the new title, to the existing dialogue.
        if (textDisplayDialogue == null)
        {
            ImageIcon saveIcon = (javax.swing.ImageIcon)Configuration.getImage("save.icon");
            ImageIcon printIcon = (javax.swing.ImageIcon)Configuration.getImage("print.icon");
            textDisplayDialogue = new TextDisplayDialogue(topFrame, saveIcon, printIcon, progressBar);
            textDisplayDialogue.setName("textDisplayDialogue");
            textDisplayDialogue.clearTextArea();
            textDisplayDialogue.setReportType(title);
            // Replaces the name set two lines above with the title stripped of spaces; for
            // example, "Task Report" becomes "TaskReport".
            textDisplayDialogue.setName(title.replace(" ", ""));
            textDisplayDialogue.repaint();
        }
    }
}
