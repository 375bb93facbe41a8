/*
 * Wraps one ObsProgramme and loads its related data from the database on first request: its runs,
 * its applicants and PI, and its assigned referees. The referee list is held in memory as
 * RefereeContainer objects, with position 0 as the primary referee. Adding, removing or reordering
 * referees also adjusts each container's assignment counters, using the large-programme counters
 * when the programme is large. updateReferees then rewrites the stored ratings of every run from
 * that list in one batch, and the refereesRemoved_ flag keeps an emptied list from being reloaded.
 */
package org.renvivel.ohs.phrs.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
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

/**
 * <p>Title:  Phase1 Core Classes
 *
 ******************************************************************/

public class ProgrammeContainer
{

   private ObsRun firstRun_ = null;
   private static Logger stdlog_ = Logger.getLogger(
                 ProgrammeContainer.programmeContainerClass == null ? (programmeContainerClass = ProgrammeContainer.loadClass( "org.renvivel.ohs.phrs.common.ProgrammeContainer" )) : ProgrammeContainer.programmeContainerClass);

   private Target[] targetList_ = null;
   private List referees_ = new ArrayList();
   /**
    * Set by removeReferees; nothing here resets it, so once true an empty list is never reloaded
    * from the database.
    */
   private boolean refereesRemoved_ = false;
   /**
    * The referee last made primary through setPrimaryReferee; a database load does not fill it.
    */
   private RefereeContainer primaryReferee_ = null;

   private ObsProgramme programme_ = null;
   private EsoUser[] authorList_ = null;
   ObsRun[] obsRuns_ = null;

   private EsoUser[] applicants_ = null; //return all applicants; pi at [0]
   private EsoUser pi_ = null;

   /**
    * ProgrammeContainer
    *
    * @param obsProgram ObsProgramme
    */
   public ProgrammeContainer(ObsProgramme obsProgram) throws
      ObjectNotFoundException, ObjectIOException
   {
      programme_ = obsProgram;
   }

   /**
    * retrievePiCoi
    *
    * @param programmeId long
    * @return EsoUser[]
    */
   public static EsoUser[] retrievePiCoi(long programmeId) throws ObjectNotFoundException,
      ObjectIOException
   {
      // Users come back in the order the query returns them; getApplicants treats the first as the
      // PI.
      StorableObject[] authors =
         OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.
                                          wcUsersFormPropIdsTable(),
                                          Phase1SelectStmt.
                                          wcUsersFormPropIds(programmeId), esoUserClass == null ? (esoUserClass = ProgrammeContainer.loadClass( "org.renvivel.ohs.dfs.EsoUser" )) : esoUserClass);
      EsoUser[] propList = new EsoUser[authors.length];
      for (int i = 0; i < authors.length; i++)
      {
         propList[i] = (EsoUser) authors[i];
      }
      return propList;
   } //end of retrievePiCoi

   /**
    * retrievePI
    *
    * @param propId long
    * @return EsoUser
    */
   public static EsoUser retrievePi(long propId) throws ObjectNotFoundException,
      ObjectIOException
   {
      StorableObject[] pi =
         OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.
                                          wcUsersFormPropIdsTable(),
                                          Phase1SelectStmt.wcPIFormPropIds(
            propId), esoUserClass == null ? (esoUserClass = ProgrammeContainer.loadClass( "org.renvivel.ohs.dfs.EsoUser" )) : esoUserClass);
      EsoUser principal = null;
      // With no matching row the result is null.
      if (pi != null && pi.length > 0)
      {
         principal = (EsoUser) pi[0];
      }

      return principal;
   } //end of retrievePI

   public ObsRun[] getObsRuns() throws ObjectIOException,
      ObjectNotFoundException
   {

      // Only a null field triggers the query; an empty array is cached like any other result.
      if (obsRuns_ == null)
      {
         obsRuns_ = retrieveObsRuns(programme_);
      }
      return obsRuns_;
   } //end of getObsRuns method

   public ObsRun[] retrieveObsRuns(ObsProgramme programme) throws
      ObjectIOException, ObjectNotFoundException
   {

      // Runs are selected by the programme's table id; unlike getObsRuns, this method does not
      // cache.
      StorableObject[] runs =
         OpcDbaseMgr.getInstance().getObj(null,
                                          Phase1SelectStmt.wcRuns(programme.
         getTableId()), obsRunClass == null ? (obsRunClass = ProgrammeContainer.loadClass( "org.renvivel.ohs.dfs.ObsRun" )) : obsRunClass);
      ObsRun[] runList = new ObsRun[runs.length];
      for (int i = 0; i < runs.length; i++)
      {
         runList[i] = (ObsRun) runs[i];
      }
      return runList;

   } //end of retrieveObsRuns() method

   /**
    * getProgramme
    *
    * @return ObsProgramme
    */
   public ObsProgramme getProgramme()
   {
      return programme_;
   }

   public EsoUser[] getApplicants() throws ObjectNotFoundException,
      ObjectIOException
   {
      if (applicants_ == null)
      {
         // The first applicant is also stored as the PI, so calling this before getPI makes getPI
         // skip its own query; an empty result makes the [0] index throw
         // ArrayIndexOutOfBoundsException.
         applicants_ = retrievePiCoi(programme_.getTableId());
         pi_ = (EsoUser) applicants_[0];
      }
      return applicants_;
   }

   public EsoUser getPI() throws ObjectNotFoundException, ObjectIOException
   {
      if (pi_ == null)
      {
         // Queried only when getApplicants has not already set pi_.
         pi_ = (EsoUser) retrievePi(programme_.getTableId());
      }
      return pi_;
   }

   public void updateProgramme() throws ObjectNotFoundException,
      ObjectIOException
   {
      // Writes the wrapped programme object back, including any changes made to it through
      // getProgramme.
      OpcDbaseMgr.getInstance().updateObj(this.programme_,
                                          obsProgrammeClass == null ? (obsProgrammeClass = ProgrammeContainer.loadClass( "org.renvivel.ohs.dfs.ObsProgramme" )) : obsProgrammeClass);

   }

   public RefereeContainer[] getReferees() throws ObjectIOException,
      ObjectNotFoundException
   {
      // An empty list triggers a database load, except once the referees were cleared on purpose.
      int refereeNum = referees_.size();
      if (refereeNum == 0 && !refereesRemoved_)
      {
         retrieveReferees();
         refereeNum = referees_.size();
      }
      // toArray copies into a new array, so changes to it do not reach the list.
      return (RefereeContainer[]) referees_.toArray(new RefereeContainer[
         refereeNum]);
   }

   public void setReferees(RefereeContainer[] referees) throws ObjectIOException,
      ObjectNotFoundException
   {

      if (referees == null || referees.length == 0)
      {
         removeReferees();
         return;
      }
      // Appends without clearing the existing list and without touching any assignment counters,
      // unlike addReferee and setPrimaryReferee.
      for (int i = 0; i < referees.length; i++)
      {
         referees_.add(referees[i]);
      }
   }

   public void retrieveReferees() throws ObjectIOException,
      ObjectNotFoundException
   {
      ObsRun[] runs = getObsRuns();
      ObsProgramme prog = getProgramme();
      // Referees are looked up through the first run only, together with the programme's cycle, so
      // at least one run must exist; results are appended to referees_ without counter changes.
      StorableObject[] referees = OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcAssignedRefereesTables(),
                                          Phase1SelectStmt.
                                          wcAssignedReferees(
         runs[0].getTableId(),prog.getCycle()),
                                          opcRefereeClass == null ? (opcRefereeClass = ProgrammeContainer.loadClass( "org.renvivel.ohs.dfs.OpcReferee" )) : opcRefereeClass);

      OpcReferee[] refs = new OpcReferee[referees.length];
      for (int i = 0; i < referees.length; i++)
      {
         refs[i] = (OpcReferee) referees[i];
      }
      for (int i = 0; i < refs.length; i++)
      {
         referees_.add(new RefereeContainer(refs[i]));
      }
   }

   public void addReferee(RefereeContainer referee)
   {
      stdlog_.debug("addReferee method");
      if (referee == null)
      {
         stdlog_.warn("referee list is null");
         return;
      }
      // Duplicates, by equals, are ignored, so each referee's counters rise only once.
      if (!referees_.contains(referee)) {
        referees_.add(referee);
        //update referee assignment
        if (programme_.isLarge()) {
          referee.incrCurrNumLargeAssigned();
          stdlog_.debug("curr referee large " + referee.getReferee().getRefereeAcronym() + " has " +
                        referee.getCurrNumLargeAssigned());
        }
        else {
          referee.incrCurrNumAssigned();
        }
      }
   }

   public void removeReferees() throws ObjectIOException,
      ObjectNotFoundException
   {
      // This is called first because it may trigger the lazy load, after which the loaded referees
      // are counted down like added ones. The primary loses its primary counters here and its
      // assigned count in the loop below, like every other referee.
      RefereeContainer primaryRef = getPrimaryReferee();
      if (primaryRef != null) {
        primaryRef.decrCurrNumAssignedPrimary();
        if (programme_.isLarge()) {
         primaryRef.decrCurrNumAssignedLargePrimary();
        }
      }
      for (int i = 0; i < referees_.size(); i++) {
         RefereeContainer r =(RefereeContainer) referees_.get(i);
         //update assignmentsCurrCyc
         if (programme_.isLarge()) {
           r.decrCurrNumLargeAssigned();
         }
         else {
           r.decrCurrNumAssigned();
         }
      }//end for i
      // Clearing the list and setting the flag together make later getReferees and
      // getPrimaryReferee return empty instead of reloading.
      referees_.clear();
      refereesRemoved_ = true;
      primaryReferee_ = null;

   }//end method

   public RefereeContainer getPrimaryReferee() throws ObjectIOException,
      ObjectNotFoundException
   {
      int refereeNum = referees_.size();
      if (refereeNum == 0 && !refereesRemoved_)
      {
         retrieveReferees();
         refereeNum = referees_.size();
      }
      if (refereeNum == 0)
      {
         return null;
      }
      // The primary is whichever referee sits at index 0, not the primaryReferee_ field.
      return (RefereeContainer) referees_.get(0);
   }

   public void setPrimaryReferee(RefereeContainer referee)
   {
      // Setting the current primary again changes nothing.
      if (referee == null || referee.equals(primaryReferee_))
      {
         return;
      }
      // Only the referee recorded in primaryReferee_ loses its primary counters; it stays in the
      // list and keeps its assigned count.
      if (primaryReferee_ != null && !primaryReferee_.equals(referee)) {
        primaryReferee_.decrCurrNumAssignedPrimary();
        if (programme_.isLarge()) {
          primaryReferee_.decrCurrNumAssignedLargePrimary();
        }
      }
      // A referee already in the list is moved to the front and keeps its assigned count, while a
      // new one is counted as assigned here. For example, with list [B, C], choosing C gives [C,
      // B] and raises only C's primary counters.
      if (referees_.contains(referee)) {
        referees_.remove(referee);
      }
      else if (programme_.isLarge()) {
        referee.incrCurrNumLargeAssigned();
      }
      else {
        referee.incrCurrNumAssigned();
      }
      referees_.add(0, referee);
      primaryReferee_ = referee;
      referee.incrCurrNumAssignedPrimary();
       if (programme_.isLarge()) {
         referee.incrCurrNumAssignedLargePrimary();
       }
   }

   public int getRefereesNumber()
   {
      return referees_.size();
   }

   public boolean isReferee(RefereeContainer referee)
   {
      return referees_.contains(referee);
   }
   /* assign referees and primary
    */
   public void updateReferees() throws ObjectIOException, ObjectNotFoundException
   {

     stdlog_.debug("updateReferees method");
     int numOfRefs = 0;
     int numOfRuns = 0;
     String updSQL_row = null;
     ObsRun[] runs = getObsRuns();
     numOfRefs = 0;
     updSQL_row = "";

     // Both branches give an empty array once referees were removed; otherwise getReferees may
     // load them first.
     RefereeContainer[] referees = (refereesRemoved_ && referees_.isEmpty()) ?
        new RefereeContainer[0] : getReferees();
     if (runs != null) {
      numOfRuns= runs.length;
      if (referees != null)
        numOfRefs = referees.length;
      // For each run, a delete of its ratings is followed by one insert per referee, with rank k
      // and the primary flag 1 only at k = 0. Two runs and three referees give two deletes and six
      // inserts; with no referees, the deletes alone clear the stored ratings.
      for (int j = 0; j < numOfRuns; j++) {
        // Converts the run's unique id into the table id used by the rating statements.
        long longId = Config.getCfg().uniqueToTableId(runs[j].getId());
        updSQL_row += Phase1SelectStmt.delRated(longId);
        if (numOfRefs == 0) {
          stdlog_.warn(" no referees for proposal: skip");
        }
        for (int k = 0; k < numOfRefs; k++) {
          long userId = referees[k].getReferee().getUserId();
          int primary = (k == 0) ? 1 : 0;
          updSQL_row += Phase1SelectStmt.insRated(userId,longId,primary,k);
        }
      }
      // All statements are concatenated into one string and sent in a single execUpdate call.
      DBdataHelper.getInstance().execUpdate(updSQL_row);
     }
     else { //runs fails
        stdlog_.warn(" no runs in proposal: skip");
     }
   }//end updateReferees method
   static Class programmeContainerClass, esoUserClass,  obsRunClass,obsProgrammeClass,opcRefereeClass;
   /**
    * Resolves the class objects cached in the static fields above; a missing class becomes
    * NoClassDefFoundError.
    */
   static Class loadClass( String className ) {
     Class  theClass = null;
     try {
       theClass = Class.forName( className );
     }
     catch( ClassNotFoundException e ) {
       throw new NoClassDefFoundError( e.getMessage() );
     }
     return theClass;
   }

}
