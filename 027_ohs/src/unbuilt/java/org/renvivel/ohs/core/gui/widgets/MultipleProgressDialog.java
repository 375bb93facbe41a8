/*
 * Shows a modal dialog with one overall progress bar and, behind a toggle button, one
 * ProgressPanel for each ProgressModel. The constructors store the model array and build the
 * layout, and they register each panel and the dialog itself as listeners of their model. On each
 * model event the overall bar moves forward one step and the label takes that model's message. A
 * SlightPause thread then runs this dialog's run() on the Swing event thread after a short delay.
 * The overall bar's maximum is the summed span of all models.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A progress dialog consisting of an individual progress bar for each operation,
 * and a total progress bar combining all operations.
 */

public class MultipleProgressDialog extends JDialog implements ProgressModelListener,Runnable {

    ////////////////////////////////////////////////////////////////////////////
    // Constants
    
    private static Logger stdlog_ = Logger.getLogger(MultipleProgressDialog.class);
    
    ////////////////////////////////////////////////////////////////////////////
    // UI variables
    
    /** Display total value */
    private JLabel labelStatus;
    
    /** Display total progress */
    private JProgressBar progressBarStatus;
    
    /** Panel containing summary */
    private JPanel panelStatus;
    
    /** Model to display */
    private ProgressModel[] data;
    
    /** Panel for each model */
    private ProgressPanel[] panels;
    
    private int totalSteps;
    
    /** Panel containing all of the panels */
    private JPanel panelDetails;
    
    /** Button for showing and hiding the details panel */
    private JButton buttonDetails;
    
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    
    public MultipleProgressDialog(Frame parent, ProgressModel[] initData) {
        super(parent, "Processing...", true);
        
        // initComponents walks this array, so it must be assigned before that call; the array is
        // stored as given, not copied.
        data = initData;
        
        initComponents(parent);
    }
    
    /**
     * Same setup as the Frame constructor, for a dialog owner.
     */
    public MultipleProgressDialog(Dialog parent, ProgressModel[] initData) {
        super(parent, "Processing...", true);
        
        data = initData;
        
        initComponents(parent);
    }
    
    /**
     * Builds three grid cells: the summary panel at column 0 row 0, the details button at column 1
     * row 0, and the hidden details panel at column 1 row 1. parent must be non-null because its
     * location and size place the dialog.
     */
    private void initComponents(Component parent) {
        
        /* Use a grid bag layout for positioning */
        getContentPane().setLayout(new GridBagLayout());
        
        /* How many steps are billed in total */
        totalSteps = 0;
        
        /* Setup the summary panel */
        panelStatus = new JPanel();
        // A no-argument GridLayout puts every component in one row, so the label sits to the left
        // of the bar.
        panelStatus.setLayout(new GridLayout());
        
        labelStatus = new JLabel();
        labelStatus.setText("Overall Progress:");
        panelStatus.add(labelStatus);
        
        progressBarStatus = new JProgressBar();
        progressBarStatus.setStringPainted(true);
        progressBarStatus.setForeground(Color.blue.darker());
        panelStatus.add(progressBarStatus);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5,0,5,0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        
        getContentPane().add(panelStatus,gridBagConstraints);
        
        /* Setup the details button */
        buttonDetails = new JButton();
        buttonDetails.setText("Details >>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0,5,0,5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        buttonDetails.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonDetailsActionPerformed(evt);
            }
        });
        
        getContentPane().add(buttonDetails, gridBagConstraints);
        
        /* Setup the details panel */
        panelDetails = new JPanel();
        panelDetails.setLayout(new GridBagLayout());
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        
        /* Setup a panel for each progress model */
        panels = new ProgressPanel[data.length];
        for(int i = 0; i < data.length; i++) {
            
            ProgressModel model = data[i];
            ProgressPanel panel = new ProgressPanel(model);
            // The panel and the dialog listen to the same model, so one change updates that
            // model's own bar and also advances the overall bar.
            model.addChangeListener(panel);
            model.addChangeListener(this);
            
            panels[i] = panel;
            
            GridBagConstraints panelConstraints = new GridBagConstraints();
            panelConstraints.insets = new Insets(2,0,2,0);
            panelConstraints.gridx = 0;
            // Each model's panel gets its own row in the details panel, in array order.
            panelConstraints.gridy = i;
            panelDetails.add(panel, panelConstraints);
        }
        
        // Details start hidden; the details button toggles them and repacks.
        panelDetails.setVisible(false);
        getContentPane().add(panelDetails, gridBagConstraints);
        
        /* Update the total */
        progressBarStatus.setMinimum(1);
        // Setting the minimum to 1 first lifts the bar's value from 0 to 1. The maximum is the sum
        // of the model spans: the demo models 0..10 and 0..15 give 10 + 15 = 25. With no models
        // the maximum is 0, which pulls the minimum down to 0 as well.
        progressBarStatus.setMaximum(totalSteps());
        
        /* Squat in the middle of the parent */
        Point pt = parent.getLocation();
        Dimension sz = parent.getSize();
        // Shifts the parent's top-left corner by half the parent's size, so the dialog's top-left
        // corner lands on the parent's centre.
        pt.translate(sz.width/2,sz.height/2);
        this.setLocation(pt);
        
        pack();
    }
    
    /** How many steps does this dialog represent */
    private int totalSteps() {
        int result = 0;
        for(int i = 0; i < data.length; i++) {
            
            ProgressModel model = data[i];
            // Adds maximum minus minimum for each model. It is recomputed on every call, so a
            // model whose range changes counts at the next event.
            result += model.getMaximum() - model.getMinimum();
        }
        return result; 
    }
    
    private void buttonDetailsActionPerformed(ActionEvent evt) {
        if(panelDetails.isVisible()) {
            panelDetails.setVisible(false);
        }
        else {
            panelDetails.setVisible(true);
        }
        // Repacking grows or shrinks the dialog to include or drop the details panel.
        pack();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Implementation of ProgressModelListener interface
    
    public void modelChanged(ProgressModelEvent e) {
        
        /* Update the total */
        progressBarStatus.setMinimum(1);
        // The maximum is recomputed on each event in case a model's range changed.
        progressBarStatus.setMaximum(totalSteps());
        
        int value = progressBarStatus.getValue();
        // Each event counts as exactly one step, however far the model's value moved. The bar's
        // model clamps at the maximum, so from a start of 1 with a maximum of 25 the bar is full
        // after 24 events.
        progressBarStatus.setValue(value +1);
        
        /* Update the string message too */
        ProgressModel model = (ProgressModel)e.getSource();
        String msg = model.getMsg();
        // The label shows the message of whichever model fired last, replacing the initial title.
        labelStatus.setText(msg);
        
        // The thread starts itself in its constructor and, after 5 ms, runs run() on the event
        // thread.
        new SlightPause(this);
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Implementation of runnable inteface
    
    public void run() {
        // show() on a modal dialog does not return until the dialog is hidden, so whoever calls
        // run() waits that long.
        show();
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    // SlightPause
    
    /** Allow the repaint queue to catch up
     */
    public static class SlightPause extends Thread {
        private Runnable runner_;
        private int      millisecDelay_;
        
        /**
         * The thread starts at once; callers make no separate start call.
         */
        public SlightPause(Runnable run, int delay) {
            
            millisecDelay_ = delay;
            runner_        = run;
            start();
        }
        
        public SlightPause(Runnable run) {
            this(run, 5);
        }
        
        public void run() {
            // An interrupted sleep is ignored, and the runnable still runs, only sooner.
            try { sleep(millisecDelay_); } catch (InterruptedException e) {}
            try {
                // Blocks this helper thread until the runnable finishes on the event thread; any
                // failure is only printed.
                SwingUtilities.invokeAndWait(runner_);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void main(String[] args) {
        
        // Demo: two models spanning 10 and 15 steps. invokeLater shows the dialog on the event
        // thread, so the main thread stays free to move the models every 500 ms.
        ProgressModel[] models = new ProgressModelDefault[2];
        models[0] = new ProgressModelDefault(0, 10, "Loading OBs: ");
        models[1] = new ProgressModelDefault(0, 15, "Calculating visibilities: ");
        
        MultipleProgressDialog dialog = new MultipleProgressDialog(new JFrame(), models);
        
        SwingUtilities.invokeLater(dialog);
        
        for(int i = 1; i <= 10; i++) {
            try { Thread.sleep(500); } catch(InterruptedException e) { e.printStackTrace(); }
            models[0].setValue(i);
        }
        
        // The second model is only driven to 10 of its 15 steps.
        for(int i = 1; i <= 10; i++) {
            try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
            models[1].setValue(i);
        }
        
        try { Thread.sleep(3000); } catch(InterruptedException e) { e.printStackTrace(); }
        // No code shown closes the dialog, so the demo ends the process after three seconds.
        System.exit(0); 
    }

}
