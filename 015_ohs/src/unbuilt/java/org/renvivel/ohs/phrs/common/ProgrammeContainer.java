package org.renvivel.ohs.phrs.common;

import java.util.Vector;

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
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * Holds one proposal with lazily loaded runs and referees; the applicant list is loaded once, in
 * the constructor.
 */
public class ProgrammeContainer {
    /**
     * The Class object is resolved once through loadClass and cached in a static field, so later
     * lookups skip the reflective call.
     */
    static private Category stdlog_ = Category.getInstance((ProgrammeContainer.programmeContainerClass!=null)?ProgrammeContainer.programmeContainerClass:(programmeContainerClass=loadClass("org.renvivel.ohs.phrs.common.ProgrammeContainer")));
    private ObsProgramme programme_;
    private Target[] targetList_;
    private EsoUser[] applicants_;  //index 0 is PI
    private EsoUser[] authorList_;
    ObsRun[] obsRuns_;
    // list of the referees assigned to this proposal
    private Vector referees_ = new Vector();
    private boolean refereesRemoved_ = false;
    private RefereeContainer primaryReferee_ = null;
     /**
   * creates a new <CODE>ProgrammeContainer</CODE> for <CODE>prog</CODE> and 
   *   retrieves users from the database to construct the list of applicants
   * @param prog programme from the 'phase1' database
   */
    public ProgrammeContainer(ObsProgramme prog)  throws ObjectNotFoundException, ObjectIOException
    {
      // The applicants are fetched with the table id derived from prog.getId(), so prog must
      // already carry a database id.
      programme_ = prog;
      // get the users associated to the programme
	StorableObject[] sObj =
		PhrsObjectManager.getObjectManager().register(
			       OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcUsersFormPropIdsTable(), 
						     Phase1SelectStmt.wcUsersFormPropIds(Config.getCfg().uniqueToTableId(prog.getId())),
						     (esoUserClass!=null)?esoUserClass:(esoUserClass=loadClass("org.renvivel.ohs.dfs.EsoUser")) ));

	// copy into the applicants object array
	applicants_ = new EsoUser[sObj.length];
	// Each registered object is cast to EsoUser; a different type in the result fails here with
	// ClassCastException.
	for (int i=0; i<sObj.length; i++) {
	    applicants_[i] = (EsoUser) sObj[i];
	}
    }
  public ObsRun[] getObsRuns() throws ObjectIOException, ObjectNotFoundException
    {
      // Runs are loaded on first call only, and the same array is returned afterwards, so later
      // database changes are not seen.
      if (obsRuns_ == null) {
        StorableObject[] sObj =
          PhrsObjectManager.getObjectManager().register(
                                                                OpcDbaseMgr.getInstance().getObj(null,
                                                   Phase1SelectStmt.wcRuns(Config.getCfg().uniqueToTableId(programme_.getId())),
                                                   (obsRunClass!=null)?obsRunClass:(obsRunClass=loadClass("org.renvivel.ohs.dfs.ObsRun")) ));
        // copy into the obsRuns_ object array
        obsRuns_ = new ObsRun[sObj.length];
        for (int i=0; i<sObj.length; i++) {
          obsRuns_[i] = (ObsRun) sObj[i];
        }
      }
      return obsRuns_;
    }
  public ObsProgramme getProgramme()
    {
      return programme_;
    }
  public EsoUser[] getApplicants()
    {
      return applicants_;
    }
  public EsoUser getPI()
    {
      // Assumes the PI sits at index 0 and at least one applicant exists; an empty list throws
      // ArrayIndexOutOfBoundsException.
      return applicants_[0];
    }
/** Update the database entry for the programme
* @exception ObjectNotFoundException the database could not find an 
*   entry for the equivalent opcobject
*/
  public void updateProgramme() throws ObjectNotFoundException, ObjectIOException
    {
	OpcDbaseMgr.getInstance().updateObj(programme_, (obsProgrammeClass!=null)? obsProgrammeClass:(obsProgrammeClass=loadClass("org.renvivel.ohs.dfs.ObsProgramme")));
    }
/** Get the list of referees for this proposal
* @return Array of objects to manage the different referee life cycles for this proposal
  @exception ObjectIOException*/
  public RefereeContainer[] getReferees() throws ObjectIOException, ObjectNotFoundException
    {
      int returnSize;
      // An empty list triggers a database load, so a proposal with no stored referees is queried
      // again on every call; not once the referees were removed.
      if ((returnSize=referees_.size()) == 0 && !refereesRemoved_) {
        retrieveReferees();
        returnSize=referees_.size();
      }
      // The returned array is a fresh copy; changing it leaves the internal list untouched.
      RefereeContainer[] returnArray = new RefereeContainer[returnSize];
      // do the array transformation
      referees_.copyInto(returnArray);
      return returnArray;
    }
/** Adds the referee container objects provided to the list of referees;
*   removes all referees when the array is null or empty
* @param refList list of referee container objects
* @exception ObjectIOException
* @exception ObjectNotFoundException
*/
   public void setReferees(RefereeContainer[] refList) throws ObjectIOException, ObjectNotFoundException
     {
       // Null or empty means clear all, which also decrements each removed referee's counters.
       if (refList==null || refList.length==0) {
         removeReferees();
         return;
       }
       // Appends without checking duplicates and without updating the referees' counters, unlike
       // addReferee.
       for (int i=0; i<refList.length; i++) {
         referees_.addElement(refList[i]);
       }
       
       }
/** Retrieve the referees 
* @exception ObjectIOException
* @exception ObjectNotFoundException no referee was found with that id
*/
  public void retrieveReferees()  throws ObjectIOException, ObjectNotFoundException
    {
        // Appends to the current list rather than replacing it, so calling this on a non-empty
        // list doubles its entries.
        StorableObject[] sObj =
            PhrsObjectManager.getObjectManager().register(
                                                                             OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcAssignedRefereesTables(), 
                                                                                                                            Phase1SelectStmt.wcAssignedReferees(Config.getCfg().uniqueToTableId(programme_.getId())),
                                                                                                                            (opcRefereeClass!=null)?opcRefereeClass:(opcRefereeClass=loadClass("org.renvivel.ohs.dfs.OpcReferee"))));
        // copy into the referee object array
        OpcReferee[] refs = new OpcReferee[sObj.length];
        for (int i=0; i<sObj.length; i++) {
          refs[i] = (OpcReferee) sObj[i];
        }
        for (int i=0; i<refs.length; i++) {
          referees_.addElement (new RefereeContainer(refs[i]));
        }
    }

/** Add a referee container to the current list of referees and update the referee status
* @param refToAdd referee to be added
add referee in ref list and update the internal referee count
 */
  public void addReferee(RefereeContainer refToAdd)
    {
	stdlog_.debug("addReferee method");
	if (refToAdd == null) {
	    stdlog_.warn("referee list is null");
	    return;
	} else {
	    referees_.addElement(refToAdd);
	    // Large programmes count against a separate per-referee total from standard ones.
	    if (programme_.isLarge()) {
		refToAdd.incrCurrNumLargeAssigned();
	    } else {
		refToAdd.incrCurrNumAssigned();
	    }
	}
    }
/** Removes all the referees for this proposals and updates their status
 */
  public void removeReferees() throws ObjectIOException, ObjectNotFoundException
  {
    // decrement the primary which counts as 1 a part from the standard number
    RefereeContainer refToRemove = getPrimaryReferee();
    // Fetching the primary may load referees from the database first, so the loop below can cover
    // freshly loaded entries.
    if (refToRemove!=null)
      refToRemove.decrCurrNumAssignedPrimary();
    // decrement the count of every assigned referee
    for (int i=0; i<referees_.size(); i++) {
      refToRemove = (RefereeContainer) referees_.elementAt(i);
      // Must use the same large/standard choice as addReferee, or the referee counters drift.
      if (programme_.isLarge()) {
	refToRemove.decrCurrNumLargeAssigned();
      } else {
	refToRemove.decrCurrNumAssigned();
      }
    }
    // Cleared only after every counter has been decremented.
    referees_.removeAllElements();
    refereesRemoved_ = true;
    primaryReferee_ = null;
  }
 
/** get the primary referee for the proposal
 return the primary referee
 @exception ObjectIOException
 */
  public RefereeContainer getPrimaryReferee() throws ObjectIOException, ObjectNotFoundException
    {
      int returnSize;
      // Same lazy load as getReferees; null is returned when the list is empty after it.
      if ((returnSize=referees_.size()) == 0 && !refereesRemoved_) {
        retrieveReferees();
        returnSize=referees_.size();
      }
      if (returnSize != 0)
        return (RefereeContainer) referees_.elementAt(0);
      else
        return null;
    }
/** set a specific referee to be the primary
 @param refToPrim ref to become the primary
 */

  public void setPrimaryReferee(RefereeContainer refToPrim)
    {
      // Setting the current primary again changes nothing.
      if (refToPrim==null || refToPrim.equals(primaryReferee_))
        return;
      // The previous primary stays in the list and its primary count is decremented.
      if (primaryReferee_ != null && !primaryReferee_.equals(refToPrim)) {
        primaryReferee_.decrCurrNumAssignedPrimary();
      }
      // Removing first keeps the referee from appearing twice once it is inserted at the front.
      if (referees_.contains(refToPrim)) {
        referees_.removeElement(refToPrim);
      } else if (programme_.isLarge()) {
        refToPrim.incrCurrNumLargeAssigned();
      } else {
        refToPrim.incrCurrNumAssigned();
      }

      // Index 0 is the primary.
      referees_.insertElementAt(refToPrim, 0);
      primaryReferee_ = refToPrim;
      refToPrim.incrCurrNumAssignedPrimary();

    }
/** get the number of referees assigned to this proposal
 return the number of referees assigned to this proposal
  */
  public int getRefereesNumber()
    {
      return referees_.size();
    }
 
/**  Is ref among the list of referees
 @param ref, referee to be tested
 @return true if among referees, false otherwise
 */
  public boolean isReferee(RefereeContainer ref)
   {
     return referees_.contains(ref);
   }
/**
* Updates the current referee list (and status) in the database.  This is very primitive
* because it removes all assigned referees and reenters them one by one with a single
* sql statement.
* <pre>
* for each run: delete the rated entries of the run, then insert one entry per referee
* (the first referee is flagged as primary)
* </pre>
*/
  public void updateReferees() throws ObjectIOException, ObjectNotFoundException
    {
      stdlog_.debug("updateReferees method");
      int refListSize;
      int runListSize;
      int i;
      ObsRun[] rl = getObsRuns();
      // Both lists may trigger database loads; the referee order here decides which one is flagged
      // primary.
      RefereeContainer[] cl;
      // Once the referees were removed, the list is stored as it is, even when empty.
      if (refereesRemoved_) {
        cl = new RefereeContainer[referees_.size()];
        referees_.copyInto(cl);
      } else {
        cl = getReferees();
      }
      // default values of the array sizes
      runListSize=0;refListSize=0;
      if (rl!=null) {
        runListSize=rl.length;
        if (cl!=null)
          refListSize=cl.length;
      } else {
        stdlog_.warn(" no runs in proposal: skip");
        return;
      }
      // 2 step process:
      // a) delete all runs associated to this proposal
      // b) entry of all the current runs in the database
      String sqlStatement="";
      long refUserId, obsRunId;
      int primary;
      for (i=0; i<runListSize; i++) {
        obsRunId = Config.getCfg().uniqueToTableId(rl[i].getId());
        // Each run's old rows are deleted before its new rows are inserted, all in one batch, so a
        // run with no referees ends up with none.
        sqlStatement += Phase1SelectStmt.delRated(obsRunId);
        if (refListSize == 0)
          stdlog_.warn(" no referees for proposal: skip");
        // add the new ones
        for (int j=0; j<refListSize; j++) {
          refUserId = cl[j].getReferee().getUserId();
          // Only the first referee, index 0, is flagged primary; j is also stored as the position.
          primary = (j==0)?1:0;
          sqlStatement += Phase1SelectStmt.insRated( refUserId, obsRunId, primary,  j);
        }
      } // end for runlist
      // All statements go in a single call; nothing is written until the whole batch is built.
      DBdataHelper.execUpdate(sqlStatement);
    }
  /**
   * Turns a missing class into an Error, since these names are fixed and must be on the classpath.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfx) {
      throw new NoClassDefFoundError(cnfx.getMessage());
    }
  }
  static Class programmeContainerClass;
  static Class esoUserClass;
  static Class obsRunClass;
  static Class obsProgrammeClass;
  static Class opcRefereeClass;

}
