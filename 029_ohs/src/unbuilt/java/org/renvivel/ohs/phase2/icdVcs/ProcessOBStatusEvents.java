/*
 * Applies a status derived from a BOB event to an observation or calibration block identified by a
 * numeric string. A negative id selects a block on the LOCAL medium directly. Any other id is
 * treated as a database table id: it is looked up first as an ObservationBlock and then as a
 * CalibrationBlock, and the local block is reached through the database copy's clone parent id.
 * The local block is always updated and queued when it is found. In visitor mode, or in
 * engineering mode with clone mode on, the database copy is also updated and queued, and an
 * OBHistory event is recorded.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.sql.SQLException;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.obHistory.OBHistory;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * ProcessOBStatusEvents.java
 *
 * Class which forms a Runnable implementation for
 * thread initialisation and execution.
 * It updates the status of an observation or calibration
 * block from the BOB Event passed in.
 */
public class ProcessOBStatusEvents implements Runnable {

    /**
     * The raw event name; it is turned into a status code only when run executes.
     */
    private String BOBEventType;
    /**
     * The block id as text; it is parsed in run, where a non-numeric value throws
     * NumberFormatException.
     */
    private String idstr ;

    public ProcessOBStatusEvents( String bobEventType, String idstr ) {
        this.BOBEventType = bobEventType;
        this.idstr = idstr ;
    }

    public void run() {
        ObjectManager om = ObjectManager.getObjectManager() ;
        // The status is computed before any lookup, so it is ready for both the local block and
        // its database copy.
        String status = CalibrationBlock.convertBobEventToStatus(BOBEventType);
        CalibrationBlock ob = null ;
        CalibrationBlock obClean = null;
        Class obToProcessClass = null;
        long lid = Long.valueOf(idstr).longValue() ;

        // get the block
        if( lid < 0 ) {
            // a local ob
            obToProcessClass = Config.getCfg().getClassFromId(lid);
            // Local lookup failures are announced and leave ob null, so run returns before any
            // status is written.
            try {
                ob = (CalibrationBlock) (om.getBusObj(Media.LOCAL, lid, obToProcessClass));
            }
            catch( ObjectNotFoundException e )
            {
                e.printStackTrace() ;
                ErrorMessages.announceNoObject(null, e);
            }
            catch (ObjectIOException ioe) {
                ioe.printStackTrace() ;
                ErrorMessages.announceIOError(null, ioe);
            }
        }
        else {
            // either an ob or a cb id
            try {
                // The table id is converted to a unique id for the ObservationBlock class. The
                // local block is then fetched using the clone parent id stored on the database
                // copy.
                obClean = (CalibrationBlock) (om.getBusObj(Media.DBASE,
                                                      Config.getCfg().tableToUniqueId(lid, ObservationBlock.class),
                                                      ObservationBlock.class));
                ob = (CalibrationBlock) (om.getBusObj(Media.LOCAL,
                                                      obClean.getCloneParentId(),
                                                      ObservationBlock.class));
            }
            catch( ObjectNotFoundException e )
            {
                // A non-null obClean means the database block was found but its local clone parent
                // was not. In that case the CalibrationBlock retry is skipped.
                if( obClean != null ) {
                    // the ob was found, but not its local clone parent
                    e.printStackTrace() ;
                    ErrorMessages.announceNoObject(null, e);
                    return ;
                }
                // maybe it's a CB
                try {
                    // Reached only when no ObservationBlock matched the table id. The same
                    // two-step lookup is then repeated with the CalibrationBlock class.
                    obClean = (CalibrationBlock) (om.getBusObj(Media.DBASE,
                                                      Config.getCfg().tableToUniqueId(lid, CalibrationBlock.class),
                                                      CalibrationBlock.class));
                    ob = (CalibrationBlock) (om.getBusObj(Media.LOCAL,
                                                      obClean.getCloneParentId(),
                                                      CalibrationBlock.class));
                }
                catch( ObjectNotFoundException e1 ) {
                    // neither was found
                    e1.printStackTrace() ;
                    ErrorMessages.announceNoObject(null, e1);
                }
                catch (ObjectIOException ioe) {
                    ioe.printStackTrace() ;
                    ErrorMessages.announceIOError(null, ioe);
                }
            }
            catch (ObjectIOException ioe) {
                // An I/O error on the ObservationBlock pass does not fall through to the
                // CalibrationBlock retry.
                ioe.printStackTrace() ;
                ErrorMessages.announceIOError(null, ioe);
            }
        }

        // Set the status in the object and write to the clean copy to ensure
        // the information is persistent	
        if( ob == null )
            return ;
        ob.setStatus( status );
        // The local block is queued whether or not a database copy exists, so its status is
        // persisted in every mode.
        om.queueObject(ob) ;
        // This is the same mode condition that decides whether OBChecker keeps a separate database
        // clone. Outside those modes, only the local block changes.
        if( obClean != null && ( IcdVcsCfg.getCfg().isInVisitorMode() || (IcdVcsCfg.getCfg().isInEngineeringMode() && IcdVcsCfg.getCfg().isInCloneMode()) ) ) {
            obClean.setStatus( status );
            om.queueObject(obClean) ;

            // Log the status event to the db
            try {
                // The history table takes the table id, so the clone's unique id is converted
                // back. The user name must parse as an integer, or Integer throws
                // NumberFormatException.
                Integer tid = new Integer(Config.getCfg().uniqueToTableId( obClean.getId() )) ;
                Integer uid = new Integer(Config.getCfg().getUserName()) ;
                // The event records the local block's status, which was just set from the BOB
                // event above.
                OBHistory.addEvent(tid.intValue(), null /* template name */, OHSApplication.getShortDesc(),
                        uid.toString(), ob.getStatus() ) ;
            }
            catch(SQLException sqle) {
                ErrorMessages.announceIOError(null, sqle);
            }
        }
    } // end run()
    
}
