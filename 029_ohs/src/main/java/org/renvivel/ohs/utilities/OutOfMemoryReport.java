package org.renvivel.ohs.utilities;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Main and process for displaying an OutOfMemoryError report. */

public class OutOfMemoryReport implements Runnable {

    private static JFrame outOfMemDialog_;
    private static OutOfMemoryReport instance_;
    private static boolean alreadyQuitting_ = false;

    static {
        initOutOfMemoryMessage();
    }

    public static void showMessage() {
        // Requests a collection first, so the dialog has some chance of being laid out and shown
        // after memory ran out.
        System.gc();

        // reshow the message..
        Dimension good = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension dd = outOfMemDialog_.getPreferredSize();
        // This centers the frame on screen. For example, a 1920 wide screen and a 600 wide frame
        // give a left offset of (1920 - 600) / 2 = 660.
        int borderx = (good.width - dd.width) / 2;
        int bordery = (good.height - dd.height) / 2;

        outOfMemDialog_.setLocation(borderx,bordery);
        outOfMemDialog_.pack();
        outOfMemDialog_.setVisible(true);

        // Schedule the instance to run once on the event dispatcher
        if (instance_ != null && ! alreadyQuitting_){
            // This flag is never cleared, so only the first call schedules the re-show loop. Later
            // calls just show the frame again.
            alreadyQuitting_ = true;
            // Nothing is scheduled unless an OutOfMemoryReport was constructed, because only the
            // constructor sets instance_.
            SwingUtilities.invokeLater(instance_);
        }
    }

    /**
     * Keeps the out of memory message shown and reschedules itself after a
     * short pause. To make this work, you should have set up a handler like this:
     * <pre>
     *           Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
     *               public void uncaughtException(Thread thr, Throwable thrObj) {
     *                   if (thrObj instanceof java.lang.OutOfMemoryError) {
     *                       OutOfMemoryReport.showMessage();
     *                   }
     *               }
     *           })
     *</pre>
     */
    public void run() {
        // The frame is re-shown only while it is still visible. After OK hides it, the loop keeps
        // running but no longer brings it back.
        if (outOfMemDialog_.isVisible()) {
            outOfMemDialog_.setVisible(true);
        }
        // Send another runnable after a short pause.

        if (instance_ != null){
            // Each cycle starts a fresh thread, which posts this runnable again after its pause.
            // The loop never stops.
            new SlightPause(instance_);
        }
    }

    /**
     * pause thread for postpone posting of runnable back to swing event
     * dispatcher.
     */
    public static class SlightPause extends Thread {
        public SlightPause(Runnable runit) {
            runner_ = runit;
            start();
        }

        public void run() {
            try {
                // The pause is 5000 ms. An interrupt only shortens the wait; the runnable is still
                // posted.
                sleep(5000);
            } catch (InterruptedException err) {
            }
            ;
            SwingUtilities.invokeLater(runner_);
        }

        Runnable runner_;
    }

    public static synchronized void initOutOfMemoryMessage() {
        outOfMemDialog_ = new JFrame("No memory");
        JButton ok = new JButton("OK");
        JButton quit = new JButton("Quit");

        outOfMemDialog_.getContentPane().setLayout(new GridLayout(0,1));

        outOfMemDialog_.getContentPane().add(new JLabel(
                " The system does not have enough memory for that action "));
        outOfMemDialog_.getContentPane().add(
                new JLabel(
                        " You may find it useful to quit and restart the program. "));
        outOfMemDialog_.getContentPane().add(new JLabel(""));

        Box buttons = javax.swing.Box.createHorizontalBox();
        buttons.add(javax.swing.Box.createHorizontalGlue());
        buttons.add(ok);
        buttons.add(javax.swing.Box.createHorizontalGlue());
        buttons.add(quit);
        buttons.add(javax.swing.Box.createHorizontalGlue());
        outOfMemDialog_.getContentPane().add(buttons);

        // Makes the frame displayable up front, so getPreferredSize in showMessage has a peer to
        // lay out against.
        outOfMemDialog_.addNotify();

        ok.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                outOfMemDialog_.setVisible(false);
            }
        });
        quit.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Quit ends the JVM with status 1.
                System.exit(1);
            }
        });
    }

    public static void useUpAllMemory() {
        Object[] morgues = null;
        Object[] next = null;
        while (true) {
            // Each new array holds a reference to the previous one in slot 0. The whole chain
            // stays reachable, so allocation continues until an OutOfMemoryError is thrown.
            next = new Object[10 * 1024];
            next[0] = morgues;
            morgues = next;
        }
    }

    public static void main(String[] args) {
        useUpAllMemory();
    }

    public OutOfMemoryReport() {
        instance_ = this;
    }

}
