/*
 * Lets a user pick one of four referee operations for the programme of the selected DbbView row
 * and applies it to every run of that programme. actionPerformedImpl loads the programme through
 * the row's "DB ID", shows a radio-button dialog, then dispatches to addReferee, deleteReferee,
 * reassignReferee or primaryReferee. Each of these reads the programme's runs and builds the
 * acronym choices from the first run. It turns the chosen acronyms into OpcReferee objects for the
 * programme's cycle and issues one database update per run. getOldReferee stores the chosen
 * referee's pr_flag in oldPrFlag_, which verifyNewRef reads later, so in a reassignment the old
 * referee must be resolved before the new one is checked.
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
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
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
 * This class is used for changing the name of a referee in  
 * the RatedCommented table.
 */
public class  ChangeRefRatingAction extends ActionSuperclass {
  /**
   * Option buttons, created again on each invocation and read only after the dialog closes, to
   * choose which operation runs.
   */
  private JRadioButton reassignName_;
  private JRadioButton deleteName_;
  private JRadioButton addName_;
  private JRadioButton primaryName_;
  /**
   * The pr_flag of the referee last resolved by getOldReferee, or -1 when none has been resolved
   * yet; verifyNewRef branches on it.
   */
  private int  oldPrFlag_ = -1;
  private static final int ACRONYM_WITDH = 3;

  
  /** 
   * Parent window of this object 
   */
  private JFrame parentFrame_;

  /** 
   * View this object operates with
   */
  private DbbView view_;
  
  private String oldRef_ = null;
  private String newRef_;
 
  private static Logger stdlog_ = Logger.getLogger(ChangeRefRatingAction.class);
 
  
  /**
   * Constructs a ActionSuperclass object with a parent Frame given.
   * @param parentFrame parent frame of this instance
   * @param view action's view 
   * @param text action name
   */
  public ChangeRefRatingAction(JFrame parentFrame, DbbView view, String text) {
    super(parentFrame, text);
    
   parentFrame_ = parentFrame;
   view_        = view;
  }
  
  /** 
   * This method is called when the command is invoked from the dbb.
   * It lets the user choose an operation on the referees of the 
   * programme of the selected row and applies it.
   * @param event The event to parse
   */
  public void actionPerformedImpl(ActionEvent event) {
    // Reset so that a pr_flag left over from an earlier invocation cannot steer verifyNewRef in
    // this one.
    oldPrFlag_ = -1;
    int queryRow = view_.getSelectedRow() ;
    long cardId   = -1;
    long runId    = -1;
    
    long accTableId = -1;
    try {
      stdlog_.debug(
          "ChangeRef action");

      // A negative row index means nothing is selected; the action then only informs the user and
      // changes nothing.
      if(queryRow < 0){
        JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
      }
      else{
        
        // The "DB ID" cell is cast to Integer, widened to long and mapped by tableToUniqueId to
        // the key used to fetch the ObsProgramme.
        cardId = ((Integer)view_.getValueAt(queryRow, "DB ID")).longValue();
        
        ObsProgramme prog = 
          (ObsProgramme)OpcDbaseMgr.getInstance().getObj(Config.getCfg().tableToUniqueId(cardId,ObsProgramme.class), ObsProgramme.class);

        // The group makes the four buttons mutually exclusive, and reassignName_ starts selected,
        // so confirming the dialog always leaves exactly one operation chosen.
        ButtonGroup optionGroup = new ButtonGroup();
        
        primaryName_ = new JRadioButton();
        primaryName_.setSelected(false);
        addName_ = new JRadioButton();
        addName_.setSelected(false);
        deleteName_ = new JRadioButton();
        deleteName_.setSelected(false);
        reassignName_ =  new JRadioButton();
        reassignName_.setSelected(true);

        optionGroup.add(primaryName_);
        optionGroup.add(addName_);
        optionGroup.add(deleteName_);
        optionGroup.add(reassignName_);
       
        // Labels and components are paired by position: "CHANGE" goes with reassignName_ and
        // "REMOVE" with deleteName_, so the component order differs from the order in which the
        // buttons were created.
        SimpleInputDialog myDialog =
          new SimpleInputDialog(parentFrame_
              , "Select Operation "
              , "Add/Reassign/Remove : "
              , new String[]{"SET Primary Referee in rating list"
                             ,"ADD Referee to rating list"
                             ,"CHANGE Referee in rating list"
                             ,"REMOVE Referee from rating list"
              }
              , new Component[]{primaryName_, addName_, reassignName_, deleteName_}
            );
        
        myDialog.show();
        
        // Any answer other than OK leaves the database untouched.
        if(myDialog.getUserChoice() == JOptionPane.OK_OPTION){
          if(deleteName_.isSelected()){
            deleteReferee(prog);
          }
          else if(reassignName_.isSelected()){
            reassignReferee(prog);

          }
          else if(addName_.isSelected()){
            addReferee(prog);
          }
          else if(primaryName_.isSelected()){
            primaryReferee(prog);
          }
        }
      }
    }
    catch(ObjectIOException ex){
      // Errors from the lookup or from an operation end here, including the validation messages
      // thrown by getReferee, verifyPrFlag and verifyNewRef; they are shown to the user and
      // logged.
      JOptionPane.showMessageDialog(parentFrame_
          , "Error: "+ex.getMessage());
      stdlog_.error(
          "Error: ", ex);
    }
    catch(ObjectNotFoundException ex){
      JOptionPane.showMessageDialog(parentFrame_
          , "Error: "+ex.getMessage());
      stdlog_.error(
          "Error: ", ex);
    }
  }
  
  /**
   * Reassign the rating of this referee to another.
   * @param prog the progmme to process
   * @throws ObjectNotFoundException if old or new reeferee not found in op-cat 
   * @throws ObjectIOException in case of dbase error
   */
  private void reassignReferee(ObsProgramme prog) throws ObjectIOException,  
      ObjectNotFoundException{
    
    OpcReferee oldRef = null;
    OpcReferee newRef = null;

    boolean select = false;
    
     // The first run stands for the whole programme when acronyms are offered and when the result
     // is shown, while the updates below are applied to every run in runLs.
     StorableObject[] runLs = 
       OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcRuns(prog.getTableId()), ObsRun.class);
     
     ObsRun run = (ObsRun)runLs[0];
    
     // The acronyms offered for the old referee are those active on the first run for the
     // programme's cycle.
     String[] currentRefList = 
       DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selActiveReferee(run.getTableId(), prog.getCycle()));

    // **DIALOG** ask old referes
    
        
    String [] oldRefList = 
      SimpleGuiUtil.getRefereeViaDialog(
              parentFrame_
              ,"Insert the old Referee"
              , ACRONYM_WITDH
              ,currentRefList);
      
    // Candidates for the new referee are the cycle's referees not yet active on the first run, so
    // an already active referee cannot be chosen as the replacement.
    String[] notRatedRefList  =  getNotRatedRefList(prog.getCycle(), run);
    
    // An empty dialog result means no choice was made; nothing is updated, but the result message
    // is still shown at the end.
    if(oldRefList.length != 0){
      // Only the first acronym is used. Resolving it records its pr_flag in oldPrFlag_ and throws
      // if that flag is not unique, which must happen before verifyNewRef runs.
      oldRef = getOldReferee(oldRefList[0], prog);

      String [] newRefList =    
        SimpleGuiUtil.getRefereeViaDialog(
                parentFrame_
                , "Insert the new Referee"
                , ACRONYM_WITDH
                ,notRatedRefList);
      if(newRefList.length > 0){
        // getReferee throws unless the acronym matches exactly one referee of the cycle.
        // verifyNewRef then throws if the new referee's pr_flags conflict with oldPrFlag_, so
        // select stays false and no update runs.
        newRef = getReferee(newRefList[0], prog.getCycle());

        // check if flag in old_ref and new_ref for the prog is consistent
        verifyNewRef(newRef, prog);
       
        select = true;
      }
    }
    
    if(select){
      for (int j = 0; j < runLs.length; j++) {
        ObsRun aRun = (ObsRun)runLs[j];
        // For each run, the old referee's rating rows are copied to the new referee first and only
        // then deleted for the old referee.
        DBdataHelper.getInstance().
        execUpdate(
            Phase1SelectStmt.copyRatedComment(
                oldRef.getUserId()
                , newRef.getUserId()
                ,aRun.getTableId())
          );
        
        DBdataHelper.getInstance()
        .execUpdate(
                Phase1SelectStmt.deleteRatedComment(
                                   oldRef.getUserId()
                                  ,aRun.getTableId()
                    )
                );
      }
    }
    showOperationResult(prog, run);
    
  }
   
  /**
   * Display info after referee operation (add, remove, set primary).
   * @param prog
   * @throws ObjectIOException
   */
  private void showOperationResult(ObsProgramme prog, ObsRun run)
      throws ObjectIOException {
    StringBuffer msg = new StringBuffer();
    
    msg.append("\nProg id ") .append(prog.getProposalCode()).append(" referees: ");
    
    // display some information about the change made
    String[] list = 
      DBdataHelper.getInstance().
      readStringArray(Phase1SelectStmt.selActiveReferee(run.getTableId(), prog.getCycle())); 
    
    for (int i = 0; i < list.length; i++) {
      msg.append(" \"")
         .append(list[i])
         .append("\" ");
    }
  
    // getPrimaryReferee reads the primary referees of the first run and joins them with ", " into
    // one quoted string.
    msg.append(".\n The primary is: \"").append(getPrimaryReferee(run.getTableId())).append("\"");
    
    JOptionPane.showMessageDialog( parentFrame_
      , "Operation executed successfully: "+msg.toString());
    
  }
  
  /**
   * Add a new referee to the referee list.
   * @param prog Programme to process
   * @throws ObjectIOException
   * @throws ObjectNotFoundException
   */
  private void addReferee(ObsProgramme prog) throws ObjectIOException,
      ObjectNotFoundException {
    
    boolean select = false;
    
    OpcReferee[] refs = null; 
    
    StorableObject[] runLs = 
      OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcRuns(prog.getTableId()), ObsRun.class);

    ObsRun run = (ObsRun)runLs[0];
    
    // Only referees of the cycle that are not already active on the first run are offered for
    // adding.
    String[] notRatedRefList  =  getNotRatedRefList(prog.getCycle(), run);
    
    String [] newRefList =  SimpleGuiUtil.getRefereeViaDialog(
                        parentFrame_
                        ,"Insert the Referee to be ADDED"
                        , ACRONYM_WITDH
                        ,notRatedRefList);
    
    // The dialog may return several acronyms. All of them are resolved before any insert, so an
    // unknown acronym throws before the database changes.
    if(newRefList.length > 0){
      refs = new OpcReferee[newRefList.length];
      for (int i = 0; i < newRefList.length; i++) {
        refs[i] = getReferee(newRefList[i], prog.getCycle());
      }
      select = true;
    }
    
    if(select){
      // Every chosen referee is inserted as an active referee into every run; for example, 2
      // referees and 3 runs give 6 separate updates.
      for (int i = 0; i < refs.length; i++) {
        OpcReferee ref = refs[i];
        for (int j = 0; j < runLs.length; j++) {
          ObsRun aRun = (ObsRun)runLs[j];
            DBdataHelper.getInstance()
            .execUpdate(
                  Phase1SelectStmt.insertActiveReferee(aRun.getTableId(), ref.getUserId())
                  );
        }
      }
      // Unlike reassignReferee and primaryReferee, the result is shown only when something was
      // chosen.
      showOperationResult(prog, run);
    }
  }

  /**
   * Returns the cycle's referee acronyms minus those active on the given run, in the order of the
   * selRefereeAcronym result; for example, cycle referees A, B, C with A active give B, C.
   */
  private String[] getNotRatedRefList(int cycle, ObsRun run) throws ObjectIOException {
    
    String[] currentRefList = 
      DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selActiveReferee(run.getTableId(), cycle));

    // Copying the active list into a Vector allows the contains test below.
    Vector currentRefVect = new Vector();
    CollectionUtils.addAll(currentRefVect, currentRefList);
    
    
    String[] refList = 
      DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selRefereeAcronym(cycle));
    
    Vector notRatedRefVect = new Vector();
    
    for (int i = 0; i < refList.length; i++) {
      String ref = refList[i];
      if (!currentRefVect.contains(ref)) {
        notRatedRefVect.addElement(ref);
      }
    }
    String[] notRatedRefList = 
      (String[]) notRatedRefVect.toArray(new String[notRatedRefVect.size()]) ;
    return notRatedRefList;
  }
  
  /**
   * Delete a referee from the referee list.
   * @param prog Programme to process
   * @throws ObjectIOException
   * @throws ObjectNotFoundException
   */
  private void deleteReferee(ObsProgramme prog) throws ObjectIOException,
      ObjectNotFoundException {
    
    boolean select = false;
    
    OpcReferee[] oldRefs = null; 
    
    
    StorableObject[] runLs = 
      OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcRuns(prog.getTableId()), ObsRun.class);

    ObsRun run = (ObsRun)runLs[0];
    
    String[] currentRefList = 
      DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selActiveReferee(run.getTableId(), prog.getCycle()));
    
    
    String [] oldRefList =  SimpleGuiUtil.getRefereeViaDialog(
                        parentFrame_
                        ,"Insert the Referee to be REMOVED"
                        , ACRONYM_WITDH
                        ,currentRefList);
    
    // Each chosen acronym goes through getOldReferee, which throws when the referee's pr_flag is
    // not unique, so all choices are validated before any deletion.
    if(oldRefList.length > 0){
      oldRefs = new OpcReferee[oldRefList.length];
      for (int i = 0; i < oldRefList.length; i++) {
        oldRefs[i] = getOldReferee(oldRefList[i], prog);
      }
      select = true;
    }
    
    
    if(select){
      for (int i = 0; i < oldRefs.length; i++) {
        OpcReferee oldRef = oldRefs[i];
        
        // The referee's rating rows are deleted in every run of the programme, not only in the
        // first one.
        for (int j = 0; j < runLs.length; j++) {
            ObsRun aRun = (ObsRun)runLs[j];
      
            DBdataHelper.getInstance()
            .execUpdate(
                            Phase1SelectStmt.deleteRatedComment(
                                          oldRef.getUserId()
                                         ,aRun.getTableId()
                                         )
                        );
        }
      }
      showOperationResult(prog, run);
    }
  }


  private void primaryReferee(ObsProgramme prog) throws ObjectIOException,
      ObjectNotFoundException {
    
    boolean select = false;
    
    OpcReferee oldRef = null; 
    
    
    StorableObject[] runLs = 
      OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcRuns(prog.getTableId()), ObsRun.class);

    ObsRun run = (ObsRun)runLs[0];
    
    String[] currentRefList = 
      DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selActiveReferee(run.getTableId(), prog.getCycle()));
    
    
    String [] oldRefList =  SimpleGuiUtil.getRefereeViaDialog(
                        parentFrame_
                        , "Insert the Referee to be SET as PRIMARY"
                        , ACRONYM_WITDH
                        , currentRefList);
    
    // Only the first chosen acronym is used, and its pr_flag must be unique across the programme's
    // runs.
    if(oldRefList.length > 0){
      oldRef = getOldReferee(oldRefList[0], prog);
      select = true;
    }
    
    
    if(select){
      // setPrimaryRef is executed once per run with the same referee.
      for (int j = 0; j < runLs.length; j++) {
          ObsRun aRun = (ObsRun)runLs[j];
    
          DBdataHelper.getInstance()
          .execUpdate(
                          Phase1SelectStmt.setPrimaryRef(
                                        oldRef.getUserId()
                                       ,aRun.getTableId()
                                       )
                      );
      }
    }
    showOperationResult(prog, run);
  }

  /**
   * Joins the primary referee acronyms read for the run with ", " for display in the result
   * message.
   */
  private String getPrimaryReferee(long runId) throws ObjectIOException {

    String primary = "";
    primary = TextUtils.arrayToString
        ( DBdataHelper.getInstance()
          .readStringArray(Phase1SelectStmt.selPrimaryReferee(runId))
          , ", "
          , true);

    return primary;
  }
  
  /**
   * Besides resolving the acronym in the programme's cycle, this stores the referee's pr_flag in
   * oldPrFlag_ as a side effect.
   */
  private OpcReferee getOldReferee(String refAcr, ObsProgramme prog) throws ObjectNotFoundException, ObjectIOException{
    OpcReferee oldRef = getReferee(refAcr, prog.getCycle());
    oldPrFlag_ = verifyPrFlag(oldRef, prog);
    return oldRef;
  }
  
  /**
   * Requires the pr_flag query for the referee and programme to return exactly one value. An empty
   * result or more than one value shows the message here and then throws, and actionPerformedImpl
   * shows the message again.
   */
  private int verifyPrFlag(OpcReferee oldRef, ObsProgramme prog) throws ObjectIOException{
 
    int prFlag = -1;
    
    // check if the old ref has a unique pr_flag in all the runs for this programme
    int[] prFlagArr = getPrFlagArray(oldRef.getUserId(), prog);
    if(prFlagArr.length != 1){
      String msg = 
        "The referee \""+oldRef.getRefereeAcronym()+
        "\" must be present with unique pr_flag in all selected runs.";
      JOptionPane.showMessageDialog(parentFrame_
          , msg);
      throw new ObjectIOException(msg);
    }
    else{
      prFlag = prFlagArr[0];
    }
    return prFlag;
  }
  
/**
 * Returns the pr_flag with which the referee is associated with the programme.
 */
  private int[] getPrFlagArray(long userId, ObsProgramme prog)
      throws ObjectIOException {
    return DBdataHelper.getInstance()
        .readIntArray(Phase1SelectStmt.selPrFlagFromRun(prog.getTableId(), userId));
  }
  
  /**
   * Checks the new referee against the flag of the old one. With oldPrFlag_ 0, the new referee
   * must have no pr_flag on the programme. With 1, the result may be empty or one value other than
   * 1, so {} and {0} pass while {1} or {0,1} throw. Any other oldPrFlag_ skips both checks.
   */
  private void verifyNewRef(OpcReferee newRef, ObsProgramme prog) throws ObjectIOException{
    int prFlag = -1; 
    //check if the new ref has a unique pr_flag (the same with the old referee) 
    // in all the runs for this programme
    StorableObject[] runLs = null;
    int[] prFlagArr = getPrFlagArray( newRef.getUserId(), prog);
    // check the case of a normal old referee
    if(oldPrFlag_ == 0){
      if(prFlagArr.length != 0){
        String msg = 
          "The new referee "+newRef.getRefereeAcronym()+
          " is already normal referee (as the old one) in some selected runs.";
        throw new ObjectIOException(msg);
      }
    }
    else if(oldPrFlag_ == 1){
      if((prFlagArr.length > 1) || ( (prFlagArr.length == 1) && (prFlagArr[0] == 1) ) ){
        String msg = 
          "The new referee "+newRef.getRefereeAcronym()+
          " must have all the selected runs with same assignements and no pr_flag = 1 ";
        throw new ObjectIOException(msg);
      }
      else{
        int  countRatedCommented = 
          DBdataHelper.getInstance()
          .readIntValue(Phase1SelectStmt.countRatedCommented(prog.getTableId(), newRef.getUserId(), 0));
      }
    }
  }
  
 
  /**
   * Builds a ", "-separated string from the "RunidHide" column of the given view rows; each of
   * those cells must hold an Integer, or the cast throws.
   */
  private String listRunToString(int[] selectedRows) {
    String[] strRefLs = new String[selectedRows.length];
    for (int i = 0; i < selectedRows.length; i++) {
      strRefLs[i] = 
        ((Integer)view_.getValueAt(selectedRows[i],"RunidHide")).toString();
    }
    return TextUtils.arrayToString(strRefLs, ", ", false);
  }
  
  /**
   * Looks the acronym up among the cycle's current referees. Exactly one match is required, so
   * both no match and several matches throw the same "doesn't exist" ObjectIOException.
   */
  private OpcReferee getReferee(String acronym, int cycle) throws ObjectNotFoundException, ObjectIOException {
    OpcReferee referee     =  null;
    StorableObject[] oldRef = null;
    // check if the ref_acronym has a valid value in op-cat
    oldRef = 
      OpcDbaseMgr.getInstance().getObj(null
        , Phase1SelectStmt.wcCurrReferee(cycle, acronym), OpcReferee.class);
    
    if(oldRef.length == 1){
      referee = (OpcReferee)oldRef[0];
    }
    else{
      String msg = 
        "The referee \""+acronym+"\" doesn't exist in cycle id "+cycle+"";
      throw new ObjectIOException(msg);
    }
    return referee;
  }
}
