package org.renvivel.ohs.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.border.Border;

/**
 * A progress dialog that can be stopped.
 * <ul>
 * <li>The progress bar is a determinate one between a minimum and a maximum
 * value.</li>
 * <li>When the user presses the Stop button, the dialog
 * sets a flag but does not end the caller, that is up to the caller. The caller
 * needs to periodically check the flag when performing the operation and if
 * true, it stops the operation.</li>
 * </ul>
 */
public class StoppableProgressDialog extends JDialog 
{
    /**
     * Holds the current value between min and max.
     */
    private JProgressBar progressBar_;
    private JButton      stopButton_;
    
    /**
     * Keeps the stop flag; the dialog never halts the work itself.
     */
    private StopListener stopListener_;

    /**
     * Internal class for storing whether or not an operation should be stopped.
     */
    private class StopListener implements ActionListener 
    {
        /**
         * Flag to determine if an operation should be stopped.
         */
        private volatile boolean stopPressed_ = false;

        /**
         * Sets the stop bit when the stop button is pressed.
         */
        public void actionPerformed(ActionEvent e) 
        {
            // Stays set once pressed; there is no reset.
            stopPressed_ = true;
        }

        /**
         * Checks if the stop button has been pressed.
         * @return True if the stop button has been pressed.
         */
        public boolean shouldStop() 
        {
            return stopPressed_;
        }
    }

    /**
     * Constructor for StoppableProgressDialog.
     * @param frame         The frame containing this dialog.
     * @param message       The message to display to the user.
     * @param min           The minimum value of the bar.
     * @param max           The maximum value of the bar.
     */
    public StoppableProgressDialog(Frame frame, String message, int min, int max) 
    {
        // Not modal, so the caller can keep working and poll shouldStop.
        super(frame);

        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        // Add message above progress bar
        contentPane.add(new JLabel(message), BorderLayout.NORTH);

        // Create the progressbar (a component) and add to the center
        progressBar_ = new JProgressBar(min, max);
        progressBar_.setForeground(Color.blue.darker());
        // Shows the completion percentage as text on the bar.
        progressBar_.setStringPainted(true);
        contentPane.add(progressBar_, BorderLayout.CENTER);

        // Create the stop button and a horizontal box (non panel) with
        // buttons centered horizontally.
        stopButton_ = new JButton("Stop");
        Box stopBox = Box.createHorizontalBox();
        stopBox.add(Box.createHorizontalGlue());
        stopBox.add(stopButton_);
        stopBox.add(Box.createHorizontalGlue());
        contentPane.add(stopBox, BorderLayout.SOUTH);

        // Create the listener for the stop button
        stopListener_ = new StopListener();
        stopButton_.addActionListener(stopListener_);
    
        // Create empty borders around the content pane and progress bar and
        // in between a beveled (etched) border.
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        Border beveledBorder = BorderFactory.createEtchedBorder();
        progressBar_.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder( 10,  10,  20,  10),
                beveledBorder));
        pack();
    
        // Place the dialog at the center of the parent frame after packing.
        Point framePos = frame.getLocation();
        Dimension frameSize = frame.getSize();
        framePos.translate(frameSize.width / 2, frameSize.height / 2);
        setLocation(framePos);
    }


    /**
     * Gets the value in the progress bar.
     */
    public int getValue() 
    {
        return progressBar_.getValue();
    }

    /**
     * Sets the value in the progress bar.
     * @param value the new value.
     */
    public void setValue(int value) 
    {
        progressBar_.setValue(value);
    }
    
    /**
     * Increments the value in the progress bar by the number of steps specified.
     * @param amount    How much to increment the value by.
     */
    public void incrementValue(int amount) 
    {
        // Not clamped here; JProgressBar keeps the value within its minimum and maximum.
        setValue(amount + getValue());
    }

    /**
     * Sets the maximum value for the progress bar.
     * @param max   The maximum value for the progress bar.
     */
    public void setMaximum(int max) 
    {
        progressBar_.setMaximum(max);
    }

    /**
     * Checks if the stop button has been pressed.
     * @return True if the user has pressed the 'stop' button.
     */
    public boolean shouldStop() 
    {
        // Callers must poll this regularly during the operation to stop promptly.
        return stopListener_.shouldStop();
    }
}
