package org.renvivel.ohs.phrs.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * this class encapsulates all data relative to each proposal that have to be displayed
 * by the OBServing Program Committee Member.
 **/
public class ProgrammeContainer {

   private static Category stdlog_ = Category.getInstance( ProgrammeContainer.class );

   /** array of targets associated with this proposal */
   private Target[] targetList_;
   /** list of referees assigned to this proposal */
   private List referees_;
   /** the ObsProgramme obj */
   private ObsProgramme programme_;
   /** array of authors' names */
   private EsoUser[] authorList_;
   /** list of Observing Runs associated with this proposal */
   ObsRun[] obsRuns_ = null;
   /** list of PI and Authors */
   private EsoUser[] applicants_;
   /** true once the referees have been removed from this proposal */
   private boolean refereesRemoved_ = false;
   /** the referee whose primary counters were raised by setPrimaryReferee */
   private RefereeContainer primaryReferee_ = null;

 /**
  *  returns an array of ObsRun objs
  **/
  public ObsRun[] getObsRuns ()
         throws ObjectIOException, ObjectNotFoundException{
   // Runs are loaded from the database only on the first call and cached; later calls return the
   // same array even if the runs change in the database.
   if (obsRuns_ == null) {
       PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
       OpcDbaseMgr opcMgr = OpcDbaseMgr.getInstance();
       String whereClause = Phase1SelectStmt.wcRuns (Config.getCfg().
                                  uniqueToTableId(programme_.getId()));
       StorableObject[] storObjs = objMgr.registerPersistence(
                                   opcMgr.getObj (
                                             null,
                                             whereClause,
                                             ObsRun.class));
       obsRuns_ = new ObsRun [storObjs.length];
       for (int i = 0; i < storObjs.length; i++){
            obsRuns_[i] = (ObsRun)storObjs[i];
            }
   }
   return obsRuns_;
   }// getObsRuns

 /**
  *  returns an ObsProgramme objs
  **/
  public ObsProgramme getProgramme () {
   return programme_;
   }// getProgramme


 /**
  *  returns an array of EsoUser objs corresponding to the applicants
  * for this proposal.
  **/
  public EsoUser[] getApplicants () {
   return applicants_;
   }// getApplicants

 /**
   * returns the PI details
   * @return an EsoUser object
   */
  public EsoUser getPI () {
      // Assumes the first applicant returned is the PI; throws if no applicants were found.
      return applicants_[0];
  } //getPI

  /**
   * update the ObsProgramme object in the DB
   * @return void
   * @throws ObjectNotFoundException
   * @throws ObjectIOException
   */
  public void updateProgramme () throws  ObjectNotFoundException, ObjectIOException {
   OpcDbaseMgr opcMgr = OpcDbaseMgr.getInstance();
   opcMgr.updateObj (programme_, ObsProgramme.class);
   }// updateProgramme


 /**
  * add the given referees to this proposal, or remove all referees if none given
  * @return void
  **/
  public void setReferees (RefereeContainer[] refs)
        throws ObjectIOException, ObjectNotFoundException {
    if ((refs != null) && (refs.length != 0)) {
        for (int i=0; i < refs.length; i++) {
            // Unlike addReferee, this adds without a duplicate check and without incrementing the
            // referee's assignment counters.
            referees_.add (refs[i]);
            } // for
      }
      else {// remove all refrees associated with this proposal
        // A null or empty array clears the list and decrements every referee's counters, including
        // the primary counters of the first one.
        removeReferees ();
      }
  }
 /**
  * retrieve the list of referees assigned to this proposal
  * @return a RefereeContainer array
  **/
  public RefereeContainer[] getReferees ()
        throws ObjectIOException, ObjectNotFoundException {
     int refsNum = referees_.size();
     // An empty list triggers a database load, so a proposal with no referees in the database
     // queries again on every call; not once the referees were removed.
     if (refsNum == 0 && !refereesRemoved_) {
        // try to retrieve list of referees for this proposal from DB
        retrieveReferees ();
        refsNum = referees_.size();
        }
     // The array is sized to the list, so toArray fills it in place; index 0 is the primary
     // referee.
     return ((RefereeContainer []) referees_.toArray (new RefereeContainer[refsNum]));
  } //getReferees


 /**
  * retrieve the list of referees assigned to this proposal
  * @return void
  **/
  public void retrieveReferees ()
        throws ObjectIOException, ObjectNotFoundException {
    PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
    OpcDbaseMgr opcMgr = OpcDbaseMgr.getInstance();
    String fromTab = Phase1SelectStmt.wcAssignedRefereesTables();
    String wcString = Phase1SelectStmt.wcAssignedReferees(programme_.getTableId(),
                                      programme_.getCycle());
    // retrieve list of assigned referees to this proposal
    StorableObject[] storObjs = objMgr.registerPersistence(
                                opcMgr.getObj (
                                    fromTab,
                                    wcString,
                                    OpcReferee.class));

    OpcReferee[] opcRefs = new OpcReferee[storObjs.length];
    for (int i=0; i<storObjs.length; i++){
        opcRefs[i] = (OpcReferee)storObjs[i];
        }
    for (int i=0; i<opcRefs.length; i++) {
        // Appends to the current list without clearing it, so calling this while referees are
        // already held adds duplicates.
        referees_.add(new RefereeContainer (opcRefs[i]));
       } // for
  } //retrieveReferees


 /**
  * add a referee to this proposal if not there already
  * @return void
  **/
  public void addReferee (RefereeContainer ref) {
    stdlog_.debug ("addReferee method");
    if (ref == null) {
        stdlog_.warn ("referee list is null");
        return;
    }
    // Counters are incremented only on a real addition, so adding the same referee twice counts
    // once.
    if (!referees_.contains (ref)) {
       referees_.add (ref);
       // A large programme updates only the large counter and any other only the normal one;
       // removeReferees must decrement the same counter.
       if(programme_.isLarge()) {
           ref.incrCurrNumLargeAssigned();
           stdlog_.debug ("curr referee large "+
                ref.getReferee().getRefereeAcronym()+" has "+
                ref.getCurrNumLargeAssigned());
       }
       else {
           ref.incrCurrNumAssigned();
       }
    } // if
  } //addReferee

 /**
  * remove all referees from this proposal
  * @return void
  **/
  public void removeReferees()
        throws ObjectIOException, ObjectNotFoundException {
    // decrease primary number
    RefereeContainer ref = getPrimaryReferee();
    // The primary referee is the first list element, so its primary counters are lowered before
    // the loop lowers its plain assignment counter as well.
    if (ref != null){
        ref.decrCurrNumAssignedPrimary();
        if(programme_.isLarge()) {
            ref.decrCurrNumAssignedLargePrimary();
        }
    }
    // decrease assigned referees number
    for(int i=0; i< referees_.size(); i++){
        ref = (RefereeContainer)referees_.get (i);
        if(programme_.isLarge()) {
            ref.decrCurrNumLargeAssigned();
        }
        else {
            ref.decrCurrNumAssigned();
        }
    } // for
    // Clearing after the counter updates leaves the list empty; getReferees, getPrimaryReferee and
    // updateReferees then keep it as it is instead of reloading it from the database.
    referees_.clear(); // remove all object from the list
    refereesRemoved_ = true;
    primaryReferee_ = null;
  } // removeReferees


 /**
  * get the Primary Referee for this proposal
  * @return RefereeContainer the primary referee
  **/
  public RefereeContainer getPrimaryReferee()
      throws ObjectIOException, ObjectNotFoundException {
    int refsNum = referees_.size();
    if (refsNum == 0 && !refereesRemoved_) {
       // try to retrieve list of referees for this proposal from DB
       retrieveReferees ();
       refsNum = referees_.size();
       }
    if (refsNum == 0) {
        return null;
    }
    return ((RefereeContainer)referees_.get(0));
  } // getPrimaryReferee


 /**
  * set the Primary Referee for this proposal
  * @return void
  **/
  public void setPrimaryReferee(RefereeContainer ref) {
    // Setting the current primary again changes nothing.
    if (ref == null || ref.equals(primaryReferee_)) {
        return ;
    }
    // The former primary stays in the list as a plain referee, and its primary counters are
    // lowered.
    if (primaryReferee_ != null && !primaryReferee_.equals(ref)) {
        primaryReferee_.decrCurrNumAssignedPrimary();
        if(programme_.isLarge()) {
            primaryReferee_.decrCurrNumAssignedLargePrimary();
        }
    }
    if (referees_.contains(ref))
        referees_.remove(ref);
    // A referee not yet in the list is counted as assigned, as addReferee does.
    else if(programme_.isLarge())
        ref.incrCurrNumLargeAssigned();
    else
        ref.incrCurrNumAssigned();
    // Moving the referee to index 0 makes it primary.
    referees_.add(0,ref);
    primaryReferee_ = ref;
    ref.incrCurrNumAssignedPrimary();
    if(programme_.isLarge()) {
        ref.incrCurrNumAssignedLargePrimary();
    }
  } // setPrimaryReferee


 /**
  * get the Number of Referees assigned to this proposal
  * @return int number of referees
  **/
  public int getRefereesNumber(){
   return referees_.size();
  } // getRefereesNumber


 /**
  * check if ref is a referee
  * @return boolean
  **/
  public boolean isReferee(RefereeContainer ref) {
    return referees_.contains (ref);
  } // isReferee

 /**
  * update the list of referees for all RUNS
  * @return void
  **/
  public void updateReferees ()
        throws ObjectIOException, ObjectNotFoundException {
    stdlog_.debug ("updateReferees method")  ;
    long uniquePropID;
    ObsRun[] runs      = getObsRuns ();
    // Once the referees were removed, the list is stored as it is, even when empty.
    RefereeContainer[] refs = refereesRemoved_ ?
        (RefereeContainer[]) referees_.toArray (new RefereeContainer[referees_.size()]) :
        getReferees ();
    int runsNum=0;
    int refsNum=0;
    if (runs != null){
        runsNum = runs.length;
        if (refs != null) refsNum = refs.length;
    }
    else{
        stdlog_.warn (" no runs in proposal: skip");
        return;
    }
    // All delete and insert statements for every run are concatenated and sent in one execUpdate
    // call.
    String sqlStmt = "";
    for (int k=0; k<runsNum; k++){
        uniquePropID = Config.getCfg().uniqueToTableId(runs[k].getId());
        // Existing rating rows of the run are deleted first, so with no referees the run is left
        // with none.
        sqlStmt += Phase1SelectStmt.delRated (uniquePropID);
        if (refsNum == 0){
          stdlog_.warn (" no referees for proposal: skip") ;
        }
        for (int j=0; j<refsNum; j++) {
            long refId = refs[j].getReferee().getUserId();
            // check if j == 0 then it is the primary referee
            int primary = 0;
            // Only the first referee in list order is stored as primary; j is also passed as the
            // position, e.g. the third referee gets position 2.
            if (j == 0)
              primary = 1;
            sqlStmt += Phase1SelectStmt.insRated (refId,
                                                       uniquePropID,
                                                       primary, j);
            } // for j -- loop over all referees
    } // for k -- over all runs
    DBdataHelper dbHelper = DBdataHelper.getInstance();
    dbHelper.execUpdate (sqlStmt);

  } // updateReferees


  /** initialise local variables */
  private final void initFields(){
    // Created before anything else because the referee methods assume a non-null list.
    referees_      = new ArrayList();
  }

  public ProgrammeContainer (ObsProgramme progr)
             throws ObjectNotFoundException, org.renvivel.ohs.core.utilities.ObjectIOException{
    initFields ();

    programme_      = progr;

    // get the list of author for this proposal
    PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
    OpcDbaseMgr opcMgr = OpcDbaseMgr.getInstance();
    String fromTab = Phase1SelectStmt.wcUsersFormPropIdsTable();
    // Applicants are loaded eagerly in the constructor, so building a container always costs a
    // database query.
    String wcString = Phase1SelectStmt.wcUsersFormPropIds(
        Config.getCfg().uniqueToTableId(progr.getId()));
    // retrieve list of applicants
    StorableObject[] storObjs = objMgr.registerPersistence(
                                opcMgr.getObj (
                                    fromTab,
                                    wcString,
                                    EsoUser.class));
    // extract information
    applicants_ = new EsoUser [storObjs.length];
    for (int i = 0; i < storObjs.length; i++){
         applicants_[i] = (EsoUser)storObjs[i];
         }
  } // constructor

   /**
    * The PI and co-investigators of a programme.
    */
   public static EsoUser[] retrievePiCoi(long programmeId) throws ObjectNotFoundException,
      org.renvivel.ohs.core.utilities.ObjectIOException
   {
      StorableObject[] authors =
         OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcUsersFormPropIdsTable(),
                                          Phase1SelectStmt.wcUsersFormPropIds(programmeId), EsoUser.class);
      EsoUser[] propList = new EsoUser[authors.length];
      for (int i = 0; i < authors.length; i++)
      {
         propList[i] = (EsoUser) authors[i];
      }
      return propList;
   }
}
