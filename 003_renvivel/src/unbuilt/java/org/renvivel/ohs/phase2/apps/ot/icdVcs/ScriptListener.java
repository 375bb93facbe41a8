/*
 * Handles commands arriving from the VCS client. Block and template status events are wrapped in
 * Runnables and run on the Swing event thread while the caller waits. A request for the next
 * blocks runs OTOBChecker on that thread, then marks the approved blocks as initialised in the
 * database and returns their OBD text joined into one string. The approved array is kept in cbList
 * and replaced on each request.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EVMException;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.icdVcs.ProcessTemplateStatusEvents;
import org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener;

/**
 *
 * Responsible for processing the commands received from the CLnT
 *
 */

public class ScriptListener implements ScriptCmdListener {
    private static Logger stdlog_ = Logger.getLogger(ScriptListener.class);
    /**
     * Replaced by each NextObsBlocks call with the blocks the checker approved.
     */
    private CalibrationBlock cbList[];

    /**
     *   called by the event listener CLnT when a OB event is received in
     *   order to set the status of the OB in the OT GUI
     */
    public void setBusObjStatusFromEventType(long obId, String BOBEventType) {

        ProcessOBEvents obEvents = new ProcessOBEvents(obId, BOBEventType);
        try {
            // invokeAndWait blocks the calling thread until run() finishes on the event thread,
            // and throws an Error if called from that thread itself. Interruption and exceptions
            // from run() are dropped silently here.
            SwingUtilities.invokeAndWait(obEvents);
        }catch (InterruptedException e) {
        }catch (InvocationTargetException e) {
        }
    }

    public void setTemplateStatusFromEventType(String BOBEventType, String idStr, String tsNo) {
        // The id is parsed as a long and narrowed to int, so ids beyond the int range wrap; a
        // non-numeric id or tsNo throws NumberFormatException to the caller.
        int id = (int) (new Long(idStr)).longValue();
        int tsNum = (Integer.valueOf(tsNo)).intValue();
        System.out.println("We are here again");
        // The template number arrives 1-based and is passed on 0-based: tsNo "3" becomes index 2.
        ProcessTemplateStatusEvents templateEvents = new ProcessTemplateStatusEvents(BOBEventType, id, (tsNum - 1));
        try {
            SwingUtilities.invokeAndWait(templateEvents);
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a set maxNumOBs to initialised status and returns PAF
     * @param maxNumOBs
     */
    public String NextObsBlocks(int maxNumOBs, Boolean isOffline) {
        // Offline requests return an empty PAF without checking or changing any block; a null flag
        // counts as online.
        if (Boolean.TRUE.equals(isOffline)) {
            return ("");
        }
        try {
            // The one-argument constructor is used, so the checker runs with offline false and no
            // status.
            OTOBChecker chk = new OTOBChecker(maxNumOBs);  //create a class instance
            SwingUtilities.invokeAndWait(chk);    //call its run() method in the Swing event dispatch thread
            cbList = chk.getOBs();
            for (int i = 0; i < cbList.length; i++) {
                try {
                    // ETC calculation runs only for FLAMES blocks when the EVM is configured and
                    // initialised, and an EVM failure does not stop the status update.
                    if (cbList[i].isFlames() && EvmExecutorImpl.evmConfigured()) {
                        EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
                        if (evm.isInitialized()) {
                            try {
                                evm.calculateETCS(cbList[i]);
                            }catch (EVMException evmEx) {
                                // we should add logging
                            }
                        }
                    }
                    // The database status is set block by block; an I/O error is logged and the
                    // loop goes on with the next block.
                    QueueManager.updateOBStatus(cbList[i].getId(), "I");
                }catch (ObjectIOException e) {
                    stdlog_.error(e);
                }
            }
            // No approved blocks gives an empty PAF.
            if (cbList == null || cbList.length <= 0)
                return ("");
            ObjectManager objMgr =
                    ObjectManager.getObjectManager();
            // Only the first block is written with true and the rest with false; for three blocks
            // the PAF is first(true) + second(false) + third(false).
            String paf = cbList[0].toOBD(true, objMgr.getDbaseId(cbList[0]), OHSApplication.getShortDesc());
            for (int i = 1; i < cbList.length; i++) {
                paf += cbList[i].toOBD(false, objMgr.getDbaseId(cbList[i]), OHSApplication.getShortDesc());
            }
            return (paf);
        }catch (InterruptedException e) {
            stdlog_.error(e);
            return ("");
        }catch (InvocationTargetException e) {
            stdlog_.error(e);
            return ("");
        }catch (Exception e2) {
            stdlog_.error(e2);
            return ("");
        }catch (OutOfMemoryError e3) {
            stdlog_.error(e3);
            OutOfMemoryReport.showMessage();
            throw e3;
        }
    }
}
