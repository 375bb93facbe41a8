package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

public class ChangeRefRatingAction extends ActionSuperclass {


  /**
   *New pr_flag associated to the referee.
   */
  private int newRefPrFlag_ = -1;

  /**
   *Old pr_flag associated to the referee.
   */
  private int oldPrFlag_ = -1;

  /**
   *Label for the referee to be replaced.
   */
  private String oldRef_ = null;

  /**
   *Label for the referee selected in the list.
   */
  private String newRef_ = null;

  /**
   *Number of acronym characters (for the input request).
   */
  private final static int ACRONYM_WITDH = 3;

  /**
   * Parent frame (for the dialog).
   */
  private JFrame parentFrame_ = null;

  /**
  * Reference to the table view.
  */
  private DbbView view_ = null;


  /**
   * Constructor, initialises variables.
   *
   * @param parentFrame the frame for dialog boxes.
   * @param view the table view of runs.
   * @param actionLabel the label of the button.
   */
  public ChangeRefRatingAction(JFrame parentFrame, DbbView view,
                                 String actionLabel) {
    super(parentFrame, actionLabel);
    parentFrame_ = parentFrame;
    view_ = view;
  }


  /**
   * Transfers the rating of an old referee to a new one in the selected runs.
   *
   * @param ev the action event (not used).
   */
  public void actionPerformedImpl(ActionEvent ev) {
    // Reset on every invocation so a flag left over from an earlier run cannot steer which
    // transfer statement is chosen below.
    oldPrFlag_ = -1;

    // check that run id col is displayed otherwise exit
    int idx = view_.getTable().getColIdFromName("RunidHide");
    // Every later step reads run ids from the "RunidHide" column, so without it no run could be
    // identified.
    if (idx == -1) {
        JOptionPane.showMessageDialog(parentFrame_, "Selected Colums-Run box \n must be selected for this operation");
        return;
    }

    PhrsObjectManager oman = PhrsObjectManager.getObjectManager();

    int [] selectedRows = view_.getSelectedRows();
    Integer rawRunId = null; //current run id raw value
    long runId = -1;
    boolean isOk = false;
    org.renvivel.ohs.dfs.Cycle cycle=null;
    OpcReferee oldRef = null;  //old referee
    OpcReferee newRef = null; //new referee

    try {
      stdlog_.debug("ChangeRef action");
      int [] checkedRows = new int [0];

      //get the cycle (and verify that they are all from the same cycle)
      //ask for old referee and verify it is unique in the cycle
      if(selectedRows!=null && selectedRows.length!=0 && selectedRows[0]<=view_.getRows()) {
          // Must come first: both referee lookups are scoped to this single cycle, and it throws
          // when the runs span more than one.
          cycle = getCycle(selectedRows);
          String tempRef = SimpleGuiUtil.getRefereeViaDialog(parentFrame_, "Insert the old Referee",
                                                         ACRONYM_WITDH);
          // Sets oldPrFlag_ as a side effect; verifyNewRef below reads it, so this call has to
          // precede that one.
          oldRef = getOldReferee (tempRef, cycle, selectedRows);
          //get new referee and check constraints
          tempRef = SimpleGuiUtil.getRefereeViaDialog(parentFrame_, "Insert the new Referee",
                                                                 ACRONYM_WITDH);
          newRef = getReferee(tempRef, cycle);
          // Sets newRefPrFlag_ when the old flag is 1; the update branches below depend on that
          // value.
          verifyNewRef(newRef, selectedRows);

          // Reached only if no lookup or check threw, so the database is touched only after all
          // constraints pass.
          isOk = true;
      } else {
        JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      }

      //update database
      String message;
      StringBuffer buff = new StringBuffer();

      if(isOk) {
        //update rows for this run
        String[] activeReferees;
        //set new active referee
        for (int i = 0;  i < selectedRows.length; i++) {
          rawRunId = ((Integer) view_.getValueAt(selectedRows[i], "RunidHide"));
          runId = ((Integer) rawRunId).longValue();
          buff.append("\n").append("Run id ").append(runId).append(" referees: ");
          String sql = "";
          //change  if rated and commented flag
          if (oldPrFlag_ == 0) {
              sql = Phase1SelectStmt.transferRatedAndComment(oldRef.getUserId(),
                                                      newRef.getUserId(), runId);
              DBdataHelper.getInstance().execUpdate(sql);
          }
          else if (oldPrFlag_ == 1 && newRefPrFlag_ == -1) {
            sql = Phase1SelectStmt.transferRatedAndComment(oldRef.getUserId(),
                                                      newRef.getUserId(), runId);
              DBdataHelper.getInstance().execUpdate(sql);
          }
          else if (oldPrFlag_ == 1 && newRefPrFlag_ == 0) {
            sql = Phase1SelectStmt.transferRatedFlagCommentRow(oldRef.getUserId(),
                                                      newRef.getUserId(), runId);
              DBdataHelper.getInstance().execUpdate(sql);
          }
          else {
              // Replaces the whole buffer, dropping the text already gathered for earlier runs.
              buff = new StringBuffer("No changes");
          }

          // Re-read after the update so the message reports the referees as they now stand in the
          // database.
          activeReferees = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.
                  selActiveReferee(runId, cycle.getCycleId() ));
          for(int j=0; j<activeReferees.length; j++) {
            buff.append(activeReferees[j]).append(" ");
          }
          // Throws if the run does not have exactly one primary, which ends the loop and skips the
          // success dialog.
          buff.append(".\n The primary is: ").append(getPrimaryReferee(runId));
        } //end of for

      }//end of if(isOk)


        // Also shown when isOk is false, in which case the buffer is empty.
        message = "Operation executed successfully: " + buff.toString();
        JOptionPane.showMessageDialog(parentFrame_, message);

    } catch (ObjectIOException ex) {
      String message = "Error: " + ex.getMessage();
      JOptionPane.showMessageDialog(parentFrame_, message);
      stdlog_.error("Error: " , ex);
    }  catch (ObjectNotFoundException ex) {
      String message = "Error: " + ex.getMessage();
      JOptionPane.showMessageDialog(parentFrame_, message);
      stdlog_.error("Error: " , ex);
    }

  }


   /**
    * Returns the primary referee of the given run.
    *
    *
    * @param runId the run id.
    * @return the primary referee
    * @throws ObjectIOException if the run has not exactly one primary referee.
    */
   private String getPrimaryReferee(long runId) throws ObjectIOException {

       String primaryReferee = "";
       String[] result = DBdataHelper.getInstance().
           readStringArray(Phase1SelectStmt.selPrimaryReferee(runId));
       // Zero or several primaries are both treated as an error rather than picking one.
       if(result.length !=1) {
           String message = "Number primary referees in run:" + runId +
                             " are " + result.length + " should be 1 ";
           stdlog_.error(message);
           throw new ObjectIOException(message);
       }

       primaryReferee = result[0];
       return primaryReferee;
   }


  /**
   * Get the old referee from database and check its rating flag.
   *
   * @param oldAcr the acronym of the old referee.
   * @param cycle the cycle to which the referees belongs.
   * @param selectedRows the array ojf raws to be changeds.
   *
   * @return the old Refereee.
   * throws ObjectIOException if the old referee is not found in
   *         the cycle or has no unique pr_flag in the selected runs.
   */
   private OpcReferee getOldReferee (String oldAcr, org.renvivel.ohs.dfs.Cycle cycle,
                                     int[] selectedRows) throws ObjectNotFoundException,
       ObjectIOException {

       OpcReferee oldRef = getReferee(oldAcr, cycle);

       //get  pr_flag
       oldPrFlag_ = verifyPrFlag(oldRef, selectedRows);
       return oldRef;
   }



   /**
    * Verify that the referee has the same pr_flag in all selected runs
    * and returns it.
    *
    * @param ref the referee.
    * @param selectedRows the array ojf raws to be changeds.
    *
    * @return the pr_flag.
    * throws ObjectIOException if the pr_flag is missing or not unique.
    */
   private int verifyPrFlag(OpcReferee ref,
                            int[] selectedRows) throws ObjectIOException{

       int prFlag = -1;

       //check old_pr_flag
       int[] prFlagArray = getPrFlagArray(ref.getUserId(), selectedRows);

       // Length 0 means the referee is absent from the runs; more than 1 means the flag differs
       // between runs.
       if (prFlagArray.length != 1) {
           String message = "The referee " + ref.getRefereeAcronym() +
                            " must be present with unique pr_flag in all selected runs.";
           JOptionPane.showMessageDialog(parentFrame_, message);
           throw(new ObjectIOException(message));
       }

       prFlag = prFlagArray[0];
       return prFlag;
   }


   /**
    * Returns the pr_flag values found for this referee in the selected runs; duplicates per run
    * are left to the query.
    */
   private int[] getPrFlagArray(long refId,
                            int[] selectedRows) throws ObjectIOException {

       Integer runId;

       //check old_pr_flag
       String [] runList = new String [selectedRows.length];
       for (int i = 0; i <  selectedRows.length; i++) {
           runId = (Integer) view_.getValueAt(selectedRows[i], "RunidHide");
           runList[i] = runId.toString();
       }
       // Joins the ids with ", ", for example 101, 102, 205.
       String runIdList = org.renvivel.ohs.core.utilities.TextUtils.arrayToString(runList, ", ", false);


       int[] prFlagArray = DBdataHelper.getInstance().readIntArray( Phase1SelectStmt.
                                                         selPrFlagFromRun(runIdList, refId));

       return prFlagArray;
   }



  /**
   * Verify that the new referee is compatible with the old one in the
   * selected runs and set the new referee pr_flag.
   *
   * @param ref the new referee.
   * @param selectedRows the array of raws to be changeds.
   *
   *
   * throws ObjectIOException if the new referee assignments do not
   *         allow the transfer.
   */
  private void verifyNewRef(OpcReferee ref, int[] selectedRows)
                            throws ObjectIOException {

    Object currentObj= null;
    int prFlag = -1;
    String message;

    //check that new are associated in selected runs
    int[] prFlagArray = getPrFlagArray(ref.getUserId(), selectedRows);

    // With flag 0, the new referee must not already appear in any selected run.
    if(oldPrFlag_==0) {
        if(prFlagArray.length!=0) {
            message = "The new referee " + ref.getRefereeAcronym() +
                      " is already normal referee (as the old one) in some selected runs.";
            throw new ObjectIOException(message);
        }
    }
    else if (oldPrFlag_ == 1) {

        // With flag 1, the new referee may have at most one flag value, and it must not be 1.
        if(prFlagArray.length>1 || (prFlagArray.length==1 && prFlagArray[0]==1) ) {
            message = "The new referee " + ref.getRefereeAcronym() +
                        " must have all the selected runs with same assignements "  +
                        "and no pr_flag = 1 ";
            throw new ObjectIOException(message);
        }

        String runList = listRunToString(selectedRows);
        int i = DBdataHelper.getInstance().readIntValue( Phase1SelectStmt.
                                                         countRatedCommented(runList, ref.getUserId(), 0));

        // The count must cover either all selected runs or none; a partial match would make the
        // runs need different updates.
        if(selectedRows.length == i  ) {
            newRefPrFlag_ = 0;
        } else if(i==0) {
            newRefPrFlag_ = -1;
        }
        else {
            message = "The new referee " + ref.getRefereeAcronym() +
                      " must have all the runs with same assignements "  +
                      "and no pr_flag = 1 ";
            throw new ObjectIOException(message);
        }

    }

  }


    /*
     * List the selected run ids as a comma separated string.
     */
    private String listRunToString(int[] selectedRows) {
        String [] runList = new String [selectedRows.length];
        Integer runId;

        for (int i = 0; i <  selectedRows.length; i++) {
            runId = (Integer) view_.getValueAt(selectedRows[i], "RunidHide");
            runList[i] = runId.toString();
        }

        String runIdList = org.renvivel.ohs.core.utilities.TextUtils.arrayToString(runList, ", ", false);

        return runIdList;
    }


  /**
     * Asks database for the referee corresponding to the acronym passed
     * as a parameter, and returns it. It throws an exception
     * if the given referee doesn't exist or is not unique.
     *
     * @param acronym  the referee acronym .
     * @param cycle the cycle to which the referees belongs.
     *
     * @return  the referee requested.
     * @exception ObjectNotFoundException.
     */
    private OpcReferee getReferee(String acronym, Cycle cycle)
      throws  ObjectNotFoundException, ObjectIOException {

    Object currentObj= null;
    OpcReferee referee = null;

    currentObj = OpcDbaseMgr.getInstance().getObj(null,
                     Phase1SelectStmt.wcCurrReferee(cycle.getCycleId(), acronym),
                     OpcReferee.class);
    // Zero matches and several matches are both rejected, so an acronym must be unique within the
    // cycle.
    if(((StorableObject[])currentObj).length==1) {
        referee = (OpcReferee)((StorableObject[]) currentObj)[0];
    } else {
         JOptionPane.showMessageDialog(parentFrame_, "The referee " + acronym +
                                         " doesn't exist in cycle " + cycle.getLabel());

        throw new ObjectIOException("The referee " + acronym +
                                         " doesn't exist in cycle " + cycle.getLabel()
                                         );
    }

   return referee;
 }


    /**
     * Asks database for the cycle of the runs passed
     * as a parameter. It throws an exception if the rows is from
     * 0 or more than one cycle.
     *
     * @param selectedRows the array ojf raws to be changeds.
     *
     * @return the cycle of the selected Rows.
     * @exception ObjectNotFoundException, ObjectIOException if not all same cycle.
     */
    private Cycle getCycle(int[] selectedRows)
        throws ObjectNotFoundException, ObjectIOException {

        Object currentObj= null;
        Cycle cycle =null;
        Integer runId;

        String [] runList = new String [selectedRows.length];

        for (int i = 0; i <  selectedRows.length; i++) {
            runId = (Integer) view_.getValueAt(selectedRows[i], "RunidHide");
            runList[i] = runId.toString();
        }

        String runIdList = org.renvivel.ohs.core.utilities.TextUtils.arrayToString(runList, ", ", false);

        int[] cycleIds = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.selCyclesFromRun(runIdList));

        // Zero cycles is also rejected here, though the message speaks only of more than one.
        if(cycleIds.length==1) {
        cycle =(Cycle)PhrsObjectManager.getObjectManager().getBusObjNoRecursive(cycleIds[0],
                                        org.renvivel.ohs.dfs.Cycle.class);
        } else {
            JOptionPane.showMessageDialog(parentFrame_, "Selected Runs belong to more than one cycle");

            throw new ObjectIOException("Selected Runs belong to more than one cycle"
                                            );
        }
        return cycle;
    }



  // Static class init

  static {
    // Runs before any instance exists, so stdlog_ is set before actionPerformedImpl can log.
    stdlog_ = Category.getInstance(ChangeRefRatingAction.class);
  }

  private final static Category stdlog_;

    // End of static class init
}
