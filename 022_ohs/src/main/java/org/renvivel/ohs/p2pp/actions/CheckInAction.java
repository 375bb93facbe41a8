/*
 * Runs the check-in and external-verification command for the objects selected in a folder view.
 * actionPerformedImpl picks the mode from the action name and refuses any folder whose observing
 * run is not in service mode. It loads each selected object from local storage and passes it
 * through Checker, which deselects and tallies every object that fails a local test. Passing
 * objects keep their selection index in an otherwise null array that goes to IncrementalCheckIn,
 * which verifies or checks in one entry per step against the server and reports failures when the
 * action ends.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.p2pp.FolderGridView;
import org.renvivel.ohs.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

public class CheckInAction extends ActionSuperclass
{
    /**
     * Logger shared with both nested classes, which write caught exceptions and step traces to it.
     */
    private static Category stdlog_ =
     Category.getInstance(
        org.renvivel.ohs.p2pp.actions.CheckInAction.class);

    /**
     * Kept with its concrete type so grid-specific calls (selection, folder, displayed class,
     * deselection) need no cast; the superclass receives the same view.
     */
    private FolderGridView folderView_;
    /**
     * Compared with "Check-in" to choose the mode; any other name makes the run a server
     * verification only.
     */
    private String actionName_;


    public CheckInAction(FolderGridView folderView, String actionName)
    {
        super(folderView, actionName);
        folderView_ = folderView;
        actionName_ = actionName;
    }


    public void actionPerformedImpl(ActionEvent evt)
    {
        int result;
        ObjectManager objMgr = Persistence.getInstance();
        Class objType;
        CalibrationBlock obj = null;
        // True means server-side verification only; only the "Check-in" action name clears it.
        boolean verifyOnly = true;

        objType = folderView_.getDisplayedObjectClass();
        // bosArray is index-aligned with uidArray: slot ii is filled only when object ii passes
        // the Checker, so rejected selections stay null and the step object skips them.
        Long[] uidArray = folderView_.getAllSelected();
        CalibrationBlock[] bosArray = new CalibrationBlock[uidArray.length];

        if (actionName_.equals("Check-in"))
        {
            verifyOnly = false;
            // Ask for confirmation
            result = JOptionPane.showConfirmDialog(
              folderView_.getTopLevelAncestor(),
              new Object[] { 
                "Are you sure you want to check-in the selected objects?"},
                "Continue with Check-In?",JOptionPane.OK_CANCEL_OPTION);

            // OK continues; closing the dialog or cancelling stops before anything is loaded.
            switch(result)
            {
                case JOptionPane.CLOSED_OPTION:
                    return;
                case JOptionPane.CANCEL_OPTION:
                    return;
            }
        }

        // The whole selection is rejected unless the folder's observing run has mode "S", compared
        // ignoring case; this test comes after the confirmation, so a confirmed check-in can still
        // end here.
        if(!folderView_.getFolder().findObsRun().
           getObsMode().equalsIgnoreCase("S"))
        {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
              new Object[] {"Only objects for service-mode Observing Runs",
                "can be checked-in."},
                "Cannot Check-In",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A new Checker per invocation, so every counter starts at zero for this selection.
        org.renvivel.ohs.p2pp.actions.CheckInAction.Checker checker = 
          new org.renvivel.ohs.p2pp.actions.CheckInAction.Checker(
            folderView_, objType);

        try
        {
            // Objects are loaded from LOCAL media using the class the view currently displays; a
            // missing object or an I/O failure aborts the whole action, and no tally dialogs are
            // shown for objects already checked.
            for(int ii=0; ii<uidArray.length; ii++)
            {
                obj = (CalibrationBlock)objMgr.getBusObj(Media.LOCAL,
                  uidArray[ii].longValue(), objType);
                if(checker.check(obj))
                {
                    bosArray[ii] = obj;
                }
            }
        }
        catch(ObjectNotFoundException ex)
        {
            announceNoObject(ex);
            return;
        }
        catch(ObjectIOException ex)
        {
            announceIOError(ex);
            return;
        }
        // All tally dialogs appear before any server step starts, one dialog per failing category.
        checker.reportErrors();
        int errorCount = checker.getErrorCount();
        // Continues when at least one object passed; for example, selecting three objects where
        // the second is already checked in leaves [ob0, null, ob2], so two objects go to the
        // server.
        if(ObjUtils.howManyNotNull(bosArray, 0) > 0)
        {
            // Get authentication information if neccessary
            if(!ensureAuthenticated())
            {
                // When ensureAuthenticated reports false the action stops without any server call.
                return;
            }
            IncrementalCheckIn checkInAction = 
              new IncrementalCheckIn(bosArray, folderView_, verifyOnly);
            // Built with the step object, the top-level window cast to MenuGroups (so that window
            // must implement it) and the status text for the chosen mode; the new object is not
            // kept here.
            new P2PPIncrementalActionAutomaton(checkInAction,
              (MenuGroups)folderView_.getTopLevelAncestor(),
                (verifyOnly ? "Verifying with server..." : "Checking in..."));
        }
        else
        {
            // Reached when every selected object was rejected or nothing was selected.
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
              new Object[] {"There are no selected business objects",
                "after invalid objects have been excluded.", " ",
                "None of the business objects could be checked-in." },
                "Nothing selected", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Applies the local pre-check-in tests to one object at a time and keeps one counter per kind
     * of failure, so reportErrors can show one summary dialog per kind.
     */
    private static class Checker
    {
        private FolderGridView folderView_;
        private Class objType_;
        private int ioErrors_;
        /**
         * Keys are instrument names whose templates failed; using the name as both key and value
         * collapses repeats, so each instrument is listed once however many objects use it.
         */
        private Hashtable badInstruments = new Hashtable();
        private int verificationErrors_;
        private int alreadyCheckedIn_;
        private int invalidState_;
        private int instrFilesOutOfDate_;
        private int instrFilesMissing_;
        private int objIoErrors_;
        /**
         * Only the latest object-access exception is kept; its message is the detail shown in the
         * report.
         */
        private ObjectIOException lastObjIOException_;


        public Checker(FolderGridView folderView, Class objType)
        {
            folderView_ = folderView;
            objType_ = objType;
        }


        /**
         * Check that the specified observation block can be checked in.
         * Side-effect:  The specified object is deselected if appropriate.
         * @param obj Observation Block
         * @return  True if the object can be checked in, false otherwise.
         */
        public boolean check(CalibrationBlock obj)
        {
            Persistence objMgr = Persistence.getInstance();
            ObservationDescription od = obj.getOd();

            // Tests run in a fixed order and the first failure returns, so each rejected object is
            // counted in one category only, except the instrument test, which can add several
            // counts for one object.
            String errMsg = obj.verify();
            // An empty string means the object verified; any other text counts as one verification
            // error.
            if(!errMsg.equals(""))
            {
                verificationErrors_++;
                folderView_.deselectObject(objType_, obj.getId());
                return false;
            }

            if(obj.isCheckedIn())
            {
                alreadyCheckedIn_++;
                folderView_.deselectObject(objType_, obj.getId());
                return false;
            }

            // If object not in the 'P'artially defined state.
            if(!"P".equals(obj.getStatus()))
            {
                invalidState_++;
                folderView_.deselectObject(objType_, obj.getId());
                return false;
            }

            // Check that the current version of the instrument files are
            // on the server 
            try
            {
                // Version info is built from the instrument and template signatures of the
                // object's observation description, then checked against the server database.
                TemplateVersionInfo[] instrVersions = 
                  P2PP.getTemplateSignatureVersions(od.getInstrument(), 
                    od.getSignatures());
                String[] errs = objMgr.verifyTemplateSignatures(Media.DBASE,
                  instrVersions);
                // Each returned string is one problem: strings starting with "- " count as missing
                // files, all others as out of date. Example: {"- a", "b", "- c"} adds 2 missing
                // and 1 out of date for this single object.
                for(int ii=0; ii<errs.length; ii++)
                {
                    System.out.println("Version Error: "+ii+": "+errs[ii]);
                    if(errs[ii].startsWith("- "))
                    {
                        instrFilesMissing_++;
                    }
                    else
                    {
                        instrFilesOutOfDate_++;
                    }
                }
                // Any problem at all rejects the object and records its instrument for the summary
                // list.
                if(errs.length>0)
                {
                    badInstruments.put(od.getInstrument(), 
                      od.getInstrument());
                    folderView_.deselectObject(objType_, obj.getId());
                    return false;
                }
            }
            catch(ObjectIOException ex)
            {
                // Object-access failures are tallied apart from plain IOExceptions, and only this
                // kind keeps its exception for the report's detail text.
                stdlog_.error(ex);
                objIoErrors_++;
                lastObjIOException_ = ex;
                folderView_.deselectObject(objType_, obj.getId());
                return false;
            }
            catch(IOException ex)
            {
                stdlog_.error(ex);
                ioErrors_++;
                folderView_.deselectObject(objType_, obj.getId());
                return false;
            }
            return true;
        }


        /**
         * Shows one modal error dialog for each category with a nonzero count, in a fixed order:
         * object access, instrument versions, already checked in, instrument-file access, wrong
         * state, verification. Singular or plural wording follows the count; for example, 3
         * object-access errors give "3 of the objects" and "They will be ignored."
         */
        public void reportErrors()
        {
            String errNoun, errVerb;
            // Starts empty; when an exception was kept it becomes four lines (spacer, label,
            // spacer, message) placed as one element inside the dialog's message array.
            String[] detailedExceptionMsg = new String[0];

            // Report IO errors
            if(objIoErrors_>0)
            {
                if(objIoErrors_>1)
                {
                    errNoun = ""+objIoErrors_+" of the objects";
                    errVerb = "They will be ignored.";
                }
                else
                {
                    errNoun = "one object";
                    errVerb = "It will be ignored.";
                }
                if(lastObjIOException_ != null)
                {
                    detailedExceptionMsg = new String[4];
                    detailedExceptionMsg[0] = " ";
                    detailedExceptionMsg[1] = "The last error message was: ";
                    detailedExceptionMsg[2] = " ";
                    detailedExceptionMsg[3] = lastObjIOException_.getMessage();
                }

                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
                  new Object[] {"Errors occurred while accessing "+errNoun,
                    errVerb, detailedExceptionMsg },
                    "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Report Instrument File Version errors
            if(instrFilesOutOfDate_>0 || instrFilesMissing_>0)
            {
                // Build the list of bad instruments
                Enumeration instrEnum = badInstruments.keys();
                // One line per distinct instrument, each indented four spaces and ending in a
                // newline; Hashtable keys come in no set order.
                StringBuffer sb = new StringBuffer();
                while(instrEnum.hasMoreElements())
                {
                    sb.append("    ");
                    sb.append(instrEnum.nextElement());
                    sb.append("\n");
                }
                Object[] errMsg = null;
                // The text depends on which kinds occurred; when both did, the same instrument
                // list appears under both sentences, because the table does not record which kind
                // each instrument had.
                if(instrFilesMissing_>0 && instrFilesOutOfDate_>0)
                {
                    errMsg = new Object[] {"Instrument files were not found " +
                       "on the server for ", sb.toString(), 
                       "The instrument files on your local machine for", 
                       sb.toString(),
                       "are out of date.", "Please replace the instrument " +
                       "package", "before you check in this observation block" };
                }
                else if(instrFilesMissing_>0)
                {
                    errMsg = new Object[] {"Instrument files were not found " +
                       "on the server for ", sb.toString(), "Please replace " +
                       "the instrument package", 
                       "before you check in this observation block" };
                }
                else if(instrFilesOutOfDate_>0)
                {
                    errMsg = new Object[] {"The instrument files on your " +
                      "local machine for", sb.toString(), "are out of date.", 
                      "Please replace the instrument package", 
                      "before you check in this observation block" };

                }
                // Show the message
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                  errMsg, "Error", JOptionPane.ERROR_MESSAGE);
            }


            // Report "Already Checked-In" errors 
            if(alreadyCheckedIn_>0)
            {
                if(alreadyCheckedIn_>1)
                {
                    errNoun = ""+alreadyCheckedIn_+" objects have";
                    errVerb = "They will be ignored.";
                }
                else
                {
                    errNoun = "One object has";
                    errVerb = "It will be ignored.";
                }
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
                  new Object[] {errNoun+" already been checked in.",
                    errVerb, " ", 
                    "An Observation Block can only be checked in once."},
                    "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Report instrument file IOException errors 
            if(ioErrors_>0)
            {
                if(ioErrors_>1)
                {
                    errNoun = ""+ioErrors_+" objects have";
                    errVerb = "They will be ignored.";
                }
                else
                {
                    errNoun = "One object has";
                    errVerb = "It will be ignored.";
                }
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
                  new Object[] {errNoun+" inaccessible instrument files.",
                    errVerb, " ",
                    "An object can only be checked in once ",
                    "its instrument files have been checked."},
                    "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Report invalid status errors
            if(invalidState_>0)
            {
                if(invalidState_>1)
                {
                    errNoun = ""+invalidState_+" Observation Blocks have";
                    errVerb = "They will be ignored.";
                }
                else
                {
                    errNoun = "One Observation Block has";
                    errVerb = "It will be ignored.";
                }
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
                  new Object[] {errNoun+" are not partially defined.",
                    errVerb, " ",
                    "An Observation Block can only be checked in if.",
                    "it is in the 'Partially Defined' state."},
                    "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Report verification errors for objects with other than
            // 'already checked-in' errors.
            if(verificationErrors_>0)
            {
                if(verificationErrors_>1)
                {
                    errNoun = "There are "+verificationErrors_+" verification errors";
                }
                else
                {
                    errNoun = "There is one verification error";
                }
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
                  new Object[] {errNoun,
                    "All errors must be corrected before external verification or checking-in.", " ",
                  "Use 'Verify' for more information." },
                    "Error", JOptionPane.ERROR_MESSAGE);
            }
        }


        /**
         * Sums all counters. Instrument counts are per problem string rather than per object, so
         * the total can exceed the number of rejected objects; for example, one object with three
         * version problems adds 3.
         */
        public int getErrorCount()
        {
            return verificationErrors_ + alreadyCheckedIn_ + invalidState_ + 
              instrFilesOutOfDate_ + instrFilesMissing_ + objIoErrors_ +
              ioErrors_;
        }
    }


    /**
     * Step object for the incremental action: step n handles entry n of the array from
     * actionPerformedImpl, skips null entries, and either verifies the object on the server or
     * checks it in. Failures are caught per step so later entries still run, and their messages,
     * along with the names of passing objects, are collected for endOfAction.
     */
    public static class IncrementalCheckIn implements IncrementalAction
    {
        private Persistence objMgr = Persistence.getInstance();
        private FolderGridView fView_;
        private CalibrationBlock[] bos_;
        protected StringBuffer msgLog_;
        protected StringBuffer passedMsg_;
        protected StringBuffer reportHeader_;
        /**
         * Static, so one report window is shared by every instance; it is created on first use and
         * cleared before each report.
         */
        protected static TextDisplayWidget reportLog_ = null;
        /**
         * True means verifyObject for each step; false means checkIn.
         */
        protected boolean performEvmsOnly_ = true;
        protected int numErrs_;
        protected int numGood_;
        private ObjectIOException lastObjIOException_;

        public IncrementalCheckIn(CalibrationBlock[] bos, 
          FolderGridView folderView, boolean verifyOnly)
        {
            bos_ = bos;
            fView_ = folderView;
            performEvmsOnly_ = verifyOnly;
        }


        /**
         * Computed by ObjUtils.howManyNotNull from stepNo over the same array that performStep
         * walks.
         */
        public int getNumStepsRemaining(int stepNo)
        {
            return ObjUtils.howManyNotNull(bos_, stepNo);
        }


        /**
         * Creates fresh message buffers and zeroes the error count before the first step.
         */
        public void startOfAction()
        {
            msgLog_ = new StringBuffer();
            passedMsg_ = new StringBuffer();
            numErrs_ = 0;
        }


        /**
         * Any error leads to the log prompt; with no errors, a verification run lists the objects
         * that passed, and a check-in run shows nothing.
         */
        public void endOfAction()
        {
            if(numErrs_ > 0)
            {
                showFinalMessage();
            }
            else if (performEvmsOnly_)
            {
                if(numGood_ > 0)
                {
                    JOptionPane.showMessageDialog(fView_.getTopLevelAncestor(), 
                      new Object[] { 
                        "Verification Passed for the following OB(s): ",
                          passedMsg_.toString() }, 
                            "External Verification",
                              JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }


        public void performStep(int stepNo)
        {
            // Null slots are objects the Checker rejected; stepNo must be a valid index into the
            // array.
            if(bos_[stepNo] != null)
            {
                try
                {
                    if (performEvmsOnly_)
                    {
                        stdlog_.debug("Check EVMs on appserver.");

                        // In verify mode each passing object adds one to numGood_ and its name, on
                        // a new indented line, to passedMsg_.
                        objMgr.verifyObject(bos_[stepNo]);
                        numGood_ += 1;
                        passedMsg_.append("\n     "+bos_[stepNo].getName());
                    }
                    else
                    {      
                        stdlog_.debug("Check-in action");
                        objMgr.checkIn(bos_[stepNo]);
                    }
                }
                catch (ObjectIOException e) 
                {
                    // The exception is counted and its message appended to the log; the step then
                    // returns normally, so the next object is still processed.
                    numErrs_ += 1; 
                    lastObjIOException_ = e;
                    msgLog_.append(lastObjIOException_.getMessage()); 
                }
            }
        }


        /**
         * Asks whether to open the log. On Yes, it fills the shared window with a header stamped
         * with the current ISO date-time in UT, then the collected error messages and, when any
         * passed, the list of passing objects, and shows it at 700 by 300.
         */
        protected void showFinalMessage()
        {
            int choice = JOptionPane.showConfirmDialog(
              fView_.getTopLevelAncestor(), new Object[]{  
                new StringBuffer().append(numErrs_).
                  append(" error(s) were detected during verification,") 
                  .toString(), "objects that fail verification cannot be " +
                  "checked-in,", "\nWould you like to view the verification log?"}, 
                  "Verification errors", JOptionPane.YES_NO_OPTION, 
                  JOptionPane.ERROR_MESSAGE);
 
            if(choice == JOptionPane.YES_OPTION)
            {
                // Created lazily once and reused by every later report.
                if (reportLog_ == null)
                {
                    reportLog_ = new TextDisplayWidget("Verification Message Log");
                }
                // Cleared first so text from an earlier report does not remain in the shared
                // window.
                reportLog_.clearTextArea();
 
                reportHeader_ = new StringBuffer();
                reportHeader_.append (new StringBuffer().
                  append("VERIFICATION MESSAGE LOG ").
                  append(TextUtils.currentISODateTime()).append("(UT)\n").toString());
                reportHeader_.append("==================================================\n");
 
                reportLog_.setTextArea(reportHeader_.toString());
                reportLog_.setTextArea(msgLog_.toString());
                if (numGood_ > 0)
                {
                    reportLog_.setTextArea("\n............................................");
                    reportLog_.setTextArea("\nVerification passed for the following OB(s):");
                    reportLog_.setTextArea(passedMsg_.toString());
                }
                reportLog_.setSize(new Dimension(700, 300));
                reportLog_.setVisible(true);
            }
        }
    }
}
