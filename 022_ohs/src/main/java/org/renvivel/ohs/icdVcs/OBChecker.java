/*
 * Turns the current selection into one approved observation request. run loads the selected
 * calibration block from the given media and verifies it, then lets the user decide about blocks
 * with errors. The chosen block is marked with status "I" and queued, optionally through a
 * database deep copy. Results stay in approvedBO_ and approvedBOClone_ for the caller to read
 * after run returns, as ScriptCmds does after SwingUtilities.invokeAndWait. Both are null when
 * nothing was approved.
 */
package org.renvivel.ohs.icdVcs;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 *  Procedure for sending Observation requests to the telescope. First checks
 *  the CB in order to verify that all is in place for a good CB. In case of
 *  errors, asks the user if the CB should be sent anyway.
 *  In case it goes ahead with the CB, the CB gets stored within the instance.
 *  Code needs to run on the AWT event dispatch thread, the result needs to
 *  be picked up by the caller.
 *
 */

public class OBChecker implements Runnable {

     protected static org.apache.log4j.Category stdlog_ =
        org.apache.log4j.Category.getInstance(org.renvivel.ohs.icdVcs.OBChecker.class.getName());
    /**
     * The approved block as loaded; after a database clone it carries the clone's id as its dbase
     * id.
     */
    private CalibrationBlock approvedBO_;
    /**
     * The same object as approvedBO_ unless a deep copy was made, in which case it is that copy.
     */
    private CalibrationBlock approvedBOClone_;
    private ObjectManager objMgr = ObjectManager.getObjectManager();
    private IcdVcsCfg cfg = IcdVcsCfg.getCfg();
    /**
     * Dialog parent, taken from the configuration at the start of each run.
     */
    private Component comp;
    private Media device_;

    public OBChecker(Media device) {
        this.device_ = device;
    }

    public CalibrationBlock getOB() {
        return approvedBO_;
    }

    public CalibrationBlock getOBClone() {
    return approvedBOClone_;
}

    public void run() {
        try {
            ObjectManager.getObjectManager();
            comp = cfg.getContainer();
            // Cleared first so that a reused checker reports null, not the previous result, when
            // this run approves nothing.
            approvedBO_ = null;
            approvedBOClone_ = null;
            CalibrationBlock[] cbs    = grabCBs( 1 );
            // Null means a load error was already announced; empty means nothing was selected.
            if( cbs == null || cbs.length == 0 ) {
                return;
            }
            CalibrationBlock[] valids = check( cbs );

            // Only the first entry is used. check returns it as null when it failed verification
            // and the user declined to send it anyway.
            if( valids[ 0 ] != null ) {
                cloneCB( valids[ 0 ]  );
            }
        }
        catch( OutOfMemoryError oome ) {
            stdlog_.error( oome );
            OutOfMemoryReport.showMessage();
            // Rethrown after the report so the error is not swallowed here.
            throw oome;
        }

    }

    /*
     * If in visitor mode, or in engineering mode with the clone flag set,
     * the CB is deep-copied into the database and the copy is kept as clone.
     */
    private void cloneCB( CalibrationBlock bo ) {
        CalibrationBlock mine = null;

        // Without cloning (visitor mode off, and not both engineering and clone mode), the block
        // itself serves as both results.
        if( !IcdVcsCfg.getCfg().isInVisitorMode() &&
            !( IcdVcsCfg.getCfg().isInEngineeringMode() &&      
            IcdVcsCfg.getCfg().isInCloneMode() ) ) {     
            approvedBO_ = mine = bo;                                 
            approvedBOClone_ = mine;
        }
        else {
            try {
                DirectoryNode dirNode = objMgr.getRoot( Media.DBASE );
                // The copy is placed under the database root; a null result falls back to the
                // uncloned behaviour below.
                CalibrationBlock cloneCb = (CalibrationBlock)objMgr.deepCopy( Media.DBASE, dirNode, bo );

                if( cloneCb != null ) {
                    approvedBO_ = mine = bo;              
                    approvedBOClone_ = mine = cloneCb;
                    // Links the original to its database copy before the copy's hierarchy is
                    // stored.
                    approvedBO_.setDbaseId( approvedBOClone_.getId() );  
                    objMgr.putObHierarchy( cloneCb );
                }
                else {
                    approvedBO_ = mine = bo;                      
                    approvedBOClone_ = mine;

                }
            }
            catch( ObjectIOException oioe ) {
                stdlog_.error( oioe );     
                ErrorMessages.announceIOError( comp, oioe );      
                // On an I/O failure nothing is approved: no status is set and nothing is queued.
                approvedBO_ = null;
                approvedBOClone_ = null;
                return;
            }
        }
        approvedBO_.setStatus( "I" );
        approvedBOClone_.setStatus( "I" );

        // Queues only mine, which is the database copy after cloning and the original otherwise.
        objMgr.queueObject( mine );

    }

    private CalibrationBlock[] grabCBs( int size ) {
        Vector cbVec = new Vector();
        // The ids are fetched before validity is checked, but they are only used when the
        // selection is valid.
        long[] ids   = cfg.getSelections( size );
        
        if( !cfg.hasValidSelection() ) {         
            JOptionPane.showMessageDialog(           
                comp,                                          
                new Object[] {                       
                    "There is no selected business object",    
                    "You must first select the observation block to execute."
                },                                       
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE
            );

            return new CalibrationBlock[] {};
        }

        for( int i = 0; i < ids.length; i++ ) {
            try {                                            
                cbVec.addElement(
                    objMgr.getBusObj(
                        device_, ids[ i ], cfg.getObjType( ids[ i ] )
                    )
                );
            }                                                
            catch( ObjectNotFoundException onfe ) {
                stdlog_.error( onfe );    
                ErrorMessages.announceNoObject( comp, onfe );   
                // One failed lookup aborts the whole load and discards blocks already fetched.
                return null;
            }                                                
            catch( ObjectIOException oioe ) {
                ErrorMessages.announceIOError( comp, oioe );        
                return null;
            }                                                
        } // for

        CalibrationBlock[] cbs = new CalibrationBlock[ cbVec.size() ];
        cbVec.copyInto( cbs );

        return cbs;
    }

    /**
     * Returns an array aligned with cbs in which blocks whose verify() result is a non-empty
     * string are set to null, unless the user answers Yes. For example, with two blocks where only
     * the second fails, the message reads "One error was found:". No returns [first, null] while
     * Yes returns the original array. Closing the dialog counts as No.
     */
    private CalibrationBlock[] check( CalibrationBlock[] cbs ) {
        CalibrationBlock[] valids = new CalibrationBlock[ cbs.length ];
        int invalids = 0;

        System.arraycopy( cbs, 0, valids, 0, cbs.length );

        for( int i = 0; i < cbs.length; i++ ) {
            if( !cbs[ i ].verify().equals( "" ) ) {
                valids[ i ] = null;
                invalids++ ;
            }
        }

        if( invalids > 0 ) {
            int choice = JOptionPane.showOptionDialog(
                comp,
                new Object[] {
                    ( invalids == 1 ) ?
                    "One error was found:" :
                    "" + invalids + " errors were found:",
                    " ",
                    "Should the observation request(s) with errors",
                    "also be sent to the telescope software,",
                    "despite any errors?"
                },
                "Error",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                null,
                "No"
            );

            if( choice == JOptionPane.YES_OPTION ) {
                return cbs;
            }
            else {
                return valids;
            }
        }
        else {
            return cbs;
        }
    }

 }
