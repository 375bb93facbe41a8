/*
 * Shows a prebuilt "No memory" frame whose OK button hides it and whose Quit button ends the
 * process with status 1. The static initializer builds the frame when the class loads, so
 * showMessage itself creates no Swing components. showMessage requests garbage collection, centres
 * and shows the frame, and then queues the constructed instance, if there is one, on the event
 * thread once. From then on the instance's run and SlightPause call each other: run re-shows the
 * frame if it is visible, and SlightPause waits five seconds and queues run again, for as long as
 * instance_ is set. useUpAllMemory, called from main, fills the heap.
 */
package org.renvivel.ohs.core.gui.widgets;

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

/**
 * A static class to display a dialog telling the user that
 * the system is out of memory.
 */

public class OutOfMemoryReport implements Runnable{

    /**
     * The  dialog that contains the message
     */
    private static JFrame outOfMemDialog_;

    /**
     * Set by the constructor; while it is non-null, each run schedules the next one. Nothing in
     * this class sets it back to null.
     */
    private static OutOfMemoryReport instance_ = null;

    /** Just used to delay uselessly a bit to get gc to happen */
    public static class SlightPause extends Thread{

        Runnable runner_;

        /**
         * The thread is started here, so constructing a SlightPause is enough to queue runner_
         * about five seconds later.
         */
        public SlightPause(Runnable run) {
            runner_ = run;
            start();
        }

        public void run(){
            try{
                // An interrupt only ends the wait early; runner_ is still queued afterwards.
                Thread.sleep(5000);
            } catch (InterruptedException ex) {}

            // Runs runner_ on the Swing event thread because it works with the frame.
            SwingUtilities.invokeLater(runner_);
        }
    }


    /**
     * It is only ever set to true, so showMessage starts the run cycle at most once per process.
     */
    private static boolean alreadyQuitting_ = false;
    public static void showMessage () {

        System.gc();
        //Display outOfMemDialog

        //Make it appear in the middle of the screen
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension window = outOfMemDialog_.getPreferredSize();
        // Example: a 1280x1024 screen and a 400x120 window give x = 440 and y = 452.
        int x = (screen.width - window.width) / 2;
        int y = (screen.height - window.height) / 2;
        outOfMemDialog_.setLocation(x, y);


        outOfMemDialog_.pack();
        outOfMemDialog_.setVisible(true);

        if( instance_ != null && !alreadyQuitting_ ) {
            alreadyQuitting_ = true;
            //Delay and try again
            SwingUtilities.invokeLater(instance_);
        }
    }

    public void run() {

        // Calling setVisible(true) on a frame that is already showing shows it again; a frame
        // hidden with OK stays hidden.
        if( outOfMemDialog_.isVisible()) {
            outOfMemDialog_.setVisible(true);
        }

        if( instance_ != null ) {
            //Delay and try again
            new SlightPause( instance_);
        }
    }






    public synchronized static void initOutOfMemoryMessage () {

        final String LINE1 = " The system does not have enough memory for that action ";
        final String LINE2 = " You may find it useful to quit and restart the program. ";
        final String LINE3 = "";

        outOfMemDialog_ = new JFrame("No memory");
        JButton ok = new JButton("OK");
        JButton quit = new JButton("Quit");
        outOfMemDialog_.getContentPane().setLayout(new GridLayout(0, 1));
        outOfMemDialog_.getContentPane().add( new JLabel(LINE1));
        outOfMemDialog_.getContentPane().add( new JLabel(LINE2));
        outOfMemDialog_.getContentPane().add( new JLabel(LINE3));
        Box buttons = Box.createHorizontalBox();
        buttons.add(Box.createHorizontalGlue());
        buttons.add(ok);
        buttons.add(Box.createHorizontalGlue());
        buttons.add(quit);

        buttons.add(Box.createHorizontalGlue());
        outOfMemDialog_.getContentPane().add(buttons);
        // Makes the frame displayable at class load instead of on its first pack or show.
        outOfMemDialog_.addNotify();

        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                outOfMemDialog_.setVisible(false);
            }
        });
        quit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                System.exit(1);
            }
        });
    }

    public static void useUpAllMemory () {
        Object[] obj = null;
        Object[] obj2 = null;

        while(true) {
            obj2 = obj;
            // Each new array of 10240 references keeps the previous one in slot 0, so the chain
            // stays reachable and the loop runs until allocation fails.
            obj = new Object[10*1024];
            obj[0] = obj2;
        }
    }

    static public void main(String[] args) {
        OutOfMemoryReport.useUpAllMemory();
    }

    public OutOfMemoryReport() {
        instance_ = this;
    }

    static {
        initOutOfMemoryMessage();
    }
}
