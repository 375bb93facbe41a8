package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.phase2.apps.masktracker.OTOBChecker;
import org.renvivel.ohs.phase2.evm.EVMException;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.phase2.icdVcs.ProcessTemplateStatusEvents;
import org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Handles BOB script commands and status callbacks. All database work runs on the Swing event
 * thread via invokeAndWait, so each call blocks its caller until the work is done. invokeAndWait
 * throws an Error if called from the event thread itself.
 */
public class ScriptListener implements ScriptCmdListener {

    /**
     * Namespace for the class's logger.
     */
    private static Category stdlog_ =
        Category.getInstance(ScriptListener.class);

    /**
     * Blocks returned by the most recent NextObsBlocks call.
     */
    private CalibrationBlock[] cbList;

    /**
     * Called from the EventListener once notification of a change in OB is
     * received. This method is passed the OB id, and the event type (e.g. 'C'
     * for completed). Based on the type the method calls the 'convertBobEventToStatus'
     * to determine the new status, and then performs an update of the OB status in
     * the database.
     * @param busObjId_In The id of the object whose status has changed.
     * @param BOBEventType_In The type code of the event (e.g. "C" for completed.)
     * @see org.renvivel.ohs.dfs.CalibrationBlock#convertBobEventToStatus
     */
    public void setBusObjStatusFromEventType( long busObjId_In, String BOBEventType_In ) {


        ProcessOBEvents prOBe = new ProcessOBEvents( busObjId_In, BOBEventType_In );

        try {
            // Interruption and any exception from the update are caught and ignored here.
            javax.swing.SwingUtilities.invokeAndWait( prOBe );
        }
        catch ( InterruptedException e ) {
        }
        catch ( InvocationTargetException e ) {
        }

    }

    /**
     * Called from the EventListener once notification of a change in Template status is
     * received. This method is passed the new status text, the Template Sequence number
     * of the affected Template and the number of times this Template has been executed.
     * The update is run on the Swing event thread by a ProcessTemplateStatusEvents.
     * @param tplStatusTxt_In The new status text representation.
     * @param tplSeqNbr_In The template sequence number of the affected Template.
     * @param noOfExecsNbr_In The number of times this Template has been executed.
     */
    public void setTemplateStatusFromEventType( String tplStatusTxt_In, String tplSeqNbr_In, String noOfExecsNbr_In ) {

        // Extract from the eventParams

        int tplSeqNbr = ( int ) ( new Long( tplSeqNbr_In ) ).longValue();
        // Both strings must be decimal numbers, or NumberFormatException reaches the caller. The
        // sequence number above is narrowed from long to int.
        int noOfExecsNbr = ( int ) Integer.valueOf( noOfExecsNbr_In ).intValue();

        System.out.println( "We are here again" );

        // The execution count is passed reduced by one, e.g. "3" becomes 2.
        ProcessTemplateStatusEvents prTSE = new ProcessTemplateStatusEvents( tplStatusTxt_In, tplSeqNbr, noOfExecsNbr - 1 );

        try {
            javax.swing.SwingUtilities.invokeAndWait( prTSE );
        }
        catch ( InterruptedException e ) {
            e.printStackTrace();
        }
        catch ( InvocationTargetException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the next observation blocks in OBD format, after setting the
     * status of each of them to "I" in the database.
     * <p>
     * Returns an empty string when called for skipping or on error.
     */
    public String NextObsBlocks( int numberOfBlocks_In, Boolean forSkipping_In ) {

        // Skip requests return before any database access, so no block is set to "I".
        if ( Boolean.TRUE.equals( forSkipping_In ) ) return "";

        try {
            OTOBChecker otOBChecker = new OTOBChecker( numberOfBlocks_In );

            // getOBs() is read only after invokeAndWait returns, so it sees the finished result of
            // the checker.
            SwingUtilities.invokeAndWait( otOBChecker );

            cbList = otOBChecker.getOBs();

            for ( int i=0; i < cbList.length; i++ ) {

                try {

                    // ETCS is calculated only for FLAMES blocks when EVM is configured and
                    // initialized. A failed calculation does not stop the block from being sent.
                    if (cbList[i].isFlames() && P2PPEvmExecutor.evmConfigured()) {
                        P2PPEvmExecutor evm = P2PPEvmExecutor.getInstance();

                        // Don't do this if EVM is down!!
                        if (evm.isInitialized()) {

                            try {
                                evm.calculateETCS(cbList[i]);
                            }
                            catch (EVMException ex) {
                                // A failed ETCS calculation is ignored
                            }
                        }
                    }
                    // Each block is marked "I" on its own. An I/O error is logged, and the block
                    // is still included in the returned text.
                    QueueManager.updateOBStatus(cbList[i].getId(),"I");

                }
                catch ( ObjectIOException ex ) {
                    stdlog_.error(ex);
                }

            }

            if (cbList != null && cbList.length>0) {
                // The first block is formatted with true and every later one with false,
                // concatenated in list order.
                String outStr = cbList[0].toOBDFormat(true);
                for ( int i=1; i < cbList.length ; ++i ) {

                        outStr += cbList[i].toOBDFormat(false);

                }

                return outStr;

            }

            return "";
        }
        catch (InterruptedException e)
        {
            stdlog_.error(e);
        }
        catch (InvocationTargetException e)
        {
            stdlog_.error(e);
        }
        catch (Exception e)
        {
            stdlog_.error(e);
        }
        catch (OutOfMemoryError ex)
        {
            // Out-of-memory is reported to the user and rethrown. Every other failure is logged
            // and results in "".
            stdlog_.error(ex);

            OutOfMemoryReport.showMessage();

            throw ex;
        }
        return "";
    }

}
