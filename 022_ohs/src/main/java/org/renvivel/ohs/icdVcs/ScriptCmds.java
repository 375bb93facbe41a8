/*
 * Answers SCRIPT NextObsBlocks requests by running an OBChecker on the Swing event thread and
 * returning the approved block in OBD format. Later EVENT status changes are applied to that
 * block. The two fields carry the approved block from NextObsBlocks to
 * setBusObjStatusFromEventType.
 */
package org.renvivel.ohs.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Listener for SCRIPT commands: supplies the selected, checked
 * calibration block in OBD format and keeps its status up to date.
 *
 */

public class ScriptCmds implements ScriptCmdListener {

    private static Category stdlog_ =
        Category.getInstance( ScriptCmds.class.getName() );

    private CalibrationBlock cb_;
    private CalibrationBlock cbClone_;

    /**
     * Must only be called after NextObsBlocks has approved a block, since both fields are
     * dereferenced directly. When they are the same object, it is updated and queued twice.
     */
    public void setBusObjStatusFromEventType( String sEventTypeStatus ) {

        ObjectManager objMgr = ObjectManager.getObjectManager();

        String stateCode = CalibrationBlock.convertBobEventToStatus( sEventTypeStatus );

        cb_.setStatus( stateCode );
        cbClone_.setStatus( stateCode );

        objMgr.queueObject( cb_ );

objMgr.queueObject( cbClone_ );

    }
    
    /**
     * {@inheritDoc}
     */
    public String NextObsBlocks( int howMany, Boolean clearQueue ) {

        stdlog_.debug( ">>> Cmds.NextObsBlocks(" +
            howMany + ", " + clearQueue + ")" );
        // A true clear-queue flag only yields an empty answer and leaves the stored blocks
        // untouched.
        if( Boolean.TRUE.equals( clearQueue ) ) {
            return "";
        }

        try {
            OBChecker checker = new OBChecker( Media.LOCAL );
            // Blocks this thread until run has finished, including any dialogs it shows.
            SwingUtilities.invokeAndWait( checker );

            // Overwritten on every check, with null when nothing was approved.
            cb_ = checker.getOB();
            cbClone_ = checker.getOBClone();
            if( cb_ != null ) {
                return cb_.toOBDFormat(true);
            }
        }
        catch( InterruptedException ie ) {
            ie.printStackTrace();            
        }
        catch( InvocationTargetException ite ) {
            ite.printStackTrace();            
        }
        catch( Exception e ) {
            e.printStackTrace();       
        } 
        catch( OutOfMemoryError oome ) {
            oome.printStackTrace();
            OutOfMemoryReport.showMessage();
            throw oome;
        }    
        return "";
    }
}
