/*
 * Distributes a cycle's programmes to panels after the operator picks the cycle in a dialog. It
 * first reads the OPC subpanel values of the cycle's programmes; when more than one value comes
 * back, the operator must confirm before going on. The distribution manager is built and run with
 * the cycle's period label. Object I/O and not-found errors are logged and reported in an error
 * dialog, and the wait cursor is restored in every case.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.phrs.distribution.ProgDistributionManagerImpl;
import org.renvivel.ohs.utilities.ObjectIOException;

public class SubpanelDistrAction extends ActionSuperclass {
    
    private static final String  rcsid="$Id: SubpanelDistrAction.java,v 1.15 2003/11/17 17:09:07 jdoe Exp $";
    
    //log4j logging facility
    private static Category stdlog_=
            Category.getInstance(SubpanelDistrAction.class);

    private JFrame parentFrame_;

    public void actionPerformedImpl(ActionEvent e) {

        Cursor c = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // Stays true unless the confirmation dialog is closed or cancelled.
            boolean doDistr = true;
            Cycle cycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_);
            // A null cycle, as when the cycle dialog is dismissed, ends the action without a
            // message.
            if (cycle != null) {
                String period = cycle.getLabel();
                stdlog_.debug("Distributing to cycle " + period);

                //check that panel projects are not assigned to subpanel already
                DBdataHelper dbAgent = DBdataHelper.getInstance();
                String condition = Phase1SelectStmt.selOpcSubpanelsFromProgrammes(
                        cycle.getCycleId());

                //get opc subpanel from the programmes
                int[] opcSubpanels = dbAgent.readIntArray(condition);
                // Only more than one value triggers the question; a single value or none proceeds
                // directly. For example, [0] goes ahead, while [0, 3] asks first.
                if (opcSubpanels.length > 1) {
                    //ask for confirmation
                    int answer = JOptionPane.showConfirmDialog(parentFrame_,
                            new Object[] {"Programs are already" +
                            " assigned to subpanels. " +
                            "Are you sure you want to continue?"},
                            "Run subpanel distribution?",
                            JOptionPane.OK_CANCEL_OPTION);
                    // Closing the dialog and pressing Cancel both stop the distribution.
                    switch (answer) {
                        case JOptionPane.CLOSED_OPTION: {
                            doDistr = false;
                            break;
                        }
                        case JOptionPane.CANCEL_OPTION: {
                            doDistr = false;
                            break;
                        }
                        // Any other answer, such as OK, keeps doDistr true.
                        default: {
                            break;
                        }
                    }
                }

                //go on with distribution
                if (doDistr) {

                    // The period label is passed both to the constructor and to
                    // distributeToPanels.
                    ProgDistributionManagerImpl distributor =
                            new ProgDistributionManagerImpl(period);
                    distributor.distributeToPanels(period);

                }
            }
        }
        catch (ObjectIOException ex5) {
            // Errors are logged and reported to the user.
            stdlog_.error("can't get period", ex5);
            // Both exception types produce the same dialog text, followed by the exception
            // message.
            JOptionPane.showMessageDialog(parentFrame_,
                    "Subpanel distribution failed or is incomplete: " + ex5.getMessage(),
                    "Subpanel distribution", JOptionPane.ERROR_MESSAGE);
        }
        catch (ObjectNotFoundException ex2) {
            stdlog_.error("can't get period", ex2);
            JOptionPane.showMessageDialog(parentFrame_,
                    "Subpanel distribution failed or is incomplete: " + ex2.getMessage(),
                    "Subpanel distribution", JOptionPane.ERROR_MESSAGE);
        } finally{
             // Restores the cursor saved before the cycle dialog, even when an exception is
             // thrown.
             parentFrame_.setCursor(c);
        }

    }


    /**
     * Constructor.
     * @param parentframe the parent frame of the action
     * @param name the name of the action
     */
    public SubpanelDistrAction(JFrame parentframe, String name) {
        super(parentframe, name);
        // Kept so the action's dialogs and cursor changes use the frame it was created for.
        parentFrame_ = parentframe;
    }
}
