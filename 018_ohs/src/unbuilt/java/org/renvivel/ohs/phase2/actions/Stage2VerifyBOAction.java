/*
 * Verifies the selected business objects, or all objects in the container, one incremental step
 * per id. It builds a fixed-width text log and shows it in a static, shared window. Each step
 * loads the object, works out the id to display, skips ids already in
 * TemplateSignatureFactory.errorList, then checks the name and verify(). Calibration blocks get an
 * extra Stage 2 check when P2PPEvmExecutor is configured. msgLog, numGood, numErrs and finished_
 * belong to the outer action and are reset in actionPerformedImpl and startOfAction, so
 * startOfAction must run before any step. After the last step, endOfAction appends the error-list
 * entries and the good count, then shows the log.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Verify the selected objects.
 */
public class Stage2VerifyBOAction extends ActionSuperclass {

    protected ObjectContainer folderView_;
    private Media device_;
    /**
     * True verifies every object in the container (getAll); false verifies only the selected ones.
     */
    protected boolean folder_ = false;
    /**
     * Created in startOfAction and then appended to by setReportHeader, doVerify and showFinalMsg;
     * it is null until startOfAction runs.
     */
    protected StringBuffer msgLog = null;
    protected static TextDisplayWidget reportLog_ =
        new TextDisplayWidget("Verification Message Log");

    protected TemplateSignatureFactory ts_ = null;
    /**
     * Reset on each run. numErrs rises only when the Stage 2 check fails, and only numGood appears
     * in the final message.
     */
    protected int numErrs = 0;
    protected int numGood = 0;
    /**
     * Set once the last index has been processed. getNumStepsRemaining then returns 0 and
     * performStep does nothing more.
     */
    private boolean finished_ = false;
    public static final String SEPARATOR =
        "\n"
        + "..................................................";

    public Stage2VerifyBOAction(
        ObjectContainer folderView,
        boolean whichObjs,
        String text )
    {
        super( (JComponent) folderView, text );
        folderView_ = folderView;
        folder_ = whichObjs;
    }

    public void actionPerformedImpl( ActionEvent event ) {

        Long[] idLongs = null;
        numErrs = 0;
        numGood = 0;
        ObjectManager.getObjectManager();

        // Build up the list of things to verify
        if ( !folder_ ) {
            idLongs = folderView_.getAllSelected();
        } else {
            idLongs = folderView_.getAll();
        }

        // The result is cast back to Long[], so uniqueOccurrences must return an array of that
        // runtime type.
        idLongs = (Long[]) ObjUtils.uniqueOccurrences( idLongs );

        if ( idLongs == null || idLongs.length == 0 ) {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new String[]{
                    "There are no selected Business Objects ",
                    "Which object should be verified?"},
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE );
            return;
        }

        new IncrementalActionAutomaton(
            new IncrementalVerify( idLongs ),
            (JFrame) folderView_.getTopLevelAncestor(),
            "Verifying ..." );

    }

    /**
     * Iterative action implementation
     */
    public class IncrementalVerify implements IncrementalAction {

        // Data

        private ObjectManager objMgr = ObjectManager.getObjectManager();

        private Long[] idLongs_;

        private Class objType_;

        // Construction

        public IncrementalVerify( Long[] idLongs ) {
            idLongs_ = idLongs;
        }

        // IncrementalAction implementation

        public int getNumStepsRemaining( int currentStep ) {

            // Example: with 5 ids and currentStep 2 this returns 3; once finished_ is set it
            // returns 0.
            int counter = 0;

            if ( !finished_ ) {

                counter = idLongs_.length - currentStep;
            }

            return counter;
        }

        public void startOfAction() {

            finished_ = false;
            // These lists are static, so entries from an earlier run are cleared before they can
            // suppress ids or show up in this run's summary.
            TemplateSignatureFactory.errorList.removeAllElements();
            TemplateSignatureFactory.errorListMsg.removeAllElements();
            msgLog = new StringBuffer();
            reportLog_.clearTextArea();
            reportLog_.setVisible( false );
            setReportHeader();
        }

        public void endOfAction() {
            showFinalMsg();
        }

        /**
         * Do actual operation on one business object.
         */
        public void performStep( int step ) {

            if ( !finished_ ) {
                doVerify( idLongs_[step] );
            }
            // Example: with 3 ids, step 2 gives 2 + 1 == 3, so finished_ is set after that last
            // object is verified.
            if ( step + 1 == idLongs_.length ) {
                finished_ = true;
            }
        }

        public void doVerify( Long id ) {

            try {

                // Unlike the PAF report, the media comes from the id itself rather than from the
                // container; device_ and objType_ are overwritten on every step.
                device_ = Config.getCfg().getMediaFromId( id );

                objType_ = Config.getCfg().getClassFromId( id );

                BusinessObject obj = (BusinessObject) objMgr.getBusObj(
                    device_,
                    id,
                    objType_ );

                // Newly created OBs and CBs can have different ids in
                // the database and the Phase 2 tool
                long id1 = 0;
                // The displayed id is the database id on database media. Otherwise it is the table
                // id mapped from a non-zero database id, or the object's own id, and a negative
                // result is clamped to 0.
                if ( device_.equals( Media.DBASE ) ) {

                    id1 = obj.getDbaseId();
                } else {

                    if ( obj.getDbaseId() != 0 ) {

                        id1 =
                            Config
                                .getCfg()
                                .uniqueToTableId( obj.getDbaseId() );
                    } else {

                        id1 = obj.getId();
                    }

                    if ( id1 < 0 )
                        id1 = 0;
                }
                String td = id1 + "";

                // Ids already in errorList are skipped entirely: no log line and no count.
                // contains() uses equals, so the list must hold Long values for a match.
                if (!TemplateSignatureFactory.errorList.contains( new Long( id1 ) ) ) {

                    // Print the field
                    msgLog.append( "\n " );
                    // Right-aligns the id in 10 columns: id 123 gets 7 spaces. Ids of 10 or more
                    // digits get no padding.
                    for ( int i = 0; i < 10 - td.length(); i++ ) {
                        msgLog.append( " " );
                    }
                    msgLog.append( id1 );
                    // Pads the name out to 28 columns. A null name gets no padding and is printed
                    // as "null" by the concatenation below.
                    for ( int i = 0; obj.getName() != null && i < 28 - obj.getName().length(); i++ ) {
                        msgLog.append( " " );
                    }
                    msgLog.append( obj.getName() + " : " );

                    // A blank or null name fails the object without a Stage 2 check and counts
                    // toward neither numErrs nor numGood.
                    if ( obj.getName() == null
                        || obj.getName().trim().length() == 0 ) {
                        msgLog.append( "FAILED" );
                        msgLog.append( "\n" );
                        msgLog.append( "Name field cannot be blank" );
                        msgLog.append( SEPARATOR );
                        return;
                    }
                    else if ( obj.verify().length() > 0 ) {
                        msgLog.append( "FAILED" );
                        msgLog.append( obj.verify() );
                        msgLog.append( SEPARATOR );
                    } else {
                        String resultMsg = new String();
                        // msg: verification result, buf: warnings,
                        // msgVerbose: detailed output appended after the separator
                        StringBuffer msg = new StringBuffer();
                        StringBuffer msgVerbose = new StringBuffer();
                        StringBuffer buf = new StringBuffer();

                        // Only calibration blocks get the Stage 2 check, and only when the module
                        // is configured; any other object that passes verify() is logged as OK and
                        // counted.
                        if ( obj instanceof CalibrationBlock  && P2PPEvmExecutor.evmConfigured() ) {

                            P2PPEvmExecutor eval = null;
                            boolean ok = false;
                            int i = 1;

                            eval = P2PPEvmExecutor.getInstance();

                            // If the module failed to initialise, its status string becomes the
                            // message and ok stays false, so the object counts as an error.
                            if ( !eval.isInitialized() ) {
                                resultMsg =
                                    "\n Stage 2 Verification not performed, "
                                        + "verification module failed to initialize: "
                                        + eval
                                        .getStatusString();
                                ok = false;
                            } else {
                                // verify fills msg with the result, buf with warnings and
                                // msgVerbose with detail, and returns whether the block passed.
                                ok = 
                                    eval.verify(
                                        (CalibrationBlock) obj,
                                        msg,
                                        buf,
                                        msgVerbose );

                                resultMsg = "\n\n" + msg.toString().trim() + "\n";
                            }

                            // Log the warnings
                            if ( buf.length() > 0 ) {
                                msgLog.append( "\n" );
                                msgLog.append( buf.toString().trim() );
                                msgLog.append( "\n" );
                            }

                            if ( !ok ) {
                                msgLog.append( "FAILED" );
                                msgLog.append( resultMsg );
                                numErrs++;
                            } else {
                                msgLog.append( "OK" );
                                msgLog.append( resultMsg );
                                numGood++;
                            }

                            msgLog.append( SEPARATOR );

                            // Verbose detail comes after the separator, so it sits between this
                            // entry and the next one.
                            if ( msgVerbose.length() > 0 ) {
                                msgLog.append( msgVerbose.toString() );
                            }
                        } else {
                            msgLog.append( "OK" );
                            msgLog.append( SEPARATOR );
                            numGood++;
                        }
                    } // Checked the object
                }
            } catch ( ObjectNotFoundException ex ) {
                ex.printStackTrace();
                ErrorMessages.announceNoObject( null, ex );
                return;
            } catch ( ObjectIOException ex ) {
                ErrorMessages.announceIOError( null, ex );
                return;
            }
        }

        public void showFinalMsg() {

            // Only entries added to errorList since startOfAction cleared it are printed, with no
            // separators between them.
            if ( TemplateSignatureFactory.errorList.size() > 0 ) {
                msgLog.append( "\n\n" );
                for ( int i = 0; i < TemplateSignatureFactory.errorList.size(); i++ ) {
                    msgLog.append( TemplateSignatureFactory.errorList.elementAt( i ) );
                }
            }
            msgLog.append( "\n" );
            msgLog.append( "\n\n "
                + numGood
                + " OB(s) verified without error." );
            reportLog_.setTextArea( msgLog.toString() );
            reportLog_.setSize( new Dimension( 700, 300 ) );
            reportLog_.setVisible( true );
        }

        public void setReportHeader() {

            // The heading uses the current date and time in ISO form, followed by "(UT)"; each
            // entry later starts with "\n " so it begins on a new line under these columns.
            msgLog
                .append( "VERIFICATION MESSAGE LOG "
                    + TextUtils.currentISODateTime()
                    + "(UT)\n" );
            msgLog
                .append( "==================================================\n\n" );
            msgLog.append( "     ID                      OB Name | Result\n" );
            msgLog.append( "-------------          ----------------------------" );
        }
    } // end of inner class
}
