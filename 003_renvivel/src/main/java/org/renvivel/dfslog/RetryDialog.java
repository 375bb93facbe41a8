/*
 * Shows a dialog that retries a ConnectionServer connection on a Swing Timer until the server
 * reports itself valid or the user presses exit. retryCounter counts timer ticks down to the next
 * attempt, and the label shows the remaining seconds. Either way the dialog hides and disposes
 * itself. quitSelected tells the caller whether it closed because of exit.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class RetryDialog extends JDialog implements ActionListener
{
    private ConnectionServer dbServer;
    private int updateInterval=5000; // 5 seconds
    private Timer retryTimer;
    // retryUpdate resets the counter to 6 after each failed attempt.
    // We start at zero, so the first timer event retries.
    private int retryCounter;
    private JLabel retryField;
    private JLabel contactField;
    private JButton quitButton;
    private boolean quit=false;

    public RetryDialog(Frame frm,String title,boolean modal,ConnectionServer
			server)
    {
        super(frm,title,modal);
        dbServer=server;
        // The timer fires actionPerformed every updateInterval milliseconds and starts before the
        // labels exist; setupDialog runs right after in the constructor.
        retryTimer=new Timer(updateInterval,this);
        retryTimer.start();
        retryCounter=0;
        setupDialog();
        retryField.setText("");
        contactField.setText("Contacting server...");
    }

    public boolean quitSelected()
    {
	return quit;
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource()==retryTimer) retryUpdate();
	else if (event.getSource()==quitButton)
	{
            quit=true;
	    setVisible(false);
            retryTimer.stop();
            dispose();
	    return;
        }
    }

    /**
     * At zero, the timer is stopped for the connection attempt and restarted afterwards, so the
     * next countdown starts a full interval after the attempt. isValid decides success even when
     * connectToServer threw.
     */
    private void retryUpdate()
    {
        if (retryCounter==0)
        {
            retryField.setText("");
            contactField.setText("Contacting server...");
            try
            {
                retryTimer.stop();
                dbServer.connectToServer();
            }
            catch(SQLException sqlx)
            {
                contactField.setText("Contacting server...failed.");
            }

            if (dbServer.isValid()) 
            {
                setVisible(false);
                retryTimer.stop();
                dispose();
                return;
	    }
            retryTimer.restart();
            retryCounter=6;
        }
        // The factor 5 matches the 5000 ms interval. After a failure the label reads 30, then 25,
        // 20, 15, 10, 5 on the following ticks; the tick after 5 retries, so attempts are six
        // ticks (30 seconds) apart.
        retryField.setText("Retry in "+(5*retryCounter)+" seconds");
        retryCounter--;
    }

    void setupDialog()
    {
        retryField=new JLabel();
        contactField=new JLabel();
        quitButton=new JButton("exit");
        quitButton.addActionListener(this);
        // setup grid layout with one column, 3 rows
        GridLayout g=new GridLayout(3,1);
        JPanel p=new JPanel(g);
        // set horizontal gap to 5 pixels
        g.setHgap(5);
        p.add(contactField);
        p.add(retryField);
        // grid layout in center, button at bottom of dialog box
        getContentPane().add(p,BorderLayout.CENTER);
        getContentPane().add(quitButton,BorderLayout.SOUTH);
    }
}
