/*
 * Applies one BOB event to a stored observation or calibration block: run looks the id up, turns
 * the event type into a new status, queues the block with the object manager, and records the
 * status change with its time through QueueManager. ScriptListener builds one with the
 * two-argument constructor and runs it on the Swing event thread through invokeAndWait, so the
 * caller waits until the update is done. The optional ISO time in when is turned into seconds by
 * eventTime, which run calls only at its last step.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.text.ParseException;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Used by the ScriptListener to update the status of an ObsBlock after a BOB event.
 *
 */

public class ProcessOBEvents implements Runnable {

    private String BOBEventType;
    private long   obId;
    /** The event's time (ISO date), null or empty: when it is processed */
    private String when;

    public ProcessOBEvents( long obId_In, String typeIn ) {
        this( obId_In, typeIn, null );
    }

    public ProcessOBEvents( long obId_In, String typeIn, String whenIn ) {
        BOBEventType = typeIn;
        obId = obId_In;
        when = whenIn;
    }

    public void run() {

        ObjectManager objectManager = ObjectManager.getObjectManager();

        IcdVcsCfg.getCfg();

        CalibrationBlock calBlock = null;

        try {

            try {
                // The id is tried first as an observation block; the result is held as a
                // CalibrationBlock so both kinds go through the same steps below.
                calBlock = ( CalibrationBlock ) objectManager.getBusObj( Media.DBASE,
                                                                         Config.getCfg().tableToUniqueId( obId, ObservationBlock.class ),
                                                                         ObservationBlock.class );

            } catch ( ObjectNotFoundException ex ) {

                // Not an observation block, try it as a calibration block
                try {
                    calBlock =
                        ( CalibrationBlock ) objectManager.getBusObj( Media.DBASE,
                                                                      Config.getCfg().tableToUniqueId( obId, CalibrationBlock.class ),
                                                                      CalibrationBlock.class );
                } catch ( ObjectNotFoundException exc ) {
                    exc.printStackTrace();
                    ErrorMessages.announceNoObject( null, exc );
                } catch ( ObjectIOException exc ) {
                    exc.printStackTrace();
                    ErrorMessages.announceIOError( null, exc );
                }

            } catch ( ObjectIOException ex ) {
                ex.printStackTrace();
                ErrorMessages.announceIOError( null, ex );
            }

            // Reached with null when both lookups failed or an I/O error occurred; the error has
            // already been announced, so nothing is updated.
            if ( calBlock == null ) {
                return;
            }
            String newStatus = calBlock.convertBobEventToStatus( BOBEventType );
            calBlock.setStatus( newStatus );
            objectManager.queueObject( calBlock );

            final long obId_ = obId;
            final String newStatus_ = newStatus;
            // Chosen from the runtime type of the block that was found.
            final Class cl = calBlock instanceof ObservationBlock ?  ObservationBlock.class : CalibrationBlock.class;

            // Only a converted status of "X" removes the block from the execution sequence, and
            // for an observation block whose template instrument is VIMOS it also increments the
            // mask execution count.
            if ( newStatus.equals( "X" ) ) {

                    QueueManager.deleteOBFromExecSequence( calBlock.getId() );

                if ( cl.equals( ObservationBlock.class ) ) {

                    TemplateSignature tpl = ((ObservationBlock) calBlock).getTemplateSignature();
                    if (tpl.getInstrumentName().equals("VIMOS")) {

                        MaskDBIO.incExecCount(tpl);

                    }


                }
            }
            // Runs for every status, including after the removal above.
            QueueManager.updateOBStatus( calBlock.getId(), newStatus, eventTime() );

        } catch ( ObjectIOException ex ) {
            ErrorMessages.announceIOError( null, ex );
        }

    }

    /** The event's time in seconds; now where none or no ISO date is given */
    private long eventTime() {
        // Blank text such as "   " falls through to the current time, as does a string that fails
        // to parse.
        if ( when != null && when.trim().length() > 0 ) {
            try {
                return Convert.ISOdateToLong( when );
            } catch ( ParseException e ) {
                e.printStackTrace();
            }
        }
        // Whole seconds since the epoch, truncated: 1,700,000,000,999 ms gives 1,700,000,000.
        return System.currentTimeMillis() / 1000;
    }

}
