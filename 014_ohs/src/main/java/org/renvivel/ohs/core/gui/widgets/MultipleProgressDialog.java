/*
 * Modal dialog with one overall progress bar and a details panel that can be shown or hidden. The
 * details panel holds one ProgressPanel per ProgressModel. The dialog and each panel both listen
 * to their model. The overall bar's maximum is the sum of every model's width, and each change
 * event moves it forward one step. Each event also shows the model's message and starts a
 * SlightPause thread, which calls run on the Swing event thread after 5 ms. run shows the dialog.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
* Prog bar layed out vertically if there is more than one task to complete.
* Each task has a label and simple progress bar to indicate relative completeness.
* Two progress bars, one indicating relative completeness of the whole task (ie the sum
* of the under tasks)and the other is the progress bar for the current job.
* For example,
*  reading many OBs is one task,
*  calculating the visibility is one task,
*  etc.
* The current status above the tasks is the last message update received.
* We don't offer the possibilty of cancelling the task.
*/

public class MultipleProgressDialog extends JDialog implements ProgressModelListener, Runnable{

    private static final long serialVersionUID = 1L;

    private static Logger stdlog_ = Logger.getLogger( MultipleProgressDialog.class );

    private JLabel labelStatus;

    private JPanel panelStatus;

    private JProgressBar progressBarStatus;

    /**
     * The order of the models sets the row order of their panels in the details panel.
     */
    private ProgressModel[] data;

    private ProgressPanel[] panels;

    private JPanel panelDetails;

    private JButton buttonDetails;

    public MultipleProgressDialog( Frame parent, ProgressModel[] initData) {
        // The dialog is modal, so setVisible(true) blocks the calling thread; main therefore shows
        // it through invokeLater.
        super(parent, "Processing...", true);
        data = initData;
        initComponents(parent);
    }

    public MultipleProgressDialog( Dialog parent, ProgressModel[] initData) {
        super(parent, "Processing...", true);
        data = initData;
        initComponents(parent);
    }

    private void initComponents(Component parent) {
        getContentPane().setLayout(new GridBagLayout());

        // Status panel
        panelStatus=new JPanel();
        panelStatus.setLayout(new GridLayout());

        labelStatus=new JLabel();
        labelStatus.setText("Overall Progress:");
        panelStatus.add(labelStatus);

        progressBarStatus=new JProgressBar();
        progressBarStatus.setStringPainted(true);
        progressBarStatus.setForeground(Color.blue.darker());
        panelStatus.add(progressBarStatus);

        GridBagConstraints gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.insets=new Insets(5,0,5,0);
        gridBagConstraints.gridx=0;
        gridBagConstraints.gridy=0;
        getContentPane().add(panelStatus, gridBagConstraints);

        // Details button
        buttonDetails=new JButton();
        buttonDetails.setText("Details >>");
        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.insets=new Insets(0,5,0,5);
        gridBagConstraints.gridx=1;
        gridBagConstraints.gridy=0;
        buttonDetails.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){ buttonDetailsActionPerformed(evt); }
        });

        getContentPane().add(buttonDetails, gridBagConstraints);

        // Details panel
        panelDetails=new JPanel();
        panelDetails.setLayout(new GridBagLayout());
        gridBagConstraints=new GridBagConstraints();
        gridBagConstraints.gridx=1;
        gridBagConstraints.gridy=1;

        // Each model notifies its own panel and this dialog, and the panel for the i-th model goes
        // in row i.
        panels = new ProgressPanel[data.length];
        for (int i=0; i<data.length; i++) {
            ProgressModel model = data[i];
            ProgressPanel panel = new ProgressPanel(model);
            model.addChangeListener(panel);
            model.addChangeListener(this);

            panels[i] = panel;

            GridBagConstraints panelConstraints=new GridBagConstraints();
            panelConstraints.insets=new Insets(2,0,2,0);
            panelConstraints.gridx=0;
            panelConstraints.gridy=i;
            panelDetails.add(panel, panelConstraints);
        }

        // The details start hidden; the Details button toggles them.
        panelDetails.setVisible(false);
        getContentPane().add(panelDetails, gridBagConstraints);

        // setMinimum(1) also raises the bar's value to at least 1. With models spanning 0..10 and
        // 0..15 the maximum is 25.
        progressBarStatus.setMinimum(1);
        progressBarStatus.setMaximum( totalSteps());

        // Moves the dialog's top-left corner to the centre of the parent before pack sizes it.
        Point pt = parent.getLocation();
        Dimension sz = parent.getSize();
        pt.translate(sz.width/2, sz.height/2);
        setLocation(pt);
        pack();
    }

    /**
    * Returns sum of indivdual model widths
    */
    private int totalSteps(){
        // Each model contributes maximum minus minimum, for example 10 + 15 = 25.
        int result = 0;
        for( int i = 0; i < data.length; i++){
            ProgressModel model = data[i];
            result += ( model.getMaximum() -model.getMinimum());
        }
        return result;
    }

    private void buttonDetailsActionPerformed(ActionEvent evt) {
        if (panelDetails.isVisible()) {
            panelDetails.setVisible(false);
        } else {
            panelDetails.setVisible(true);
        }
       // Repacks so the dialog grows or shrinks around the details panel.
       pack();
    }


    /**
     * The bounds are recomputed on every event in case a model's range changed. The bar gains one
     * step per event, whatever the model's new value is, and JProgressBar clamps the value at the
     * maximum.
     */
    public void modelChanged(ProgressModelEvent e) {
        progressBarStatus.setMinimum(1);
        progressBarStatus.setMaximum( totalSteps());
        int value = progressBarStatus.getValue();
        progressBarStatus.setValue( value +1);
        ProgressModel model = (ProgressModel) e.getSource();
        String msg = model.getMsg();
        labelStatus.setText( msg);
        // The thread starts itself and calls run, and so setVisible(true), on the event thread.
        new SlightPause(this);
    }

    /**
     * Because the dialog is modal, this call returns only when the dialog is hidden.
     */
    public void run(){
        setVisible(true);

    }

   /**
    * Starts itself from its constructor. It sleeps for the delay and then runs the Runnable on the
    * Swing event thread, waiting until it finishes. Failures are logged.
    */
   public static class SlightPause extends Thread {

        private Runnable runner_;
        private int millisecDelay_;

        public SlightPause( Runnable run, int delay){
             millisecDelay_ = delay;
             runner_ = run;
             start();
        }

         public SlightPause( Runnable run){
            this( run, 5);
        }

        public void run(){
           try{
             sleep( millisecDelay_);
             SwingUtilities.invokeAndWait(runner_);
           }catch( Exception e){
              stdlog_.warn("",e);
              // interrupted() clears this thread's interrupt flag.
              interrupted();
           }
       }
   }

   /**
   * Pretends to do work
   */

   public static void main(String[] args) {
            // Demo with two models of widths 10 and 15. Each model is stepped every 500 ms, the
            // second only up to 10, and the program exits three seconds later.
            ProgressModel[] models = new ProgressModelDefault[2];
            models[0] = new ProgressModelDefault(0, 10, "Loading OBs: ");
            models[1] = new ProgressModelDefault(0, 15, "Calculating visibilities: ");

            MultipleProgressDialog dialog = new MultipleProgressDialog(new JFrame(), models);

            SwingUtilities.invokeLater(dialog);
            for (int i=1; i<=10; i++) {
                try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
                models[0].setValue(i);
            }
            for (int i=1; i<=10; i++) {
                try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
                models[1].setValue(i);
            }
            try { Thread.sleep(3000); } catch (InterruptedException e) { e.printStackTrace(); }
            System.exit(0);
    }

}
