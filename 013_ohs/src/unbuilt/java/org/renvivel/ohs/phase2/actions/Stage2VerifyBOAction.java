/*
 * Verifies business objects chosen from an ObjectContainer view and shows a pass/fail log per
 * object in a shared text window. actionPerformedImpl collects either the selected IDs or all IDs,
 * then hands an IncrementalVerify to an IncrementalActionAutomaton together with the top-level
 * frame and a progress title. IncrementalVerify handles one ID per step: it loads the object, runs
 * the object's own verify check and, for calibration blocks when the verification module is
 * configured, a stage 2 check through EvmExecutorImpl. The log text, the error and success counts
 * and the finished flag are fields of the outer action, and the log window is a static widget
 * shared by every instance.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

// ===================================================================================================

/**
 * An action to verify the selected objects, or all objects of a folder, and to show the results
 * in a verification message log. Calibration blocks also get a stage 2 verification when the
 * verification module is configured.
 */
public class Stage2VerifyBOAction extends ActionSuperclass {
    private static final long serialVersionUID = 1L;
    protected ObjectContainer folderView_;
    private Media device_;
    protected boolean folder_ = false;

    /**
     * Built up by IncrementalVerify and null until startOfAction creates it, so doVerify and
     * showFinalMsg depend on that call coming first.
     */
    protected StringBuffer msgLog = null;
    /**
     * Static, so every instance of this action writes to and shows the same window; each run
     * clears it in startOfAction.
     */
    protected static TextDisplayWidget reportLog_ = new TextDisplayWidget("Verification Message Log");
    /**
     * Reset in actionPerformedImpl rather than startOfAction; an object that raises a lookup or IO
     * exception adds to neither count.
     */
    protected int numErrs = 0;
    protected int numGood = 0;
    /**
     * Shared by IncrementalVerify's step methods and set once the last index is processed, after
     * which no more steps are verified or reported.
     */
    private boolean finished_ = false;

    public static final String SEPARATOR = "\n..................................................";

    // =============================================================================================
    // standard constructor

    /**
     * Standard Action constructor
     * 
     * @param folderView Object who's object list could be updated
     * @param folder Verify all objects in the folder
     * @param name default action name
     */
    public Stage2VerifyBOAction(ObjectContainer folderView, boolean folder, String name) {
        // The cast means the ObjectContainer passed in must also be a JComponent;
        // actionPerformedImpl later casts its top-level ancestor to JFrame.
        super((javax.swing.JComponent) folderView, name);
        folderView_ = folderView;
        folder_ = folder;
    }

    // =============================================================================================
    // misc functions
    /**
     * Verify the selected objects, or all objects of the folder
     * 
     * @param evt event that triggered this action
     */
    public void actionPerformedImpl(ActionEvent evt) {
        Long[] idLongs = null;
        numErrs = 0;
        numGood = 0;

        if (!folder_) {
            idLongs = folderView_.getAllSelected(); // just the selected object
        } else {
            idLongs = folderView_.getAll(); // all objects in the folder
        }

        // The result is cast back to Long[]; a null or empty list shows the 'Nothing selected'
        // dialog instead of starting a run.
        idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

        // sanity check
        if (idLongs != null && idLongs.length != 0) {
            new IncrementalActionAutomaton(
                    new IncrementalVerify(idLongs), (javax.swing.JFrame) folderView_
                            .getTopLevelAncestor(), "Verifying ...");

        } else {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
                    "There are no selected Business Objects ",
                    "Which object should be verified?" }, "Nothing selected",
                    JOptionPane.OK_OPTION);
        }
    }

    // =============================================================================================
    public class IncrementalVerify implements IncrementalAction {
        private ObjectManager objMgr = ObjectManager.getObjectManager();
        private Long[] idLongs_;
        private Class objType_;

        public IncrementalVerify(Long[] ids) {
            idLongs_ = ids;
        }

        /**
         * Counts down from the number of IDs: with 5 IDs and counter 2 this returns 3, and once
         * finished_ is set it returns 0.
         */
        public int getNumStepsRemaining(int counter) {
            int rc = 0;
            if (!finished_) {
                rc = idLongs_.length - counter;
            }
            return rc;
        }

        public void startOfAction() {
            finished_ = false;
            msgLog = new StringBuffer();
            reportLog_.clearTextArea();
            reportLog_.setVisible(false);
            setReportHeader();
        }

        public void endOfAction() {
            showFinalMsg();
        }

        public void performStep(int counter) {
            if (!finished_) {
                doVerify(idLongs_[counter]);
            }
            // Marks completion on the final index, e.g. counter 2 of 3 IDs, so any later call
            // neither verifies again nor reports remaining steps.
            if ((counter + 1) == idLongs_.length) {
                finished_ = true;
            }
        }

        /**
         * verify the business object with the given ID and add the result to the message log
         */
        public void doVerify(Long id) {
            try {
                // Media and class are looked up from the ID before the object is loaded; the media
                // is kept in the outer action's field.
                device_ = Config.getCfg().getMediaFromId(id);
                objType_ = Config.getCfg().getClassFromId(id);
                BusinessObject bo = (BusinessObject) objMgr
                        .getBusObj(device_, id, objType_);

                long idNum;
                // Displayed ID: objects on DBASE use their database ID; other objects map a
                // non-zero database ID through uniqueToTableId, otherwise fall back to getId, and
                // any negative result is shown as 0.
                if (device_.equals(Media.DBASE)) {
                    idNum = bo.getDbaseId();
                } else {
                    idNum = (bo.getDbaseId() != 0) ? Config.getCfg().uniqueToTableId(
                            bo.getDbaseId()) : bo.getId();
                    if (idNum < 0) {
                        idNum = 0;
                    }
                }
                // create uniform size id for all bos
                String idNumber = "" + idNum;
                msgLog.append("\n ");
                // Right-aligns the ID in 10 columns: ID 42 has 2 digits, so 8 spaces go before it,
                // and IDs of 10 or more digits get no padding.
                for (int i = 0; i < (10 - idNumber.length()); i++) {
                    msgLog.append(" ");
                }
                msgLog.append(idNum);
                // uniform size for bo names
                for (int i = 0; bo.getName() != null && i < (28 - bo.getName().length()); i++) {
                    msgLog.append(" ");
                }
                msgLog.append("" + bo.getName() + " : ");

                // A null or blank name fails before verify() is called and ends this object's
                // entry.
                if (bo.getName() == null || bo.getName().trim().length() == 0) {
                    msgLog.append("FAILED");
                    msgLog.append("\n");
                    msgLog.append("Name field cannot be blank");
                    msgLog.append(SEPARATOR);
                    numErrs++;
                    return;
                }
                // A non-empty string from verify() is the failure text; verify() is called a
                // second time to append that text directly after FAILED.
                if (bo.verify().length() > 0) {
                    msgLog.append("FAILED");
                    msgLog.append(bo.verify());
                    msgLog.append(SEPARATOR);
                    numErrs++;
                    return;
                }

                // Errors of the stage 2 verification
                String stage2VerifErrors = new String();
                
                // Header of the verify message
                StringBuffer header = new StringBuffer();
                
                // Footer (after the verify message)
                StringBuffer footer = new StringBuffer();
                
                // Verification report
                StringBuffer report = new StringBuffer();

                // Stage 2 verification is done for calibration blocks only
                if (bo instanceof CalibrationBlock && EvmExecutorImpl.evmConfigured()) {
                    // Flag set true if verify ok.
                    boolean verifyPassed = true;
                    CalibrationBlock toVerify = (CalibrationBlock) bo;

                    EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
                    if (!evm.isInitialized()) {
                        stage2VerifErrors = new StringBuffer()
                                .append("\n Stage 2 Verification not performed, verification module failed to initialize: ")
                                .append(evm.getStatusString()).toString();
                        verifyPassed = false;
                    } else {
                        // The three empty buffers are passed in for the module to fill; the report
                        // is trimmed and set off by a blank line whether the check passed or
                        // failed.
                        verifyPassed = evm.verify(toVerify, report, header, footer);
                        stage2VerifErrors = new StringBuffer().append("\n\n").append(report.toString().trim()).append("\n").toString();
                    }         
                    // A header from the module goes on its own line, so the result word starts the
                    // next line instead of following the name.
                    if (header.length() > 0) {
                        msgLog.append(new StringBuffer().append("\n").append(header.toString().trim()).append("\n").toString());                        
                    }                    
                    if (!verifyPassed) {
                        msgLog.append("FAILED");
                        msgLog.append(stage2VerifErrors.toString());
                        numErrs++;
                    } else {
                        msgLog.append("OK");
                        msgLog.append(stage2VerifErrors.toString());
                        numGood++;
                    }
                    msgLog.append(SEPARATOR);
                    // The footer is appended after the separator, so it sits between this entry
                    // and the next one.
                    if (footer.length() > 0) {
                        msgLog.append(footer.toString());
                    }
                } else {
                    // Objects that are not calibration blocks, and every object when the module is
                    // not configured, pass on the basic checks alone.
                    msgLog.append("OK");
                    msgLog.append(SEPARATOR);
                    numGood++;
                }
                // END OF STAGE 2

            } catch (ObjectNotFoundException e) {
                // Neither counter changes in these handlers, so the totals can add up to fewer
                // than the number of IDs processed.
                e.printStackTrace();
                ErrorMessages.announceNoObject(null, e);
            } catch (ObjectIOException e) {
                ErrorMessages.announceIOError(null, e);
            }

        }

        /**
         * set the msg log for verification report
         */
        public void showFinalMsg() {
            msgLog.append("\n");
            // Objects failing the name or basic checks are counted as errors in the totals.
            msgLog.append("\n\n " + numErrs + " OB(s) have verification errors.");
            msgLog.append("\n " + numGood + " OB(s) verified succesfully.");
            // set the final message
            reportLog_.setTextArea(msgLog.toString());
            // The window is resized and made visible only here, after all steps; startOfAction hid
            // it at the start of the run.
            reportLog_.setSize(new Dimension(700, 300));
            // show the final message
            reportLog_.setVisible(true);
        }

        /** set up the heading for the report window */
        public void setReportHeader() {
            msgLog.append("VERIFICATION MESSAGE LOG " + TextUtils.currentISODateTime()
                    + "(UT)\n");
            msgLog.append("==================================================\n\n");
            // These column headings line up with the 10-column ID and 28-column name padding used
            // in doVerify.
            msgLog.append("     ID                      OB Name | Result\n");
            msgLog.append("-------------          ----------------------------");
        }

    }
}
