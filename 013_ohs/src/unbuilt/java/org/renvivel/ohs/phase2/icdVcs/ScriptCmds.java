package org.renvivel.ohs.phase2.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EVMException;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;

/**
 * Class in charge of listening to event forthcoming from the Operation Tcl Script, tied
 * to OAF AggIsp API calls. It is in charge of handling them.
 * <BR>
 */
public class ScriptCmds implements ScriptCmdListener {
    /** Standard logging */
    private static Logger stdlog_ = Logger.getLogger(ScriptCmds.class);

    /**
     * Forthcoming command handling averaging a status event from the database.
     *
     * @param BOBEventType
     * @param idstr string version of long id corresponding of table and row.
     */
    public void setBusObjStatusFromEventType(String BOBEventType, String idstr) {
        // Blocks the script thread until the update has run on the Swing event thread. Failures
        // inside it are only printed.
        final ProcessOBStatusEvents obEvents = new ProcessOBStatusEvents(BOBEventType, idstr);
        try {
            SwingUtilities.invokeAndWait(obEvents);
        } catch (InterruptedException e) {
             e.printStackTrace();
        } catch (InvocationTargetException e) {
             e.printStackTrace();
        }
    }

    /**
     * Forthcoming command handling averaging a status event from the database.
     *
     * @param BOBEventType
     * @param idstr  id from the OB ID
     * @param tsNo the template signature no
     */
    public void setTemplateStatusFromEventType(String BOBEventType, String idstr, String tsNo) {
        // Outside the clone modes, template events are ignored.
        if (IcdVcsCfg.getCfg().isInVisitorMode() ||
            IcdVcsCfg.getCfg().isInEngineeringMode() && IcdVcsCfg.getCfg().isInCloneMode()) {
            // The long is narrowed to int, so only ids within int range keep their value.
            final int id = (int) (new Long(idstr)).longValue();
            // A tsNo that is not numeric throws here, outside the try.
            final int tsNum = Integer.valueOf(tsNo);
            // The script's numbering is shifted down by one. ProcessTemplateStatusEvents adds it
            // back for types other than "O".
            final ProcessTemplateStatusEvents templateEvents = new ProcessTemplateStatusEvents(BOBEventType, id, tsNum-1);
            try {
                SwingUtilities.invokeAndWait(templateEvents);
            } catch (InterruptedException e) {
                 e.printStackTrace();
            } catch (InvocationTargetException e) {
                 e.printStackTrace();
            }
        }
    }

     /**
    * Selected Observation Blocks are checked and translated into a PAF structured
    * table for live execution or S/O block.
    *
    * @param numOBs Determine the maximum number of OBs to return.
    * @param isOffline Return nothing if true.
    */
    public String NextObsBlocks(int numOBs, Boolean isOffline) {
        stdlog_.debug(">>> Cmds.NextObsBlocks(" + numOBs + ", " + isOffline + ")");

        // A null flag counts as online.
        if (Boolean.TRUE.equals(isOffline)) return "";

        try {
            // OBChecker always asks for a single block, whatever numOBs is.
            final OBChecker chk = new OBChecker(Media.LOCAL);

            //Get the calibration block selected by the user using the catalogue browser
            SwingUtilities.invokeAndWait(chk);
            CalibrationBlock cb = chk.getOB();
            
            // Calculate ETC for FLAMES data if configured
            if (cb != null && cb.isFlames() && EvmExecutorImpl.evmConfigured()) {
                EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
                if (evm.isInitialized()) {
                    try {
                        evm.calculateETCS(cb);
                    } catch (EVMException e) {
                    }
                }
            }

            if (cb == null) {
                return "";
            }

            ObjectManager objMgr =
                                  ObjectManager.getObjectManager();
            // The PAF is built from the original block, not the clone.
            String paf = cb.toOBD(true, objMgr.getDbaseId(cb), OHSApplication.getShortDesc());
            return paf;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
             e.printStackTrace();
        } catch (OutOfMemoryError e) {
             e.printStackTrace();
             OutOfMemoryReport.showMessage();
             throw e;
        }

        return "";
    }
}
