/*
 * Gives every referee of a user-chosen cycle one role flag in a single database update. The
 * cycle's referees are loaded, their user ids are turned into strings, and these go to one
 * statement built by Phase1SelectStmt. A confirmation dialog follows success, while failures are
 * only logged.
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
 *  Allows the user to apply a particular role to all the referees in a given cycle (Wot view and Cc's rc role) <br>
 */
public class AssignRefWotRole extends ActionSuperclass {
  private JFrame parentFrame_;
  private static final String rcsid =
          "$Id: AssignRefWotRole.java,v 1.2 2004/02/17 14:31:55 jdoe Exp $";
  private static Category stdlog_ = Category.getInstance(AssignRefWotRole.class);

  /**
   * Constructor AssignRefWotRole.
   */
  public AssignRefWotRole(JFrame parent, String label) {
    super(parent, label);
    parentFrame_ = parent;
  }

  public void actionPerformedImpl(ActionEvent evt) {
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      // A null result means no cycle was chosen, and nothing is done.
      Cycle cycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "   Apply Ddt role to cycle :");
      if (cycle != null) {
        StorableObject[] referees = OpcDbaseMgr.getInstance().getObj(null,
                Phase1SelectStmt.wcRefereesByCycle(cycle.getCycleId()), OpcReferee.class);
        //Sets the roles for all the referees in this cycle.
        String[] refUserIds = new String[referees.length];
        // One string id per referee, in the order the query returned them.
        for (int iRef = 0; iRef < refUserIds.length; iRef++) {
          refUserIds[iRef] = String.valueOf(((OpcReferee) referees[iRef]).getUserId());
        }
        // All ids go into one statement, so the role is set for the whole cycle in a single update
        // rather than one update per referee.
        DBdataHelper.getInstance().execUpdate(
                Phase1SelectStmt.insertWotViewCcRcFlag(refUserIds));
        JOptionPane.showMessageDialog(parentFrame_, "The referees of the cycle " +
                                      cycle.getLabel() + " have now the wot view role.");
      }
    } catch (org.renvivel.ohs.core.utilities.ObjectIOException ex) {
      // Read and update failures are only logged; no dialog tells the user the role was not
      // applied.
      stdlog_.error(ex);
    } catch (ObjectNotFoundException ex) {
      stdlog_.error(ex);
    } finally {
      // Restores the cursor saved before the wait cursor, on success or failure.
      parentFrame_.setCursor(oldCursor);
    }
  }
}
