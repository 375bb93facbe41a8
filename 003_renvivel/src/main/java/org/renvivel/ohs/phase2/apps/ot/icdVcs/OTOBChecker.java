/*
 * Takes the block ids selected in the ICD/VCS configuration and loads each one from the database.
 * It runs each block's verification and keeps the blocks that pass, or that the user accepts
 * despite errors. Each kept block gets status "I" and is queued in the object manager. The class
 * is meant to run as a Runnable, and run() is the only method that fills the approved list, so
 * getOBs gives meaningful results only after run() finishes. Dialogs report an empty or missing
 * selection, lookup failures and out-of-memory errors, and any lookup failure stops the whole
 * pass.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
 * Verifies the selected OBs and sets the approved ones to initialised status.
 */
public class OTOBChecker implements Runnable {

    /*
     * Declarations
     */
    private Queue queue;
    private CalibrationBlock approvedBO_ = null;
    /**
     * Created fresh by each run(), so it is null until run() starts and getOBs would throw
     * NullPointerException if called first.
     */
    private Vector<CalibrationBlock> approvedBOs = null;
    /**
     * Passed unchanged to cfg.getSelections in run().
     */
    private int num;
    /**
     * When true, run() calls refreshBusObjRecursive on each block before fetching it.
     */
    private boolean offline_ = false;
    private String status_;
    /**
     * Holds Long ids: getOBIDErrorList unboxes each element, so storing anything else would raise
     * ClassCastException there.
     */
    private Vector obIdErrorList_ = new Vector();

    /*
     * ==================================================================
     * Constructor
     */
    public OTOBChecker(int maxNumOBs) {
        num = maxNumOBs;
    }

    public OTOBChecker(int maxNumObs, boolean offline, String status) {
        offline_ = offline;
        num = maxNumObs;
        status_ = status;
    }

    /**
     *  Returns the list of obIDS of OBs that did no pass verification
     *  checks
     */
    public long[] getOBIDErrorList() {
        // Copies in vector order; an empty vector yields an empty array, not null.
        long[] obIdList = new long[obIdErrorList_.size()];
        for (int i = 0; i < obIdErrorList_.size(); i++) {
            obIdList[i] = ((Long) obIdErrorList_.elementAt(i)).longValue();
        }
        return obIdList;
    }

    /*
     *=================================================================
     * Methods
     */
    public CalibrationBlock getOB() {
        return approvedBO_;
    }

    public CalibrationBlock[] getOBs() {
        // Returns a new array, so later changes to the vector do not reach the caller, though the
        // block objects themselves are shared.
        CalibrationBlock[] returnList = new CalibrationBlock[approvedBOs.size()];
        for (int i = 0; i < approvedBOs.size(); i++) {
            returnList[i] = approvedBOs.elementAt(i);
        }
        return returnList;
    }

    public Vector getErrorList() {
        return obIdErrorList_;
    }

    /*
     * ======================================================================
     * Methods for the Runnable interface
     */
    public void run() {
        try {
            ObjectManager objMgr = ObjectManager.getObjectManager();
            IcdVcsCfg cfg = IcdVcsCfg.getCfg();
            Component comp = cfg.getContainer();
            // Reset on every run so a rerun does not carry over blocks approved earlier.
            approvedBOs = new Vector<CalibrationBlock>();
            long[] obIdList = null;
            CalibrationBlock cb = null;
            DirectoryNode node = null;
            char[] maskStatuses = new char[0];
            try {
                try {
                    // A NullPointerException from getSelections is treated as no queue being
                    // selected, and showErrorMsg then shows its fixed no-queue text.
                    obIdList = cfg.getSelections(num);
                }catch (NullPointerException e) {
                    showErrorMsg(e.getMessage());
                    return;
                }
                // Both null and an empty array end the run with a warning and leave the approved
                // list empty.
                if (obIdList == null || obIdList.length == 0) {
                    String message = "The Execution Sequence is empty";
                    showWarningMsg1(message);
                    return;
                }
                for (int i = 0; i < obIdList.length; i++) {
                    long obId = obIdList[i];
                    // The class is resolved per id and used for both the optional refresh and the
                    // fetch.
                    Class objType = Config.getCfg().getClassFromId(obId);
                    if (offline_) {
                        objMgr.refreshBusObjRecursive(Media.DBASE, obId, objType);
                    }
                    // The cast requires every selected id to resolve to a CalibrationBlock or a
                    // subclass; otherwise ClassCastException escapes run().
                    cb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, obId, objType);
                    // An empty string from verify() means no errors, and the confirmation dialog
                    // is skipped.
                    String errs = cb.verify();
                    // ask the user whether to send the object despite verification errors
                    if (errs.length() != 0) {
                        int result = showErrorMsg2(errs);
                        // Only Yes (index 0, equal to YES_OPTION) keeps the block; No returns 1
                        // (NO_OPTION) and closing the dialog returns CLOSED_OPTION (-1), and both
                        // skip to the next id.
                        if (result == JOptionPane.NO_OPTION ||
                                result == JOptionPane.CLOSED_OPTION) {
                            continue;
                        }
                    }
                    if (offline_) {

                    }
                    // Status is set before queueing, so the queued object already carries "I".
                    cb.setStatus("I");

                    objMgr.queueObject(cb);
                    approvedBOs.addElement(cb);
                }
            }catch (ObjectNotFoundException e) {
                e.printStackTrace();
                ErrorMessages.announceNoObject(comp, e);
                return;
            }catch (ObjectIOException e) {
                e.printStackTrace();
                ErrorMessages.announceIOError(comp, e);
                return;
            }
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
            OutOfMemoryReport.showMessage();
            throw e;
        }


    }

    /*------------------------------------------------------------------------
     *  Methods to show various types of messages
     */
    private void showErrorMsg1(String message) {
        JOptionPane.showMessageDialog(null,
                message,
                "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    private void showWarningMsg1(String message) {
        JOptionPane.showMessageDialog(null,
                message,
                "Warning",
                JOptionPane.WARNING_MESSAGE);
    }

    private void showErrorMsg(String message) {
        IcdVcsCfg cfg = IcdVcsCfg.getCfg();
        Component comp = cfg.getContainer();
        JOptionPane.showMessageDialog(comp,
                new Object[]{"There is no queue selected  You must first select a Queue from the Open Queues Tab Pane"},
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * With custom options the return value is the chosen index: Yes gives 0 and No gives 1, with
     * No preselected, and closing the window gives -1.
     */
    private int showErrorMsg2(String errs) {
        IcdVcsCfg cfg = IcdVcsCfg.getCfg();
        Component comp = cfg.getContainer();
        return JOptionPane.showOptionDialog(comp,
                new Object[]{"One or more errors were found:",
                    errs,
                    " ",
                    "Should the object be sent to the telescope software",
                    "despite the errors?"},
                "Error",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null, new Object[]{"Yes", "No"}, "No");
    }

    private int showStatusMsg(String msg) {
        IcdVcsCfg cfg = IcdVcsCfg.getCfg();
        Component comp = cfg.getContainer();
        return JOptionPane.showOptionDialog(comp,
                new Object[]{msg},
                "Error",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null, null, "No");
    }
}
