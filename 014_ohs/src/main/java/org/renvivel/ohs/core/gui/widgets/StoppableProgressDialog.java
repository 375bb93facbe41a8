/*
 * Builds a dialog with a message label above a progress bar and a Stop button below, placed with
 * its top-left corner at the centre of its owner frame. The Stop button never ends any work
 * itself: it only sets a flag, and the worker doing the job must poll shouldStop to notice it and
 * finish. The value methods forward to the bar, whose minimum and maximum come from the
 * constructor.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A progress bar dialog with a stop button.
 */
public class StoppableProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Component names are set with setName so code can look up the dialog, the Stop button and the
	 * message label by name.
	 */
	public static final String FID_DIALOG_STOPPABLE_PROC = new String("dialogStoppableProcess");
    public static final String FID_BTN_STOP = new String("dialog_btnStop");
    public static final String FID_LBL_MESSAGE = new String("dialog_lblMessage");

    private JProgressBar progressBar;
    private JButton stopButton_;
    private StopListener stopListener_;
    private JLabel msgLabel_;
    
    /** Construct a new progress dialog with label<p>min/max are the minimum
     * and maximum progress values*/
    public StoppableProgressDialog(Frame frm, String msg, int min, int max) {
    	
        super(frm);
        setName(FID_DIALOG_STOPPABLE_PROC);
        
        JPanel content = (JPanel)getContentPane();
        content.setLayout(new BorderLayout());

        msgLabel_ = new JLabel(msg);
        msgLabel_.setName(FID_LBL_MESSAGE);
        msgLabel_.setBorder(BorderFactory.createEmptyBorder(5,0, 10, 10));
        
        
        content.add(msgLabel_, BorderLayout.NORTH);
        
        // The bar's model clamps values to the min..max range, so setValue beyond max shows max.
        progressBar = new JProgressBar(min, max);
        
        progressBar.setBackground(Color.white);
        progressBar.setFont( new Font("Dialog", Font.PLAIN, 10));
        progressBar.setStringPainted(true);
        
        content.add(progressBar, BorderLayout.CENTER);

        stopButton_ = new JButton ("Stop");
        stopButton_.setName(FID_BTN_STOP);
        
        Box buttonPanel = Box.createHorizontalBox();
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(stopButton_);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        
        content.add(buttonPanel, BorderLayout.SOUTH);

        stopListener_ = new StopListener();
        stopButton_.addActionListener(stopListener_);
        
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        pack();

        // Position the dialog's top-left corner at the center of frm
        
        // getLocation() return the top-left position of frm
        Point pt = frm.getLocation();
        
        // Get frame's size and translate to center pt.
        Dimension sz = frm.getSize();
        // Example: a frame at (100, 50) sized 800x600 puts the dialog's top-left corner at (500,
        // 350).
        pt.translate( sz.width/2, sz.height/2);
        setLocation(pt);
    }

    public int getValue() {
        return progressBar.getValue();
    }

    public void setValue(int n) {
        progressBar.setValue(n);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }
 
    /**
     * Adds n to the value read back from the bar; a value of 40 with n of 5 becomes 45, still
     * capped at the maximum.
     */
    public void incrementValue(int n) {
        setValue(n+getValue());
    }
    
    public void setMaximum(int newMax){
    	progressBar.setMaximum(newMax);
    }
    
    public boolean shouldStop() {
        return stopListener_.shouldStop();
    }

    /** Change the text string in the label that is shown*/
    public void setMessage(String msg) {
    	msgLabel_.setText(msg);
    }

    private class StopListener implements ActionListener {
        /**
         * Volatile because the button sets it on the event thread while a worker thread polls
         * shouldStop; nothing clears it, so once pressed it stays true for the life of the dialog.
         */
        private volatile boolean stopPressed_ = false;

        public void actionPerformed(ActionEvent ev) {
            stopPressed_ = true;
        }

        public boolean shouldStop() {
            return stopPressed_;
        }
    }
    
    
    /**
     * Switches the bar between the moving indeterminate display and normal progress; the progress
     * string stays painted in both modes.
     */
    public void setIndeterminate(boolean b) {
    	progressBar.setIndeterminate(b);
    	
    	if(b) {
    		progressBar.setStringPainted(true);
        }
        else {
        	progressBar.setStringPainted(true);
        }
    }
}
