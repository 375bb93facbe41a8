/*
 * Edits which referees are attached to every run of one observing programme, where the programme
 * is the row selected in a table view. actionPerformedImpl loads the programme from the row's "DB
 * ID" and shows a dialog with four radio buttons. It then calls the add, remove, change or
 * set-primary helper. Each helper loads all of the programme's runs and builds the acronym choices
 * from the first run, asks the user, sends one update per run (and per chosen referee), and then
 * reports the first run's referees. oldPrFlag_ is shared state: getOldReferee writes it and
 * verifyNewRef reads it, so in a change the old referee must be resolved before the new one is
 * checked.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
 * Failures from the helpers come back as ObjectIOException or ObjectNotFoundException, and
 * actionPerformedImpl shows and logs them.
 */
public class ChangeRefRatingAction extends ActionSuperclass {

  /**
   * New buttons are created on each action and read only after the operation dialog closes;
   * sharing one ButtonGroup keeps exactly one selected.
   */
  private JRadioButton reassignName_;
  private JRadioButton deleteName_;
  private JRadioButton addName_;
  private JRadioButton primaryName_;
  
  /**
   * Holds the pr_flag of the referee that getOldReferee resolved last, and -1 when none has been
   * resolved; verifyNewRef acts only when it is 0 or 1.
   */
  private int oldPrFlag_=-1;

  /**
   * Passed as the width argument to every referee selection dialog.
   */
  private final static int ACRONYM_WITDH = 3;

  private JFrame parentFrame_;

  private DbbView view_;

  private String oldRef_ = null;

  private String newRef_;

  private static Logger stdlog_ = Logger.getLogger(ChangeRefRatingAction.class);

  public ChangeRefRatingAction(JFrame parent, DbbView view, String title) {
    super(parent, title);

    parentFrame_ = parent;
    view_ = view;

  }

  public void actionPerformedImpl(ActionEvent e) {
      // Reset on each action so that a flag from an earlier action cannot steer verifyNewRef.
      oldPrFlag_ = -1;
    int row = view_.getSelectedRow();
    long runId = -1;
    OpcReferee oldRef = null;
    OpcReferee newRef = null;
    ObsProgramme op = null;

    try {
      stdlog_.debug("ChangeRef action");
      if (row < 0) {
        JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
        return;
      } else {
        // The view's "DB ID" column holds an Integer table id, which tableToUniqueId turns into
        // the unique id used to load the ObsProgramme.
        long progId = ((Integer) view_.getValueAt(row, "DB ID")).longValue();
        op = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
            Config.getCfg().tableToUniqueId(progId, ObsProgramme.class),
            ObsProgramme.class);
        ButtonGroup bgroup = new ButtonGroup();
        primaryName_ = new JRadioButton();
        primaryName_.setSelected(false);
        addName_ = new JRadioButton();
        addName_.setSelected(false);
        deleteName_ = new JRadioButton();
        deleteName_.setSelected(false);
        reassignName_ = new JRadioButton();
        // The change operation is preselected, so confirming without touching the buttons performs
        // a change.
        reassignName_.setSelected(true);

        bgroup.add(primaryName_);
        bgroup.add(addName_);
        bgroup.add(deleteName_);
        bgroup.add(reassignName_);

        // Labels and components pair by position: SET goes with primaryName_, ADD with addName_,
        // CHANGE with reassignName_ and REMOVE with deleteName_.
        SimpleInputDialog d1 = new SimpleInputDialog(parentFrame_,
            "Select Operation ", "Add/Reassign/Remove : ", new String[] {
                "SET Primary Referee in rating list",
                "ADD Referee to rating list",
                "CHANGE Referee in rating list",
                "REMOVE Referee from rating list", }, new Component[] {
                primaryName_, addName_, reassignName_, deleteName_ });
        d1.show();
        // Only a user choice of 0 dispatches an operation; any other value leaves the database
        // untouched.
        if (d1.getUserChoice() == 0) {
          if (deleteName_.isSelected()) {
            deleteReferee(op);
          } else if (reassignName_.isSelected()) {
            reassignReferee(op);
          }
          else if (addName_.isSelected()) {
            addReferee(op);
          } else if (primaryName_.isSelected()) {
            primaryReferee(op);
          }
        }

      }

    } catch (ObjectIOException exc) {

      // Validation failures thrown by the helpers end up here as well. For verifyPrFlag the user
      // therefore sees its own dialog followed by this one.
      JOptionPane.showMessageDialog(parentFrame_, "Error: " + exc.getMessage());
      stdlog_.error("Error: ", exc);
    } catch (ObjectNotFoundException exc2) {
      JOptionPane.showMessageDialog(parentFrame_, "Error: " + exc2.getMessage());
      stdlog_.error("Error: ", exc2);
    }

  }

  /**
   * Moves rated comments from an old referee to a new one on every run, after checking that the
   * two referees' pr_flags are compatible.
   */
  private void reassignReferee(ObsProgramme op) throws ObjectIOException, ObjectNotFoundException {
    String oldRef;
    OpcReferee oldRefOb = null;
    OpcReferee newRefOb = null;
    boolean auth = false;
    StorableObject[] runs = OpcDbaseMgr.getInstance().getObj(null,
        Phase1SelectStmt.wcRuns(op.getTableId()), ObsRun.class);
    // Choice lists are built from the first run only, and the updates below are applied to all
    // runs.
    ObsRun sampleRun = (ObsRun) runs[0];

    String[] oldRefs =
        DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selActiveReferee(sampleRun.getTableId(), op.getCycle()));

    // Only referees that are active on the sample run can be picked as the old one.
    String[] insRef = SimpleGuiUtil.getRefereeViaDialog(parentFrame_, 
        "Insert the old Referee", ACRONYM_WITDH, oldRefs);
    
    // Candidates for the new referee are the cycle's referees that are not active on the sample
    // run.
    String[] newRefNames = getNotRatedRefList(op.getCycle(), sampleRun);
    
    if (insRef.length != 0) {
      oldRef = insRef[0];
      // Also stores the old referee's pr_flag in oldPrFlag_, and the verifyNewRef call a few lines
      // down depends on that value.
      oldRefOb = getOldReferee(oldRef, op);
      String[] newRefTemp = SimpleGuiUtil.getRefereeViaDialog(parentFrame_,
          "Insert the new Referee", ACRONYM_WITDH, newRefNames);
      // If the second dialog returns nothing, auth stays false, so no run is changed, but the
      // result message is still shown.
      if (newRefTemp.length>0){
          //this is the list that is chosen but with one element
          newRefOb = getReferee(newRefTemp[0], op.getCycle());
          // Throws when the new referee conflicts with the old one's pr_flag, which skips every
          // update.
          verifyNewRef(newRefOb, op);
          auth = true;
      }
     
     
    }

            
    if (auth) {
      for (int r = 0; r < runs.length; r++) {
        ObsRun sRun1 = (ObsRun) runs[r];
        // The copy must come before the delete, because the old referee's rated comment row is the
        // source for the copy.
        DBdataHelper.getInstance().execUpdate(
            Phase1SelectStmt
                .copyRatedComment(oldRefOb.getUserId(), newRefOb.getUserId(),
                    sRun1.getTableId()));
        DBdataHelper.getInstance().execUpdate(
            Phase1SelectStmt.deleteRatedComment(oldRefOb.getUserId(), sRun1
                .getTableId()));
      }
    }
    // Runs even when nothing was changed, so it doubles as a display of the current state.
    showOperationResult(op, sampleRun);

  }

  /**
   * Builds the report from one run: each active acronym in quotes, followed by the primary referee
   * or referees.
   */
  private void showOperationResult(ObsProgramme op, ObsRun run) throws ObjectIOException {
    StringBuffer str = new StringBuffer();
    
    str.append("\nProg id ").append(op.getProposalCode()).
    append(" referees: ");
    String[] getAllRefereeAcr = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selActiveReferee(run.getTableId(), op.getCycle()));
    for (int i = 0; i < getAllRefereeAcr.length; i++) {
        str.append(" \"").append(getAllRefereeAcr[i]).append("\" ");
    }
    
   
    str.append(".\n The primary is: \"").
    append(getPrimaryReferee(run.getTableId())).append("\"") ;
    JOptionPane.showMessageDialog(parentFrame_, "Operation executed successfully: "
            +str.toString()) ;
  }

    /**
     * Makes every chosen referee active on every run of the programme.
     */
    private void addReferee(ObsProgramme op) throws ObjectIOException, ObjectNotFoundException{
        boolean selected = false;
        OpcReferee rfrs[] = null;
        StorableObject runs[] = OpcDbaseMgr.getInstance().getObj(null,
            Phase1SelectStmt.wcRuns(op.getTableId()), ObsRun.class);
        ObsRun sampleRun = (ObsRun) runs[0];        
        String[] refNames = getNotRatedRefList(op.getCycle(), sampleRun);
        
        String[] inputRefNames = SimpleGuiUtil.getRefereeViaDialog(parentFrame_,
                "Insert the Referee to be ADDED", ACRONYM_WITDH, refNames);
        
        if (inputRefNames.length>0){
            // Every chosen acronym is resolved before the first insert, so one unknown acronym
            // aborts the whole add with nothing inserted.
            rfrs = new OpcReferee[inputRefNames.length];
            for (int i = 0; i < inputRefNames.length; i++) {
                rfrs[i] = getReferee(inputRefNames[i], op.getCycle());
            }   
            selected = true;
        }
        
        if (selected) {
            for (int i = 0; i < rfrs.length; i++) {
                OpcReferee ref= rfrs[i];
                // Sends one insert per referee per run; for example, 2 referees and 3 runs give 6
                // inserts.
                for (int j = 0; j < runs.length; j++) {
                    ObsRun sRun1 = (ObsRun) runs[j];
                    DBdataHelper.getInstance().execUpdate(
                        Phase1SelectStmt.insertActiveReferee(sRun1.getTableId(),
                            ref.getUserId()));
                }
            }
            showOperationResult(op, sampleRun);
           
        } else {
            return;
        }
        
    }
    /**
     * Returns the cycle's referee acronyms minus those active on the given run, in the order of
     * the cycle list. For example, cycle {A,B,C} with B active gives {A,C}, and an empty array
     * when all are active.
     */
    private String[] getNotRatedRefList(int cycle, ObsRun run) throws ObjectIOException{
        String[] actRef = DBdataHelper.getInstance().readStringArray(
                Phase1SelectStmt.selActiveReferee(
                        run.getTableId(), cycle));
        Vector refNames = new Vector();
        CollectionUtils.addAll(refNames, actRef);
        Vector result = new Vector();
        
        
        String[] orRefNames = DBdataHelper.getInstance().readStringArray(
                Phase1SelectStmt.selRefereeAcronym(cycle));
        for (int i = 0; i < orRefNames.length; i++) {
            String string = orRefNames[i];
            if (!refNames.contains(string)){
                result.addElement(string);
            }
        }
        return (String[])result.toArray(new String[result.size()]);
        
    }

/**
 * Deletes the rated comment rows of each chosen referee on every run.
 */
private void deleteReferee(ObsProgramme op )
        throws ObjectIOException, ObjectNotFoundException {
    boolean selected = false;
    OpcReferee rfrs[] = null;
    StorableObject runs[] = OpcDbaseMgr.getInstance().getObj(null,
        Phase1SelectStmt.wcRuns(op.getTableId()), ObsRun.class);
    ObsRun sampleRun = (ObsRun) runs[0];
    
    String[] refNames = DBdataHelper.getInstance().readStringArray(
            Phase1SelectStmt.selActiveReferee(
                    sampleRun.getTableId(), op.getCycle()));
    
    String[] inputRefNames = SimpleGuiUtil.getRefereeViaDialog(parentFrame_,
            "Insert the Referee to be REMOVED", ACRONYM_WITDH, refNames);
    
    if (inputRefNames.length>0){
        rfrs = new OpcReferee[inputRefNames.length];
        for (int i = 0; i < inputRefNames.length; i++) {
            // Each call checks that the referee has a single pr_flag across the programme's runs
            // and throws before any delete if not; oldPrFlag_ is overwritten but not read here.
            rfrs[i] = getOldReferee(inputRefNames[i], op);
        }   
        selected = true;
    }
    
    if (selected) {
        for (int i = 0; i < rfrs.length; i++) {
            OpcReferee ref= rfrs[i];
            for (int j = 0; j < runs.length; j++) {
                ObsRun sRun1 = (ObsRun) runs[j];
                // Sends one delete per referee per run.
                DBdataHelper.getInstance().execUpdate(
                    Phase1SelectStmt.deleteRatedComment(ref.getUserId(), sRun1
                            .getTableId()));
            }
        }
        showOperationResult(op, sampleRun);
       
    } else {
        return;
    }
}

/**
 * Sets one chosen referee as primary on every run; if several acronyms are returned, only the
 * first is used.
 */
private void primaryReferee(ObsProgramme op)
    throws ObjectIOException, ObjectNotFoundException {
boolean selected = false;
OpcReferee ref = null;
StorableObject runs[] = OpcDbaseMgr.getInstance().getObj(null,
    Phase1SelectStmt.wcRuns(op.getTableId()), ObsRun.class);
ObsRun sampleRun = (ObsRun) runs[0];

String[] refNames = DBdataHelper.getInstance().readStringArray(
        Phase1SelectStmt.selActiveReferee(
                sampleRun.getTableId(), op.getCycle()));

String[] inputRefNames = SimpleGuiUtil.getRefereeViaDialog(parentFrame_,
        "Insert the Referee to be SET as PRIMARY", ACRONYM_WITDH, refNames);

if (inputRefNames.length>0){
    
    // Rejects the referee unless it has a single pr_flag across the programme's runs.
    ref = getOldReferee(inputRefNames[0], op);
    selected = true;
}

if (selected) {

            for (int j = 0; j < runs.length; j++) {
                ObsRun sRun1 = (ObsRun) runs[j];
                // Sends one setPrimaryRef update per run.
                DBdataHelper.getInstance().execUpdate(
                    Phase1SelectStmt.setPrimaryRef(ref.getUserId(), sRun1
                            .getTableId())
                        );
            }
   

    
}
// Shown whether or not a referee was chosen.
showOperationResult(op, sampleRun);
}


    /**
     * Joins every primary acronym returned for the run with ", ", so the report can list none, one
     * or several.
     */
    private String getPrimaryReferee(long runId) throws ObjectIOException {
        String primaryRef = "";
        return TextUtils.arrayToString(DBdataHelper.getInstance()
                .readStringArray(Phase1SelectStmt.selPrimaryReferee(runId)), 
                ", ",true);
    }

     /**
      * Resolves the acronym within the programme's cycle and records the referee's pr_flag in
      * oldPrFlag_ for a later verifyNewRef.
      */
     private OpcReferee getOldReferee(String oldRefAcr, ObsProgramme op) throws ObjectNotFoundException, ObjectIOException {
        OpcReferee retRef = getReferee(oldRefAcr, op.getCycle());
        oldPrFlag_ = verifyPrFlag(retRef, op);
        return retRef;
    }

    /**
     * Requires the pr_flag query to return exactly one value. Zero values (the referee is on no
     * run) or several values show a dialog and then throw.
     */
    private int verifyPrFlag(OpcReferee refToVerify, ObsProgramme op) throws ObjectIOException {
        int retVal = -1;
       
         int[] prFlags = getPrFlagArray(refToVerify.getUserId(),op);
        if (prFlags.length != 1) {
            String mess = "The referee \""
                + refToVerify.getRefereeAcronym()
                + "\" must be present with unique pr_flag in all selected runs.";
            JOptionPane.showMessageDialog(parentFrame_, mess);
            throw new ObjectIOException(mess);
        } else {
            return prFlags[0];
        }
    }

    /**
     * Reads the pr_flag values stored for this user across the programme's runs; the caller judges
     * the length of the array.
     */
    private  int[] getPrFlagArray(long userId, ObsProgramme op) throws ObjectIOException {
        int[] prFlags = DBdataHelper.getInstance().readIntArray
        (Phase1SelectStmt.selPrFlagFromRun(op.getTableId(),userId));
        return prFlags;
    }
    
    /**
     * With oldPrFlag_ 0, the new referee must have no flags. With 1, it may have none or a single
     * 0, so {0} passes while {1} and {0,1} fail. Any other value skips the check.
     */
    private void verifyNewRef(OpcReferee refToVerify, ObsProgramme op) throws ObjectIOException {
        int prFlag = -1;
        int[] prFlags = getPrFlagArray(refToVerify.getUserId(),op);
        if (oldPrFlag_ ==0){
            // new referee must not be assigned to any of the runs yet
            if (prFlags.length!=0){
                String mess =  "The new referee "
                + refToVerify.getRefereeAcronym()
                + " is already normal referee (as the old one) in some selected runs.";
                throw new ObjectIOException(mess);
            }
        } else if (oldPrFlag_== 1){
            // the new referee has to have all the selected runs with same assignements
            //and no pr_flag = 1
            if (  (prFlags.length > 1  ) || 
                       (prFlags.length == 1  && prFlags[0] == 1 )     ) {
                    String mess =  "The new referee "
                        + refToVerify.getRefereeAcronym()
                        + " must have all the selected runs with same assignements and no pr_flag = 1 ";
                    throw new ObjectIOException(mess);
                } else {
                    // count rated commented entries; the result is not used
                    int countEntries = DBdataHelper.getInstance().readIntValue(
                      Phase1SelectStmt.countRatedCommented(op.getTableId(), 
                          refToVerify.getUserId(), 0));
                    
                    
                }
        }       

       
    }

    /**
     * Reads the hidden "RunidHide" column for each given view row and joins the ids with ", "; the
     * row indexes must be valid for view_.
     */
    private String listRunToString(int[] selRows) {
        String[] runIds = new String[selRows.length];
        for (int ii = 0; ii < selRows.length; ii++) {
            runIds[ii] = ((Integer) view_.getValueAt(selRows[ii],
                    "RunidHide")).toString();
        }
        return TextUtils.arrayToString(runIds, ", ", false);
        
    }
    

      /**
       * Requires exactly one referee with this acronym in the cycle. Zero or several matches throw
       * ObjectIOException, not ObjectNotFoundException.
       */
      private OpcReferee getReferee(String refName, int cycle) throws ObjectNotFoundException, ObjectIOException{
        OpcReferee ref;
        StorableObject[] refs = null;
        refs = OpcDbaseMgr.getInstance().getObj(null,
            Phase1SelectStmt.wcCurrReferee(
                        cycle, refName), OpcReferee.class);
        if (refs.length == 1) {
            return (OpcReferee) refs[0];
        } else {
            String mess = "The referee \"" + refName + "\" doesn't exist in cycle id "+cycle;
            throw new ObjectIOException(mess);
        }
    }

}
