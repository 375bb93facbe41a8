/*
 * Runs a report on a worker thread behind a dialog showing a message, an icon and a Cancel button.
 * run() builds the dialog, starts the worker, then starts a one-second timer that checks whether
 * the worker has ended and closes the dialog once it has. Cancel asks the runner to interrupt its
 * report and records the choice for cancelSelected. The dialog itself stays up until the worker
 * finishes.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

public class ReportDialog extends JDialog implements ActionListener {
    
    private JLabel userLabel;
    private String userMessage;
    private JButton cancelButton;
    private boolean interrupted = false;
    private Thread theThread;
    private ReportRunner runner;
    private Timer threadCheckTimer;
    
    public ReportDialog( 
                        Frame p, 
                        String title, 
                        String msg,
                        boolean modal,
                        ReportRunner r) {

        super ( p, title, modal);
        userMessage = msg;
        
        // The thread is created here but started only in run(); a Thread can start once, so run()
        // must not be called twice on one dialog.
        theThread = new Thread( r);
        runner = r;
    }

    /**
     * The worker and timer are started before show because, for a modal dialog, show does not
     * return until the dialog closes.
     */
    public void run() {
        setupDialog();
        pack();
        setLocation( 400, 400);

        // start up the thread that will do the work.
        theThread.start();

        // start up a timer to check for thread termination
        threadCheckTimer = new Timer(1000, this);
        threadCheckTimer.start();
        
        super.show();
    }

    public boolean cancelSelected() {
        return interrupted;
    }

    public void actionPerformed(ActionEvent event) {

        System.out.println( new StringBuffer().
                            append( "Event:").
                            append(event.toString()).toString());
        
        if ( event.getSource() == threadCheckTimer) {
            threadCheckTimer.stop();

            try {
                // Waits up to one more second for the worker; if it has ended the dialog closes,
                // otherwise the timer is restarted for another check.
                theThread.join( 1000);
            } catch (InterruptedException ie) {
                endDialog(); // interrupted while waiting, close dialogue
            }

            if (!theThread.isAlive()) {
                endDialog();
            } else {
                threadCheckTimer.restart();
            }

        } else if (event.getSource() == cancelButton) { // user cancels the report
            
            try {
                // Only sets the report's interrupt flag; the worker stops whenever the report next
                // checks that flag.
                runner.interruptReport();
            } catch (SecurityException e) {
                System.out.println( "Security Exception stopping thread.");
            }

            // Set even when the interrupt call threw, so cancelSelected reports what the user
            // chose.
            interrupted = true;
        }
    }

    private void endDialog() {
        setVisible( false);
        dispose();
    }

    private void setupDialog() {
        userLabel = new JLabel( userMessage);
        cancelButton = new JButton( "Cancel");
        cancelButton.addActionListener( this);

        getContentPane().add( userLabel, BorderLayout.CENTER);

        JLabel l = new JLabel(new ImageIcon("ib_hourglas.gif"));
        getContentPane().add( l, BorderLayout.WEST);

        getContentPane().add( cancelButton, BorderLayout.SOUTH);
    }
}
