/*
 * Copies the referees of one cycle into another cycle that has none yet. The user picks a source
 * cycle and then a destination cycle, and the referee counts of both are checked. Then, for each
 * source referee, the user first gets an affiliation for the destination cycle if one is missing,
 * and a copy of the referee moved to the destination cycle is written. The copied counter tells
 * the error handlers how far the loop got, and the cursor is restored in a finally block on every
 * exit.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Assign the referees of a Phase 1 cycle to another cycle. Assign also
 * the institutions and updates the database.
 */

public class AssignRefToCycle extends ActionSuperclass {
    // main window parent frame
    private JFrame parentFrame_;

    private static final String rcsid = "$Id: AssignRefToCycle.java,v 1.1 2004/01/15 13:21:22 ddorigo Exp $";

    private static Category stdlog_ = Category.getInstance(AssignRefToCycle.class);

    /**
     * Constructor. Creates the action with a listener for the menu item.
     * 
     * @param parentFrame
     *      Frame (usually main GUI frame)
     * @param statusBar
     *      StatusBar
     */

    public AssignRefToCycle(JFrame parentFrame, String statusBar) {
        super(parentFrame, statusBar);
        parentFrame_ = parentFrame;
    }

    public void actionPerformedImpl(ActionEvent e) {
        boolean doit = true;
        // Note that this operation
        // might take some time
        // so change the cursor into an hourglass
        Cursor cursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        Cycle cycleSource = null;
        // A value of -1 means the referee list has not been read yet; the catch blocks show their
        // progress dialog only once this is 0 or more, so failures while choosing cycles or
        // counting referees are only logged.
        int copied = -1;
        try {
            cycleSource = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "Cycle source");
            if (cycleSource == null) return;
            Cycle cycleDest = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "Cycle destination");
            // Cancelling either dialog returns null and ends the action; the finally block still
            // resets the cursor.
            if (cycleDest == null) return;
            stdlog_.debug("Assigning referees from cycle " + cycleSource.getLabel() + " to cycle "
                    + cycleDest.getLabel());
            DBdataHelper db = DBdataHelper.getInstance();
            int refCountSrc = db.readIntValue(Phase1SelectStmt.selCountReferees(cycleSource.getCycleId()));
            int refCountDst = db.readIntValue(Phase1SelectStmt
                    .selCountReferees(cycleDest.getCycleId()));
            // The source must have referees and the destination none. Source 12 with destination 0
            // goes on, while source 12 with destination 3, or source 0, stops here.
            if (refCountSrc == 0 || refCountDst != 0) {
                String errorMsg = "Error," + "\n in source cycle " + cycleSource.getLabel()
                        + " there are " + refCountSrc + " referees (must be != 0 ),"
                        + "\n in destination cycle " + cycleDest.getLabel() + " there are "
                        + refCountDst + " referees (must be 0). ";
                JOptionPane.showMessageDialog(parentFrame_, errorMsg);
                // The user has already seen the message above, and because copied is still -1 the
                // catch block below only logs this exception.
                throw new ObjectIOException(errorMsg);
            }
            StorableObject[] allRefereesArray = OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcRefereesByCycle(cycleSource.getCycleId()), OpcReferee.class);
            // Set to 0 just before the loop so that a failure on the first referee reports 0
            // copied.
            copied = 0;
            for (int i = 0; i < allRefereesArray.length; i++) {
                OpcReferee selectedRef = (OpcReferee) allRefereesArray[i];
                EsoUser us = selectedRef.getUser();
                // The affiliation is handled before the referee write. Writes already done stay in
                // place if a later referee fails, which is why the error dialog reports the count.
                updateAffiliation(cycleDest, us);
                updateReferee(cycleDest, selectedRef);
                copied++;
            }
            JOptionPane.showMessageDialog(parentFrame_, "Operation performed succesfully.");
        }
        catch (ObjectIOException e1) {
            stdlog_.error(e1);
            // Reports how many referees were fully written before the failure; a failure on the
            // fourth referee reports 3.
            if (copied >= 0) {
                JOptionPane.showMessageDialog(parentFrame_, "Error while copying referees: "
                        + e1.getMessage() + "\n" + copied
                        + " referees were already copied to the destination cycle.");
            }
        }
        catch (ObjectNotFoundException e2) {
            stdlog_.error(e2);
            if (copied >= 0) {
                JOptionPane.showMessageDialog(parentFrame_, "Error while copying referees: "
                        + e2.getMessage() + "\n" + copied
                        + " referees were already copied to the destination cycle.");
            }
        }
        finally {
            parentFrame_.setCursor(cursor);
        }
    }

    /**
     * Writes a copy, so the referee read from the source cycle is left unchanged; the id refresh
     * runs only after the destination cycle id and label are set on the copy.
     */
    private void updateReferee(Cycle cycle, OpcReferee selectedRef) throws ObjectIOException,
            ObjectNotFoundException
    {
        OpcReferee updatedRef = (OpcReferee) selectedRef.copy();
        updatedRef.setCycleId(cycle.getCycleId());
        updatedRef.setCycleLabel(cycle.getLabel());
        updatedRef.updateIdFromUserCycle();
        OpcDbaseMgr.getInstance().writeObj(updatedRef, OpcReferee.class);
    }

    /**
     * Acts only when the user has no affiliation for the destination cycle. It reuses the last
     * affiliation's id, country code and institution, bound to the destination cycle with 0L as
     * the last argument, and then stores the user. A user with no affiliation at all only gets a
     * warning and a dialog; no exception is thrown, so that referee is still copied.
     */
    private void updateAffiliation(Cycle cycle, EsoUser us) throws ObjectIOException {
        if (us.getAffiliation(cycle.getCycleId()) == null) {
            Affiliation lastAffOfUser = us.getLastAffiliation();
            if (lastAffOfUser == null) {
                String errorMsg = "The user " + us.getSurnameDL() + " having id " + us.getTableId()
                        + " has no affiliations. No update";
                stdlog_.warn(errorMsg);
                JOptionPane.showMessageDialog(parentFrame_, errorMsg);
            }
            else {
                String institution = lastAffOfUser.getInstitution();
                us.setAffiliation(new Affiliation(lastAffOfUser.getId(), cycle, lastAffOfUser
                        .getCountryCode(), institution, 0L));
                OpcDbaseMgr.getInstance().update(us, EsoUser.class);
            }
        }
    }

}
