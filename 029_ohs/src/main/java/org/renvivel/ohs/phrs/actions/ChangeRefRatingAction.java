/*
 * Replaces one referee by another on the runs selected in a DbbView, carrying over rating and
 * comment rows according to each referee's pr_flag. actionPerformedImpl resolves the single cycle
 * of the selected runs, asks for the old and new referee acronyms, and looks both up in that
 * cycle. getOldReferee stores the old referee's unique pr_flag in oldPrFlag_, and verifyNewRef
 * checks the new referee against it and may set newRefPrFlag_. The update loop picks its statement
 * from these two fields, so the calls must keep this order. Each run then reports its active
 * referees and its primary referee.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
*
* Changes the Referee of the selected runs
*
*
*/
public class ChangeRefRatingAction extends ActionSuperclass 
{
  private static Category stdlog_ = Category.getInstance(ChangeRefRatingAction.class);
  /**
   * Passed to the acronym input dialog as the field width.
   */
  private static final int ACRONYM_WITDH = 3;
  private JFrame parentFrame_;
  private DbbView view_;
  /**
   * Set by verifyNewRef: 0 when the count query with flag 0 matches every selected run, and -1
   * when it matches none. Any other count aborts the action.
   */
  private int newRefPrFlag_;
  /**
   * The pr_flag shared by the old referee across the selected runs, or -1 before it is known.
   */
  private int oldPrFlag_;
  private String oldRef_;
  private String newRef_;
  
  
  public void actionPerformedImpl (ActionEvent e) {
    
    OpcReferee oldReferee = null;
    OpcReferee newReferee = null;
    Cycle cycle = null;
    int[] selRows = new int[0];
    boolean refereeChange = false;
    
    // Reset on every invocation so a flag from an earlier use cannot steer this one's checks. The
    // column test that follows returns -1 when the view lacks "RunidHide", the column every run id
    // below is read from.
    oldPrFlag_ = -1; // default is not-existent
    
    // Test if this view support this action
    if (view_.getTable().getColIdFromName("RunidHide") == -1) {
      JOptionPane.showMessageDialog (parentFrame_, "Selected Colums-Run box \n must be selected for this operation");
      return;
    }
    
    PhrsObjectManager.getObjectManager ();
    selRows = view_.getSelectedRows();
    long runId_ = -1;
    
    try{
      stdlog_.debug("ChangeRef action");
      if (selRows == null || selRows.length == 0 
      || selRows[0] > view_.getRows()) {
        JOptionPane.showMessageDialog (parentFrame_,"No rows selected");
      } else {
        
        // The cycle must be found before the referees, because acronyms are looked up within it.
        cycle = getCycle(selRows);
        // Select old-ref
        oldReferee = getOldReferee(SimpleGuiUtil.getRefereeViaDialog(parentFrame_,"Insert the old Referee", ACRONYM_WITDH),cycle, selRows);
        newReferee = getReferee(SimpleGuiUtil.getRefereeViaDialog(parentFrame_,"Insert the new Referee", ACRONYM_WITDH), cycle);
        verifyNewRef(newReferee, selRows); // use oldPrFlag_
        refereeChange = true;
      }
           
      StringBuffer resultListReferees = new StringBuffer();
      if (refereeChange){
        for(int i = 0; i < selRows.length; i++) {
          runId_ = ((Integer)view_.getValueAt (selRows[i], "RunidHide")).longValue ();
          resultListReferees.append("\nRun id "+ runId_ + " referees: ");
          // Old flag 0, or old flag 1 with the new referee absent (-1), uses
          // transferRatedAndComment. Old flag 1 with the new referee at flag 0 uses
          // transferRatedFlagCommentRow. Any other pair runs no update and replaces the report
          // text with "No changes".
          if (oldPrFlag_ == 0 || (oldPrFlag_ == 1 && newRefPrFlag_ == -1)) {
            DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.transferRatedAndComment(oldReferee.getUserId(), newReferee.getUserId(), runId_));
          }
          else if (oldPrFlag_ == 1 && newRefPrFlag_ == 0){
            DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.transferRatedFlagCommentRow(oldReferee.getUserId(), newReferee.getUserId(), runId_));
          } else {
            resultListReferees = new StringBuffer ("No changes");
          }
          // After the update, the run's active referees and its single primary referee are read
          // back, so the message shows the state actually stored.
          String referees[] = DBdataHelper.getInstance().readStringArray (Phase1SelectStmt.selActiveReferee(runId_, cycle.getCycleId()));
          for(int j =0; j < referees.length; j++)
            resultListReferees.append(referees[j]).append(" ");
          
          resultListReferees.append(".\n The primary is: "+getPrimaryReferee(runId_));
        }
      }
      JOptionPane.showMessageDialog (parentFrame_, "Operation executed successfully: " + resultListReferees.toString());
    }  catch (ObjectIOException ex) {
      JOptionPane.showMessageDialog (parentFrame_,"Error: " + ex.getMessage());
      stdlog_.error ("Error: ", ex);
    }
    catch(ObjectNotFoundException ex) {
      JOptionPane.showMessageDialog (parentFrame_,"Error: " + ex.getMessage());
      stdlog_.error ("Error: ", ex);
    }
    
  }
  
  
  private final String getPrimaryReferee(long runIdAsLong)
  throws ObjectIOException{
    
    String[] referees;
    String primaryReferee;
    String errMsg;
    
    referees = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selPrimaryReferee(runIdAsLong));
    // Exactly one primary referee row is required. Zero or several are logged and turned into an
    // ObjectIOException that ends the whole report.
    if (referees.length == 1)
    primaryReferee = referees[0];
    else {
      errMsg = "Number primary referees in run:" + runIdAsLong
      + " are " + referees.length + " should be 1 ";
      stdlog_.error(errMsg);
      throw new ObjectIOException (errMsg);
    }

    return primaryReferee;
  }
  
  private final OpcReferee getOldReferee(String refereeAcronym,
  Cycle cycle, int[] selRows)
  throws ObjectNotFoundException, ObjectIOException {
     
    OpcReferee oldReferee = getReferee(refereeAcronym, cycle);
    oldPrFlag_ = verifyPrFlag(oldReferee, selRows);
    
    return oldReferee;
  }
  
  private final int verifyPrFlag(OpcReferee opcReferee, int[] selRows)
  throws ObjectIOException{
    int prFlag = -1;
    int[] flags;
    
    flags = getPrFlagArray(opcReferee.getUserId(), selRows);
    // The query over all selected runs must yield a single pr_flag value. No value at all, or more
    // than one, fails here.
    if (flags.length != 1) { // Pr Flag must be exist and unique
      String errMsg;
      errMsg = "The referee " + opcReferee.getRefereeAcronym()
      + " must be present with unique pr_flag in all selected runs.";
      JOptionPane.showMessageDialog(parentFrame_, errMsg);
      throw new ObjectIOException (errMsg);
    }
    else
    prFlag = flags[0];
    return prFlag;
  }
  
  private final int [] getPrFlagArray(long refereeUserId, int[] selRows)
  throws ObjectIOException {
    String wc;
    String[] runIds;
    int prFlagArray[];
    
    runIds = new String[selRows.length];
    for (int i=0; i<selRows.length; i++)
    runIds[i] = ((Integer)view_.getValueAt (selRows[i], "RunidHide")).toString ();
    // The run ids are joined with ", " into the list that selPrFlagFromRun filters on.
    wc = TextUtils.arrayToString (runIds, ", ", false);
    prFlagArray = DBdataHelper.getInstance().readIntArray(
	    Phase1SelectStmt.selPrFlagFromRun(wc, refereeUserId));
    
    return prFlagArray;
  }

  private final void verifyNewRef(OpcReferee newReferee, int[] selRows)
  throws ObjectIOException{
    
    String errMsg = null;
    String wc;
    int[] newPrFlagArray = null;
    
    newPrFlagArray = getPrFlagArray(newReferee.getUserId(), selRows);
    // With an old flag of 0, the new referee must not appear in any selected run; newRefPrFlag_ is
    // left unchanged on this path.
    if (oldPrFlag_ == 0) {
      if (newPrFlagArray.length != 0) {
        errMsg = "The new referee " + newReferee.getRefereeAcronym()
        + " is already normal referee (as the old one) in some selected runs.";
        throw new ObjectIOException (errMsg);
      }
    }
    else if (oldPrFlag_ == 1) { // No referee must exist with pr_flag = 1
      // With an old flag of 1, the new referee may have at most one flag value, and that value
      // must not be 1.
      if (newPrFlagArray.length > 1
	  || (newPrFlagArray.length == 1
	      && newPrFlagArray[0] == 1)) {
        errMsg = "The new referee " + newReferee.getRefereeAcronym()
        + " must have all the selected runs with same assignements and no pr_flag = 1 ";
        throw new ObjectIOException (errMsg);
      }
      wc = listRunToString(selRows);
      // Worked case: with three runs selected, a count of 3 sets newRefPrFlag_ to 0, a count of 0
      // sets it to -1, and a count of 1 or 2 aborts because the runs differ.
      int result = DBdataHelper.getInstance ().readIntValue(Phase1SelectStmt.countRatedCommented(wc, newReferee.getUserId(), 0));
      if (selRows.length == result)
        newRefPrFlag_ = 0;
      else if (result == 0) 
        newRefPrFlag_ = -1;
        else {
        errMsg = "The new referee " + newReferee.getRefereeAcronym()
          + " must have all the runs with same assignements and no pr_flag = 1 ";
        throw new ObjectIOException (errMsg);
      }
    } 
  }
  
  private final String listRunToString(int[] selRows){
    String wc;
    String[] runIds;
    
    runIds = new String[selRows.length];
    for (int i=0; i<selRows.length; i++)
      runIds[i] = ((Integer)view_.getValueAt (selRows[i], "RunidHide")).toString ();
    
    wc = TextUtils.arrayToString (runIds, ", ", false);
    return wc;
  }
  
  private final OpcReferee getReferee(String refereeAcronym,
  Cycle cycle)
  throws ObjectNotFoundException, ObjectIOException {
    
    StorableObject[] storableObject;
    OpcReferee referee = null;
    String wc;
    String errMsg;
    
    OpcDbaseMgr opcDbaseManager = OpcDbaseMgr.getInstance ();
    wc = Phase1SelectStmt.wcCurrReferee(cycle.getCycleId(), refereeAcronym);
    
    // Go get the referee
    storableObject = opcDbaseManager.getObj(null, wc, OpcReferee.class);
    // The acronym must match exactly one current referee in the cycle. Otherwise a dialog names
    // the acronym and the cycle label before the exception is thrown.
    if (storableObject.length == 1)
      referee = (OpcReferee)storableObject[0];
    else {
      errMsg = "The referee " + refereeAcronym
      + " doesn't exist in cycle " + cycle.getLabel();
      JOptionPane.showMessageDialog(parentFrame_, errMsg);
      throw new ObjectIOException (errMsg);
    }
    
    return referee;
  }
  
  private final Cycle getCycle(int[] selRows) throws
  ObjectNotFoundException, ObjectIOException {
    
    Cycle cycle = null;
    String wc;
    String[] runIds;
    int[] cycleIds = null;
    
    runIds = new String[selRows.length];
    for (int i=0; i<selRows.length; i++)
      runIds[i] = ((Integer)view_.getValueAt (selRows[i], "RunidHide")).toString ();
    wc = TextUtils.arrayToString (runIds, ", ", false);
    // All selected runs must share one cycle id. If several are found, the action stops before any
    // referee prompt.
    cycleIds = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selCyclesFromRun(wc));
    
    // There must be only one
    if (cycleIds.length == 1) {
      PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager ();
      cycle =  (Cycle) objectManager.getBusObjNoRecursive (cycleIds[0], Cycle.class);
    }
    else {
      JOptionPane.showMessageDialog (parentFrame_, "Selected Runs belong to more than one cycle");
      throw new ObjectIOException ("Selected Runs belong to more than one cycle");
    }
    
    return cycle;
  }
  
  /**
  *
  * initializes instances fields
  */
  private final void initFields () {
    newRefPrFlag_ = -1; // meaning does not exist
    oldPrFlag_ = -1; // meaning does not exist
    oldRef_ = null;
  }
  
  /**
  * creates the action
  */
  public ChangeRefRatingAction (JFrame parentFrame, 
    DbbView view, 
    String name) {
      super(parentFrame, name);
      initFields();
      this.parentFrame_ = parentFrame;
      this.view_ = view;
  }
}
