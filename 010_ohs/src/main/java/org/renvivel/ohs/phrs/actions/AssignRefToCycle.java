/*
 * Copies every referee of one cycle into another cycle chosen by the user. actionPerformedImpl
 * asks for a source and a destination cycle and counts the referees in each. It goes on only if
 * the source has referees and the destination has none. For each source referee it updates the
 * user's affiliation for the destination cycle, then updateReferee writes a copy pointed at that
 * cycle, while a running count lets an error report how many were already copied.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
 * Assigns all the referees from Cycle1 to cycle2<br>
 * Cycle1: is provided by the user<br>
 * Cycle2: is provided by the user<br>
 * <br>
 * POSTCONDITIONS: Cycle2 will contain all the referees in cycle1.
 */
public class AssignRefToCycle extends ActionSuperclass {
  /**
   * Owner of every dialog, and the frame whose cursor shows waiting during the action.
   */
  private JFrame parentFrame_;
  private static final String rcsid =
          "$Id: AssignRefToCycle.java,v 1.3 2004/02/17 14:31:55 jdoe Exp $";
  private static Category stdlog_ = Category.getInstance(AssignRefToCycle.class);

  public AssignRefToCycle(JFrame parent, String label) {
    super(parent, label);
    parentFrame_ = parent;
  }

  public void actionPerformedImpl(ActionEvent evt) {
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Stays -1 until the cycle checks pass, so the catch blocks can tell a failure before copying,
    // which reports no count, from one during it.
    int copied = -1;
    try {
      boolean retval = true;

      //Get the cycle from source
      Cycle cycleSource = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "Cycle source");
      // A null cycle from either dialog ends the action with no change and no message.
      if (cycleSource != null) {
        //Get Cycle destination
        Cycle cycleDest = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "Cycle destination");
        if (cycleDest != null) {
          stdlog_.debug("Assigning referees from cycle " + cycleSource.getLabel() + " to cycle " +
                        cycleDest.getLabel());

          int refCycle1 = DBdataHelper.getInstance().readIntValue(
                  Phase1SelectStmt.selCountReferees(cycleSource.getCycleId()));
          int refCycle2 = DBdataHelper.getInstance().readIntValue(
                  Phase1SelectStmt.selCountReferees(cycleDest.getCycleId()));

          //Check the referees from Cycle1 are in place and that the referees in cycle2
          //are not in place.
          if (refCycle1 == 0 || refCycle2 != 0) {
            // Example: a source with 12 referees and a destination with 0 passes; a source of 12
            // and destination of 3, or a source of 0, stops here.
            String errmsg = "Error,\n in source cycle " + cycleSource.getLabel() + " there are " +
                            refCycle1 +
                            " referees (must be != 0 ),\n in destination cycle " + cycleDest.getLabel() +
                            " there are " + refCycle2 + " referees (must be 0). ";
            JOptionPane.showMessageDialog(parentFrame_, errmsg);
            // Caught by this method's own handler; since copied is still -1, the user sees only
            // the dialog above.
            throw new ObjectIOException(errmsg);
          }

          StorableObject[] referees = OpcDbaseMgr.getInstance().getObj(null,
                  Phase1SelectStmt.wcRefereesByCycle(cycleSource.getCycleId()), OpcReferee.class);

          // From here on, any failure reports how many referees were written.
          copied = 0;
          for (int iRef = 0; iRef < referees.length; iRef++) {
            OpcReferee ref = (OpcReferee) referees[iRef];
            // The affiliation is updated before the referee is written; if that write fails, the
            // affiliation change is already done but the referee is not counted.
            UpdateAffiliations.updateUserAffiliation(cycleDest, ref.getUser());
            updateReferee(cycleDest, ref);
            // Counts only referees whose two steps both completed.
            copied++;
          }

          JOptionPane.showMessageDialog(parentFrame_, "Operation performed succesfully.");
        }
      }
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException ex) {
      stdlog_.error(ex);
      if (copied >= 0) {
        JOptionPane.showMessageDialog(parentFrame_, "Error while copying referees: " + ex.getMessage() +
                                      "\n" + copied + " referees were already copied to the destination cycle.");
      }
    } catch (ObjectNotFoundException ex) {
      stdlog_.error(ex);
      if (copied >= 0) {
        JOptionPane.showMessageDialog(parentFrame_, "Error while copying referees: " + ex.getMessage() +
                                      "\n" + copied + " referees were already copied to the destination cycle.");
      }
    } finally {
      // Runs on every exit, so the wait cursor is cleared even when an exception escapes.
      parentFrame_.setCursor(oldCursor);
    }
  }

  /** For each referee --> insert a new referee (copy it and update the fields) and get the ref_id*/
  private void updateReferee(Cycle cycle, OpcReferee refereeSource) throws ObjectIOException,
          ObjectNotFoundException {
    //copy the object.
    OpcReferee newRef = (OpcReferee) refereeSource.copy();
    // Cycle id and label are set before updateIdFromUserCycle, so that call works from the
    // destination cycle, not the values copied from the source.
    newRef.setCycleId(cycle.getCycleId());
    newRef.setCycleLabel(cycle.getLabel());
    newRef.updateIdFromUserCycle();
    // Only the copy is written; the source referee object is not saved back.
    OpcDbaseMgr.getInstance().writeObj(newRef, OpcReferee.class);
  }
}
