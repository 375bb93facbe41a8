/*
 * Adds the objects selected in a folder view to the execution sequence, one object per step of an
 * IncrementalActionAutomaton. Each object is refreshed from the database, checked by its own
 * verify() and, when an EVM is configured, checked again by the EVM. Objects that pass are
 * gathered and appended to the execution sequence in a single call at the end. Duplicates, missing
 * objects, I/O errors and verification failures go into separate buffers, which endOfAction turns
 * into one report window. The action disables itself while it runs, and a listener on the
 * execution sequence's DbbView re-enables it when a query ends.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;

/**
 * Add OBs to the Execution Sequence.
*/

public class ExecutionSequenceAction extends ActionSuperclass {
    
    /**
     * Supplies the selected ids and the parent window for dialogs.
     */
    private ObjectContainer folderView_;
    
    /**
     * Shared by every run of this action. When true, no steps remain and performStep does nothing.
     */
    private boolean finished_ = false;
    
    /**
     * A static report window shared by all instances. Each report clears it before writing.
     */
    private static TextDisplayWidget log_ = new TextDisplayWidget
            ("Execution Sequence Report");
    
    /**
     * Static and final, so the timestamp is taken once, when the class is initialised. Every
     * report shows that time rather than the time of the report.
     */
    private static final String HEADER =
            "EXECUTION MESSAGE LOG " + TextUtils.currentISODateTime() +
            "(UT)\n" +
            "==================================================\n";
    
    private OTDbbView view_;
    
    private ExecQueryTerminatedListener listener_;
    
    
    public ExecutionSequenceAction(ObjectContainer folderView,
            JComponent  comp, String name) {
        
        super(comp, name);
        folderView_ = folderView;
        // The singleton's view, used both for duplicate checks and for registering the listener.
        view_ = ExecutionSequenceBView.getInstance().getView();
        
        listener_ = new ExecQueryTerminatedListener(this);
        view_.getDbbView().
                addQueryTerminatedListener(listener_);
        
        
    }
    
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformedImpl(ActionEvent ev) {
        
        // When OBs are selected the action stays disabled until the next query on the execution
        // sequence view ends.
        setEnabled(false);
        
        // These are unique object-manager ids, not table ids.
        Long[] idLongs = folderView_.getAllSelected();
        
        if (idLongs == null || idLongs.length == 0) {
            
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                    new Object[] {
                    "There are no selected Business Objects ",
                    "Which object should be reported?"
            },
                    "Nothing selected",
                    JOptionPane.ERROR_MESSAGE);
            // No query follows an empty selection, so the action is re-enabled here by hand.
            setEnabled(true);
            
        } else {
            
            // The frame cast requires the folder view to sit inside a JFrame.
            IncrementalActionAutomaton actionAutomaton =
                    new IncrementalActionAutomaton
                    (new IncrementalExecution(idLongs),
                    (JFrame) folderView_.getTopLevelAncestor(),
                    "Adding to Execution Sequence...");
        }
    }
    
    public class IncrementalExecution implements IncrementalAction {
        
        private ObjectManager objMgr = ObjectManager.getObjectManager();
        
        private Long[] idLongs_;
        
        /**
         * This field and the buffers are created in startOfAction, which must run before the first
         * performStep or the appends fail on null buffers.
         */
        int numDuplicated_ = 0;
        
        StringBuffer buf_;
        
        StringBuffer ioErrorBuffer_;
        
        StringBuffer objNotFoundBuffer_;
        
        StringBuffer verifyBuffer_;
        
        /**
         * Ids that passed verification, kept in selection order and without repeats.
         */
        Vector<Long> setOBIDs_ = new Vector<Long>();
        
        public IncrementalExecution(Long[] idLongs) {
            
            idLongs_ = idLongs;
            
        }
        
        /**
         * Called by automaton to determine progress
         */
        public int getNumStepsRemaining (int counter) {
            
            // For example, 5 ids with a counter of 2 leave 3 steps.
            int stepRemaining = 0;
            if (!finished_)
                stepRemaining = idLongs_.length - counter;
            return stepRemaining;
        }
        
        public void startOfAction() {
            
            numDuplicated_ = 0;
            buf_ = new StringBuffer();
            ioErrorBuffer_ = new StringBuffer();
            objNotFoundBuffer_ = new StringBuffer();
            verifyBuffer_ = new StringBuffer();
            setOBIDs_.removeAllElements();
        }
        
        public void endOfAction() {
            
            // The Vector is unboxed into a long array. appendOBs is called even when the array is
            // empty.
            Long[] appendIds = new Long[setOBIDs_.size()];
            long[] prmAppendIds = new long[setOBIDs_.size()];
            setOBIDs_.copyInto(appendIds);
            
            for (int i=0; i<appendIds.length; i++)
                prmAppendIds[i] = appendIds[i].longValue();
            
            ExecutionSequenceBView.getInstance().appendOBs(prmAppendIds);
            
            // The report is built only when at least one object was a duplicate or failed in some
            // way.
            if ( numDuplicated_ > 0 || objNotFoundBuffer_.length() > 0 ||
                    ioErrorBuffer_.length() > 0 || verifyBuffer_.length() > 0) {
                
                log_.clearTextArea();
                StringBuffer report = new StringBuffer();
                
                if ( numDuplicated_ > 0 )
                report.append(
                        "\n\nThe following OBs/CBs have already been added " +
                        "to the Execution Sequence:\n\n" +
                        buf_.toString() + "\n\n");
                
                if (ioErrorBuffer_.length() > 0)
                    report.append(
                            "\n\nThe following OBs/CBs have corrupted or " +
                            "missing data \nthus they cannot be added to " +
                            "the Execution Sequence:\n\n" +
                            ioErrorBuffer_.toString());
                if (objNotFoundBuffer_.length() > 0)
                    report.append(
                            "\n\nThe following OBS/CBS no longer exist in " +
                            "the database \nthus they cannot be added to the "+
                            "Execution Sequence:\n\n" +
                            objNotFoundBuffer_.toString());
                if (verifyBuffer_.length() > 0)
                    report.append(
                            "\n\nThe following OBs/CBs failed verification " +
                            "\nthus they cannot be added to the Execution " +
                            "Sequence:\n\n" +
                            verifyBuffer_.toString());
                
                if (report.length() > 0) {
                    
                    log_.setTextArea(HEADER + report.toString());
                    // The report window is sized to 700 by 300 pixels.
                    log_.setSize(new Dimension(700,300));
                    log_.setVisible(true);
                }
                
            }
        }
        
        /**
         * Called repeatedly by automaton.
         */
        public void performStep(int counter) {
            
            if (!finished_)
                doAppendOBs(idLongs_[counter]);
        }
        
        
        public void doAppendOBs(long objMgrObIds) {
            
            // The table id is used for the containment check and in messages. The unique id is
            // used for loading.
            long obId = Config.getCfg().uniqueToTableId(objMgrObIds);
            // An OB already in the execution sequence skips the whole block and is only counted as
            // a duplicate.
            if (!view_.containsOB(obId)) {
                
                CalibrationBlock cb = null;
                
                try {
                    
                    Class c = Config.getCfg().getClassFromId(objMgrObIds);
                    ObjectManager objMgr = ObjectManager.getObjectManager();
                    // The object is refreshed recursively from the database first, so verification
                    // sees the stored state rather than a cached copy.
                    objMgr.refreshBusObjRecursive
                            (Media.DBASE, objMgrObIds, c);
                    cb =
                            (CalibrationBlock) objMgr.
                            getBusObj(Media.DBASE, objMgrObIds, c);
                    
                    // Do the basic verification of the OB first
                    
                    if (cb.verify().length() > 0) {
                        
                        // The id is followed directly by the text from verify(), with no separator
                        // between them.
                        verifyBuffer_.append(obId);
                        verifyBuffer_.append(cb.verify());
                        return;
                        
                    } else {
                        
                        boolean verifyPassed = true;
                        String stage2VerifErrors = new String();
                        StringBuffer header = new StringBuffer();
                        StringBuffer footer = new StringBuffer();
                        StringBuffer report = new StringBuffer();
                        
                        // STAGE 2 verification
                        
                        if (EvmExecutorImpl.evmConfigured()) {
                            
                            EvmExecutorImpl evm =
                                    EvmExecutorImpl.getInstance();
                            
                            if (!evm.isInitialized()) {
                                
                                // A configured but uninitialised EVM counts as a failure with an
                                // empty detail, so the buffer gets only "OB/CB" and the id.
                                verifyPassed = false;
                                
                            } else {
                                
                                // evm.verify fills report, header and footer, but only the report
                                // text is kept, trimmed and wrapped in newlines.
                                verifyPassed = evm.verify
                                        (cb, report, header, footer);
                                stage2VerifErrors = "\n" +
                                        report.toString().trim() + "\n";
                            }
                        }
                        
                        // When no EVM is configured, verifyPassed stays true, so only the basic
                        // verification applies.
                        if (verifyPassed) {
                            
                            Long tmpOBId = new Long(objMgrObIds);
                            // An id selected twice in one run is added only once.
                            if (!setOBIDs_.contains(tmpOBId))
                                setOBIDs_.addElement(tmpOBId);
                            return;
                        }
                        else {
                            
                            verifyBuffer_.append("OB/CB ");
                            verifyBuffer_.append(obId);
                            verifyBuffer_.append(stage2VerifErrors.toString());
                            return;
                        }
                    }
                }
                catch (ObjectNotFoundException ex) {
                    
                    // Each missing object gets one line made of its table id and the exception
                    // message.
                    objNotFoundBuffer_.append(obId + ": " + ex.getMessage());
                    objNotFoundBuffer_.append("\n");
                    return;
                } catch (ObjectIOException ex) {
                    
                    ioErrorBuffer_.append(obId + ": ");
                    ioErrorBuffer_.append(ex.getMessage());
                    ioErrorBuffer_.append("\n");
                    return;
                }
            }
            // Every path through the block above returns early, so this count only grows for OBs
            // already in the sequence.
            numDuplicated_++;
            // From the second duplicate on, a newline goes before the id. Ids 3, 5 and 9 give "3
            // ", then "\n5 ", then "\n9 ".
            if ( numDuplicated_ >= 2)
                buf_.append("\n");
            buf_.append(obId + " ");
        }
    }
    
    /**
     * Removes the listener from the singleton's DbbView. Without this call the listener stays
     * registered on that view.
     */
    public void unsubscribe() {
        
        view_.getDbbView().
                removeQueryTerminatedListener(listener_);
    }
    
    private class ExecQueryTerminatedListener implements
    DbbQueryTerminatedListener {
        
        private ExecutionSequenceAction action_;
        
        public ExecQueryTerminatedListener(ExecutionSequenceAction action) {
            action_ = action;
        }
        
        public void queryTerminatedAction (DbbQueryTerminated ev) {
            // Any query that ends on the execution sequence view re-enables the action.
            action_.setEnabled(true);
        }
    }
    
}
