package org.renvivel.ohs.phrs.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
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
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * The ProgrammeContainer serves to retrieve a programme from the dbase 
 * and have quick access to its referees 
 * if they were retrieved 
 */
public class ProgrammeContainer {

    /** Standard category for all output */
    private static Category stdlog_ = Category.getInstance( ProgrammeContainer.class);

    private Target[] targetList_;

    /** Container for referee containers. */
    private List referees_ = new ArrayList();

    /** The ObsProgramme that is contained in this container */
    private ObsProgramme programme_;

    /** Container for eso users. */
    private EsoUser[] authorList_;


    ObsRun[] obsRuns_;

    private EsoUser[] applicants_;

    /** true once the referees have been removed from the local storage */
    private boolean refereesRemoved_ = false;

    /** the referee whose primary count was raised by setPrimaryReferee */
    private RefereeContainer primaryReferee_ = null;


    public ProgrammeContainer( ObsProgramme programme)  throws ObjectNotFoundException, ObjectIOException 
    {
        programme_ = programme;

        PhrsObjectManager pom = PhrsObjectManager.getObjectManager();
        StorableObject[] result = pom.register( OpcDbaseMgr.getInstance().getObj( Phase1SelectStmt.wcUsersFormPropIdsTable(), Phase1SelectStmt.wcUsersFormPropIds( Config.getCfg().uniqueToTableId( programme.getId())), esoUserClass==null?(esoUserClass=loadClass("org.renvivel.ohs.dfs.EsoUser")):esoUserClass));
        applicants_ = new EsoUser[ result.length];
        for( int i=0; i < result.length; i++) {
            applicants_[i] = (EsoUser) result[ i];
        }

    }


    /**
     * Return all the Scheduling block (BOBs) related to this 
     * proposal (ObsProgramme). The ids are not checked for correctness 
     * @return the list of all ObsRun
     */
    public ObsRun[] getObsRuns() throws ObjectIOException, ObjectNotFoundException {
        if( obsRuns_ == null) {
            PhrsObjectManager pom = PhrsObjectManager.getObjectManager();
            StorableObject[] result = pom.register( OpcDbaseMgr.getInstance().getObj( null, Phase1SelectStmt.wcRuns(Config.getCfg().uniqueToTableId(programme_.getId())), obsRunClass==null?(obsRunClass=loadClass("org.renvivel.ohs.dfs.ObsRun")):obsRunClass));

            obsRuns_ =  new ObsRun[result.length];
            for(int i=0;i < result.length; i++) {
                obsRuns_[i] = (ObsRun) result[i];
            }

        } 
        return obsRuns_;


    }

    public ObsProgramme getProgramme() {
        return programme_;
    }


    public EsoUser[] getApplicants() {
        return applicants_;
    }

    public EsoUser getPI() {
        return applicants_[0];
    }


    public void updateProgramme() throws ObjectNotFoundException, ObjectIOException {

        OpcDbaseMgr.getInstance().updateObj( programme_, obsProgrammeClass==null?(obsProgrammeClass=loadClass( "org.renvivel.ohs.dfs.ObsProgramme")):obsProgrammeClass);


    }



    /*******************************************************************************
     * @return the referees related to this proposal; if none are held in memory
     * they are retrieved from the db first
     */
    public RefereeContainer[] getReferees() throws ObjectIOException, ObjectNotFoundException {
        int refNum = referees_.size();
        if( refNum == 0 && !refereesRemoved_) {
            retrieveReferees();
            refNum = referees_.size();
        }
        RefereeContainer[] retval = (RefereeContainer[])referees_.toArray( new RefereeContainer[ refNum]);
        return retval;

    }


    /***********************************************************************************
     * add the referees related to this proposal, or remove all of them
     * if none are given
     */
    public void setReferees( RefereeContainer[] referees) throws ObjectIOException, ObjectNotFoundException {

        if( referees == null || referees.length == 0 ) {
            removeReferees();
        } else {
            // add referees one by one 
            for( int i=0; i < referees.length; i++) {
                referees_.add( referees[ i]);
            }
        }


    }

    /*****************************************************************************
     * The method adds the referees assigned in the db
     * to the local storage of referees
     */
    public void retrieveReferees() throws ObjectIOException, ObjectNotFoundException {

        PhrsObjectManager pom = PhrsObjectManager.getObjectManager();
        StorableObject[] result = pom.register( OpcDbaseMgr.getInstance().getObj( Phase1SelectStmt.wcAssignedRefereesTables(), Phase1SelectStmt.wcAssignedReferees(programme_.getTableId(), programme_.getCycle()), 
                                                                                  opcRefereeClass==null?(opcRefereeClass=loadClass("org.renvivel.ohs.dfs.OpcReferee")):opcRefereeClass));

        OpcReferee[] ratedRefereesBeans_ = new OpcReferee[ result.length];
        for( int i=0; i < result.length; i++) {
            ratedRefereesBeans_[i] = (OpcReferee) result[ i];
        }

        for( int i=0; i < ratedRefereesBeans_.length; i++) {
            referees_.add( new RefereeContainer( ratedRefereesBeans_[ i]));
        }

    }


    /** 
     * adds the referee if not yet assigned and updates its assignment count
     */
    public void addReferee( RefereeContainer referee) {

        stdlog_.debug( "addReferee method");
        if( referee == null) {
            stdlog_.warn( "referee list is null");
            return;
        }
        if( !referees_.contains( referee)) {
            referees_.add( referee);

            if( programme_.isLarge()) { 
                referee.incrCurrNumLargeAssigned();
                stdlog_.debug( "curr referee large "+referee.getReferee().getRefereeAcronym() +" has "+referee.getCurrNumLargeAssigned());
            } else {        
                referee.incrCurrNumAssigned();
            }
        }

    }

    /***************************************************************************
     *
     * Removes all references to the assigned referees. 
     * This method may be called when removing assignment of referees 
     * to a proposal.  
     **************************************************************************** */
    public void removeReferees() throws ObjectIOException, ObjectNotFoundException { 

        RefereeContainer primaryRef = getPrimaryReferee();
        if( primaryRef != null) {
            primaryRef.decrCurrNumAssignedPrimary();
            if( programme_.isLarge()) { 
                primaryRef.decrCurrNumAssignedLargePrimary();
            }
        }
        RefereeContainer ref;
        for( int i=0; i < referees_.size(); i++) {
            ref = (RefereeContainer) referees_.get( i);
            if( programme_.isLarge()) { 
                ref.decrCurrNumLargeAssigned();
            } else {
                ref.decrCurrNumAssigned();
            }
        }
        referees_.clear();
        refereesRemoved_ = true;
        primaryReferee_ = null;

    }


    // PRIMARY REFEREE  ************************************
    public RefereeContainer getPrimaryReferee() throws ObjectIOException, ObjectNotFoundException {
        int size = referees_.size();
        if( size == 0 && !refereesRemoved_) {
            retrieveReferees();
            size = referees_.size();
        }
        if( size == 0) return null;
        return (RefereeContainer)referees_.get(0);
    }

    /**
     * add the referee if it's not in the list and make it the first one
     *
     */
    public void setPrimaryReferee( RefereeContainer referee) {
        // Setting the current primary again changes nothing.
        if( referee == null || referee.equals( primaryReferee_)) return;
        if( primaryReferee_ != null && !primaryReferee_.equals( referee)) {
            primaryReferee_.decrCurrNumAssignedPrimary();
            if( programme_.isLarge()) {
                primaryReferee_.decrCurrNumAssignedLargePrimary();
            }
        }
        if( referees_.contains( referee)) {
            referees_.remove( referee);
        } else if( programme_.isLarge()) {
            referee.incrCurrNumLargeAssigned();
        } else {
            referee.incrCurrNumAssigned();
        }
        referees_.add( 0, referee);
        primaryReferee_ = referee;
        referee.incrCurrNumAssignedPrimary();
        if( programme_.isLarge()) {
            referee.incrCurrNumAssignedLargePrimary();
        }

    }


    /**
     * @return the number of referees assigned to the 
     * programme inside the ref 
     */
    public int getRefereesNumber() {
        return referees_.size();
    }


    /** 
     * @return true if referee is one of the referee, 
     * whatever their position is 
     */
    public boolean isReferee( RefereeContainer referee) {

        return referees_.contains( referee);

    }


    /**
     * Update the referees in the db, first delete all the referees
     * associated to this proposal, then add.
     */
    public void updateReferees() throws ObjectIOException, ObjectNotFoundException {
        stdlog_.debug( "updateReferees method");

        /** retrieve the list of the scheduling block related to this proposal */
        int primaryFlag ;
        long refUid;
        long uid;
        String sql;
        ObsRun[] obsRuns_ = getObsRuns();
        RefereeContainer[] referees = refereesRemoved_
            ? (RefereeContainer[]) referees_.toArray( new RefereeContainer[ referees_.size()])
            : getReferees();
        if( obsRuns_ != null) {
            int oRlen = obsRuns_.length;
            int refLen = 0;
            if( referees != null) {
                refLen = referees.length;
            }
            sql = "";
            for( int i=0; i < oRlen; i++) {
                refUid = Config.getCfg().uniqueToTableId( obsRuns_[i].getId());
                sql += Phase1SelectStmt.delRated( refUid);

                /** insert referees */
                if( refLen == 0) {
                    stdlog_.warn( " no referees for proposal: skip");
                }

                /** used for primary referee  */          
                for( int j=0; j < refLen; j++) {
                    uid = referees[j].getReferee().getUserId();
                    primaryFlag = j==0?1:0;
                    sql += Phase1SelectStmt.insRated( uid, refUid, primaryFlag, j);
                }//end for
            } //end for
            DBdataHelper.getInstance().execUpdate( sql);
        } else {
            stdlog_.warn( " no runs in proposal: skip");
        }


    }

    static Class loadClass( String className) {
        try {
            return Class.forName( className);
        } catch( ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage());
        }
    }

    static Class esoUserClass;
    static Class obsRunClass;
    static Class obsProgrammeClass;
    static Class opcRefereeClass;
}
