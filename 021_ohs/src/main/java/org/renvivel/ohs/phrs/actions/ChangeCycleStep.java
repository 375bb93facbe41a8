/*
 * Lets the user change the step label of the cycle in the selected row of a database view.
 * actionPerformedImpl loads that cycle by its DB ID and shows a dialog with one radio button per
 * known step. When the dialog returns choice 0 and a button is selected, it writes the chosen
 * label back through OpcDbaseMgr and asks the view to fire its query-started event. The radio
 * buttons built by getStepViaDialog are kept in fields so that getSelectedStep can read them after
 * the dialog closes, which fixes that call order. A wait cursor is shown for the whole action and
 * the old cursor is put back at the end.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.CycleSteps;

/**
 * Implements 'Change step in cycle' action.
 *
 *
 */
public class ChangeCycleStep extends ActionSuperclass {

    /**
     * The parent frame.
     */
    private JFrame parentFrame_;
    /**
     * Supplies the selected row and its "DB ID" cell, and receives the query-started notification
     * after a save.
     */
    private DbbView view_;
    /**
     * Recreated on each getStepViaDialog call and null until the first dialog, so getSelectedStep
     * must not run before that call.
     */
    private JRadioButton[] stepsButton_ = null;
    private ButtonGroup stepsGroup_ = null;
    /**
     * Source of the step labels offered in the dialog.
     */
    private CycleSteps steps_ = new CycleSteps();
    private static final String rcsid = "$Id: ChangeCycleStep.java,v 1.5 2005/02/11 10:31:49 rroe Exp $";
    /**
     * standard logger.
     */
    private static Logger stdlog_ = Logger.getLogger(ChangeCycleStep.class);

    public ChangeCycleStep(JFrame parentFrame_, DbbView view_, String name) {

        super(parentFrame_, name);

        this.parentFrame_ = parentFrame_;

        this.view_ = view_;

    }

    /**
     * Performs the 'Change step in cycle' action.
     *
     * @param ae  ActionEvent
     */
    public void actionPerformedImpl(java.awt.event.ActionEvent ae) {

        // store the old cursor
        Cursor cursor = parentFrame_.getCursor();

        // set wait cursor
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A negative row means nothing is selected; getCycle reads the selected row again on its
        // own.
        int row = view_.getSelectedRow();
        try {
            stdlog_.debug("ChangeCycleStep action");
            if (row < 0) {
                JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            } else {
                int selection = 0;
                Cycle cycle = getCycle();
                String currentStep = getCurrentStep(cycle);
                String cycleLabel = getSelectedCycleLabel(cycle);
                // Both helpers return "" when getCycle gave null, so a failed lookup ends here
                // with a message instead of a save.
                if (currentStep.equals("") || cycleLabel.equals("")) {
                    JOptionPane.showMessageDialog(parentFrame_, "To perform this operation you need to check the 'Cycle' and 'Status' columns");

                } else {
                    // The save happens only when getStepViaDialog returns true and a button is
                    // selected.
                    if (getStepViaDialog(currentStep) && !getSelectedStep().equals("")) {
                        // This reads the buttons built by getStepViaDialog, so it must come after
                        // that call. If no button is selected, nothing is saved.
                        cycle.setStepLabel(getSelectedStep());
                        setCycleStep(cycle);
                        endOfAction();
                    }


                }//else

            }//else

        } catch (ObjectIOException oie) {
            // Failures from the dialog or the update are only logged; the finally block still
            // restores the cursor.
            stdlog_.error("Wrong selection of panel values", oie);

        } catch (ObjectNotFoundException onfe) {
            stdlog_.error("Wrong selection of panel values", onfe);

        } finally {
            parentFrame_.setCursor(cursor);
        }

    }
    private void endOfAction() {

        view_.fireDbbQueryStartedAction();

    }

    /**
     * Prints the cycle label to standard output, then passes the cycle to the database manager's
     * update for the Cycle class; its exceptions go to the caller.
     */
    public void setCycleStep(Cycle updatedCycle) throws ObjectIOException, ObjectNotFoundException {
        if (updatedCycle == null) {
            System.out.println("The cycle i want to save is null!");
        } else {
            System.out.println("Updating cycle: " + updatedCycle.getLabel());
        }
        OpcDbaseMgr.getInstance().updateObj(updatedCycle, Cycle.class);

    }

    /**
     * The buttons share one ButtonGroup, so at most one is selected; with none selected the result
     * stays "".
     */
    private String getSelectedStep(){
    String label = "";
        for (int i = 0; i < stepsButton_.length; i++) {
            if (stepsButton_[i].isSelected()) {
                label =  stepsButton_[i].getText();

                stdlog_.debug("step label " +label);

            }
        }
    return label;
    }

    private Cycle getCycle(){

    int row = view_.getSelectedRow();
        // The view cell holds the table's integer id, which Config maps to the cycle's unique id
        // before the lookup; a failed lookup prints the stack trace and leaves the result null.
        Integer dbId = (Integer) view_.getValueAt(row, "DB ID");
        Cycle cycle = null;
        try {
            cycle = (Cycle) OpcDbaseMgr.getInstance().getObj(Config.getCfg().tableToUniqueId(dbId.longValue(), Cycle.class), Cycle.class);

        } catch (ObjectNotFoundException e) {
            e.printStackTrace();
        } catch (ObjectIOException e) {
            e.printStackTrace();
        }

    return cycle;
        }
    
     /**
      * Returns "" for a null cycle, which the caller treats as a failed lookup.
      */
     private String getSelectedCycleLabel(Cycle currentCycle){

    String label = "";
        if (currentCycle != null) {
            label =  currentCycle.getLabel();


            }
    return label;

        }

    private String getCurrentStep(Cycle currentCycle){

    String step = "";
        if (currentCycle != null) {
            step =  currentCycle.getStepLabel();


            }
    return step;

        }
    /**
     * Prompts the user to select the CycleStep
     *
     * @param currentStep the step that is preselected in the dialog
     * @return true if the user confirmed the dialog
     */
    public boolean getStepViaDialog(String currentStep) throws ObjectIOException, ObjectNotFoundException {
        // Returns true when the dialog's user choice is 0, otherwise false.
        boolean cancel=false;
        JPanel panel = new JPanel();
        JPanel subPanel = new JPanel();
        panel.setBorder(new EtchedBorder());

        // Add one radio button per step.
        stepsGroup_ = new ButtonGroup();
        // Each description becomes one button, in array order.
        String[] stepLabels = getStepDescriptions(); //description array
        stepsButton_ = new JRadioButton[stepLabels.length];
        // With as many rows as buttons and zero columns, GridLayout stacks the buttons in one
        // column.
        subPanel.setLayout(new GridLayout(stepLabels.length, 0));
        for (int i = 0; i < stepLabels.length; i++) {
            stepsButton_[i] = new JRadioButton(stepLabels[i]);
            subPanel.add(stepsButton_[i]);
            stepsGroup_.add(stepsButton_[i]);

            // Preselects the button whose text equals the cycle's current step, so confirming
            // without a click saves that same step again.
            if(currentStep.equals(stepLabels[i]))
            stepsButton_[i].setSelected(true);

        }

        panel.add(subPanel, BorderLayout.NORTH);

        // Show the dialog
        SimpleInputDialog sid = new SimpleInputDialog(this.parentFrame_,
                "Steps ", "Select step: ", null,
                new Component[]{panel});

        sid.show();
        if (sid.getUserChoice() == 0) {
           cancel=true;
        }
        return cancel;

    }

    /**
     * Delegates to the CycleSteps instance held in steps_.
     */
    public String[] getStepDescriptions() {
        return steps_.getStepDescriptions();
    }

}
