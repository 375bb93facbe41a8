/*
 * Asks the user to choose a cycle label from a list read from the database and, if the user
 * confirms, has ProgDistributionManagerImpl distribute that cycle's programmes to the panels. The
 * wait cursor is set before the dialog opens and restored in a finally block. Distribution
 * failures of the two persistence exception types are logged and shown as error dialogs.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.distribution.ProgDistributionManagerImpl;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * The SubpanelDistrAction class performs distribution of proposals to panels,
 * given a period (cycle).
 *
 */
public class SubpanelDistrAction extends ActionSuperclass {

    private JFrame parentFrame_;
    int period_;
    private static Category stdlog_ =
            Category.getInstance(SubpanelDistrAction.class);

    /**
     * Object constructor: create action which distributes the proposals of
     * a cycle chosen by the user to the panels
     *
     * @param parentFrame  Frame which displays the action .
     * @param action String label which is displayed in the button.
     */
    public SubpanelDistrAction(JFrame parentFrame, String action) {
        super(parentFrame, action);
        parentFrame_ = parentFrame;
    }

    public void actionPerformedImpl(ActionEvent evt) {
        Cursor cursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A null return means the dialog was not confirmed, and no distribution takes place.
        String cycle = this.getCycleViaDialog(parentFrame_);
        try {
            if (cycle != null) {
                stdlog_.debug("Distributing to cycle " + cycle);
                ProgDistributionManagerImpl distr = new ProgDistributionManagerImpl(cycle);
                distr.distributeToPanels(cycle);
            }
        }
        catch (ObjectIOException ie) {
            stdlog_.error("can't get perioc", ie);
            JOptionPane.showMessageDialog(parentFrame_,
                    "Subpanel distribution failed or is incomplete: " + ie.getMessage(),
                    "Subpanel distribution", JOptionPane.ERROR_MESSAGE);
        }
        catch (ObjectNotFoundException ne) {
            stdlog_.error("can't get perioc", ne);
            JOptionPane.showMessageDialog(parentFrame_,
                    "Subpanel distribution failed or is incomplete: " + ne.getMessage(),
                    "Subpanel distribution", JOptionPane.ERROR_MESSAGE);
        }
        finally { parentFrame_.setCursor(cursor); }

    }

    // Utility
    public String getCycleViaDialog(JFrame parentFrame) {

        // Get cycles from table
        String[] cyclesMenu = {""};
        try {
            // If reading fails, the menu keeps its single empty entry, so the dialog still opens.
            cyclesMenu =
                    DBdataHelper.readStringArray(Phase1SelectStmt.selAllCyclesLabel());
        } catch (Exception ce) {
            stdlog_.warn("Cannot retreive cycles:\n", ce);
        }

        JComboBox cyclesCmBx = new JComboBox(cyclesMenu);
        cyclesCmBx.setEditable(false);

        SimpleInputDialog prompt = new SimpleInputDialog(parentFrame_,
                "Enter name", "Enter cycle to be distributed: ",
                new String[]{"cycle name:"},
                new Component[]{cyclesCmBx}
        );
        prompt.show();

        // Only YES_OPTION returns the selected label; every other choice returns null.
        if (prompt.getUserChoice() == JOptionPane.YES_OPTION) {
            return (String) (cyclesCmBx.getSelectedItem());
        }
        return null;
    }

}
