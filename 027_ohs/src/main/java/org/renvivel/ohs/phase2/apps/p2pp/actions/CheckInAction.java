/*
 * Checks in, or only verifies on the server, the calibration blocks selected in a folder grid
 * view. When checking in, the action first asks the user to confirm, and it rejects observing runs
 * whose mode does not allow it. It then loads each selected block and passes it through a Checker,
 * which deselects and counts rejected blocks and later shows one dialog per kind of problem.
 * Accepted blocks keep their selection index in an array whose rejected slots stay null. That
 * array goes to an IncrementalCheckIn, which handles one slot per step, gathers server errors, and
 * shows them at the end in an optional log window.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.evm.EVMException;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.p2pp.actions.P2PPIncrementalActionAutomaton;

/**
 * Action that either verifies the selected calibration blocks with the server
 * or checks them in, depending on the action name. Invalid objects are
 * excluded and reported first; the remaining ones are processed step by step
 * by an {@link IncrementalCheckIn}.
 */

public class CheckInAction extends ActionSuperclass {

  /**
   * Shared by the nested Checker and IncrementalCheckIn for their error and debug logging.
   */
  private static Category stdlog_ = Category.getInstance(CheckInAction.class);

  // The view that holds the currently selected objects
  private FolderGridView folderView_;

  // You can distinguish between the two CheckInActions by their Action name
  private String actionName_ = null;
 
  public CheckInAction(FolderGridView folderView, String actionName) {
    super(folderView, actionName);
    folderView_ = folderView;
    actionName_ = actionName;
  }

  /**
   * Runs in order: confirm (check-in only), check the observing mode, screen every selected block
   * locally, report rejects, then authenticate and start the incremental server work if any block
   * is left. Every early return happens before any server call is made.
   */
  public void actionPerformedImpl(ActionEvent ev) {
    Persistence objMgr = Persistence.getInstance();
    Long[] idLongs = null;  // ids to perform actions on
    CalibrationBlock[] cbs = null;  // get business objects form by the ids
    CalibrationBlock cb = null;

    // The observing run found from the view's folder supplies the observing mode and instrument
    // code used by the confirmation and mode checks below.
    ObservingRun or = folderView_.getFolder().findObsRun();
    // Stays true for any action name other than "Check-in"; then blocks are only verified by the
    // server and no confirmation is asked.
    boolean onlyCheckEVMs = true; //This is an argument to the Incremental Checkin
    Class objType = folderView_.getDisplayedObjectClass();
    // The value of 'selected' is dependent on the type of object in the view object
    idLongs = folderView_.getAllSelected();
    // Same length as the selection, so the block loaded for idLongs[j] lands at index j; blocks
    // the Checker rejects leave their slot null.
    cbs = new CalibrationBlock[idLongs.length];

    if (actionName_.equals("Check-in")) {
      onlyCheckEVMs = false;
      // check if user really wants to do this..
      if (AppConfig.getAppConfig().canCheckInVMOBs(or.getInstCode())
          && or.getObsMode().equalsIgnoreCase("V")) {
        // Visitor mode OBs cannot be checked out again once checked in
        int option = JOptionPane.showConfirmDialog(
            this.folderView_.getTopLevelAncestor(),
            new Object[] {
              "Are you sure you want to check-in the selected objects?",
              "Beware ! You are checking in "+or.getInstCode()
                +" Visitor mode OBs which ",
              "once checked-in you will not be able to check-out ",
              "If you need to modify an OB follow the instructions below:-  ",
              "- duplicate the OB, apply your changes, and check-in the new OB ",
              "- contact ob-support@helpdesk.example for the cancellation of your first OB (indicating the related OB name and DbaseId) "},
            "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION);

        // Closing the dialog or choosing Cancel ends the action; only OK continues.
        switch (option) {
        case JOptionPane.CLOSED_OPTION:
           return;
        case JOptionPane.CANCEL_OPTION:
          return;
        default:
          break;
        }
      }
      else { 
        // Otherwise just ask for confirmation
        int option = JOptionPane.showConfirmDialog(
            this.folderView_.getTopLevelAncestor(),
            new Object[] {
              "Are you sure you want to check-in the selected objects?"},
            "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION);

        switch (option) {
        case JOptionPane.CLOSED_OPTION:
           return;
        case JOptionPane.CANCEL_OPTION:
          return;
        default:
          break;
        }
      }
    }
    // Check here for acceptable observingModes ...
    if (!or.getObsMode().equalsIgnoreCase("S")
    		 && ( !or.getObsMode().equalsIgnoreCase("V") 
        || ! AppConfig.getAppConfig().canCheckInVMOBs(or.getInstCode()) ) ) {

      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
          new Object[] { "Only objects for service-mode Observing Runs",
              "can be checked-in." }, "Cannot Check-In",
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    Checker chk = new Checker(folderView_, objType);
    Folder folder = folderView_.getFolder().findRootFolder();
    folder.getNode();
    try {
      // A failure to find or read any one selected block aborts the whole action before
      // reportErrors, although blocks already rejected by then stay deselected.
      for (int j = 0; j < idLongs.length; j++) {
        cb = (CalibrationBlock) objMgr.getBusObj(Media.LOCAL, idLongs[j],
            objType);
        if (chk.check(cb)) {
          cbs[j] = cb;

        }
      }
    } catch (ObjectNotFoundException e) {
      announceNoObject(e);
      return;
    } catch (ObjectIOException e) {
      announceIOError(e);
      return;
    }
    // Shows the Checker's dialogs before any server work starts.
    chk.reportErrors();

    int numErrs = chk.getErrorCount();
    // Goes on only if at least one block survived the checks.
    if (ObjUtils.howManyNotNull(cbs, 0) > 0) {
      // Authentication is asked only once there is something to send to the server; a refusal ends
      // the action without a message.
      if (!OHSApplication.ensureAuthenticated()) {
        return;
      }

      // The incremental action receives the whole array, null slots included, and skips the nulls
      // itself; the progress title reflects whether this is verification or check-in.
      new P2PPIncrementalActionAutomaton(new IncrementalCheckIn(cbs, folderView_,onlyCheckEVMs),
          (MenuGroups) folderView_.getTopLevelAncestor(),
          (onlyCheckEVMs ? "Verifying with server..." : "Checking in..."));

    } else
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
          new Object[] { "There are no selected business objects",
              "after invalid objects have been excluded.", " ",
              "None of the business objects could be checked-in." },
          "Nothing selected", JOptionPane.ERROR_MESSAGE);

  }

  /**
   * Screens blocks locally before the server is contacted, deselecting each rejected block in the
   * view and counting it under one reason so reportErrors can summarise them afterwards. Its
   * counters are never reset, so one Checker serves one action run.
   */
  private static class Checker {

    private FolderGridView folderView_;
    private Class objType_;
    /**
     * Used as a set keyed by instrument name, so an instrument with several bad blocks is listed
     * once in the instrument-file message.
     */
    private Hashtable<String, String> badInstruments = new Hashtable<String, String>();

    private int verificationErrors_ = 0;
    private int alreadyCheckedIn_ = 0;
    private int invalidState_ = 0;
    private int instrFilesOutOfDate_ = 0;
    private int instrFilesMissing_ = 0;
    private int objIoErrors_ = 0;
    private int ioErrors_ = 0;
    /**
     * Only the most recent object I/O error is kept; its message is the one shown in the report.
     */
    private ObjectIOException lastObjIOException_ = null;

    public Checker(FolderGridView folderView, Class objType) {
      folderView_ = folderView;
      objType_ = objType;
    }

    /**
     * Returns false for a block that fails local verification, is already checked in or is not in
     * status "P". These tests stop at the first failure, so each such block is counted once.
     * Template signature problems and I/O errors also deselect the block, count it and return
     * false.
     */
    public boolean check(CalibrationBlock cb) {
      Persistence objMgr = Persistence.getInstance();
      ObservationDescription od = cb.getOd();

      String errs = cb.verify();
      // verify() returns the error text, so an empty string means the block passed local
      // verification.
      if (!errs.equals("")) {
        verificationErrors_++;
        folderView_.deselectObject(objType_, cb.getId());
        return false;
      }

      if (cb.isCheckedIn()) {
        alreadyCheckedIn_++;
        folderView_.deselectObject(objType_, cb.getId());
        return false;
      }

      // only partially defined blocks can be checked in
      if (!"P".equals(cb.getStatus())) {
        invalidState_++;
        folderView_.deselectObject(objType_, cb.getId());
        return false;
      }

      try {
        // The signature versions of the block's templates are compared against the database; each
        // returned line describes one problem.
        TemplateVersionInfo[] tmplVersions = P2PP
            .getTemplateSignatureVersions(od.getInstrument(), od
                .getSignatures());

        String[] versionErrs = objMgr.verifyTemplateSignatures(Media.DBASE,
            tmplVersions);

        for (int x = 0; x < versionErrs.length; x++) {
          // Lines starting with "- " count as files missing on the server, all others as local
          // files out of date; counting is per line, so one block can raise both counters.
          if (versionErrs[x].startsWith("- ")) {
            instrFilesMissing_++;
          } else {
            instrFilesOutOfDate_++;
          }
        }

        // Any problem line rejects the block and records its instrument for the report.
        if (versionErrs.length > 0) {
          badInstruments.put(od.getInstrument(), od.getInstrument());
          folderView_.deselectObject(objType_, cb.getId());
          return false;
        }
      } catch (ObjectIOException e) {
        stdlog_.error(e);
        objIoErrors_++;
        lastObjIOException_ = e;
        folderView_.deselectObject(objType_, cb.getId());
        return false;
      } catch (IOException e) {
        stdlog_.error(e);
        ioErrors_++;
        folderView_.deselectObject(objType_, cb.getId());
        return false;
      }

      return true;
    }

    /**
     * Shows one modal error dialog per kind of rejection in a fixed order: object I/O, instrument
     * files, already checked in, inaccessible instrument files, wrong state, verification errors.
     * Kinds with a zero count produce no dialog.
     */
    public void reportErrors() {
      if (objIoErrors_ > 0) {
        String[] excInfo = {};
        String msg1;
        String msg2;

        // Counts above one give plural wording, e.g. 3 gives "Errors occurred while accessing 3 of
        // the objects" followed by "They will be ignored.".
        if (objIoErrors_ > 1) {
          msg1 = objIoErrors_ + " of the objects";
          msg2 = "They will be ignored.";
        } else {
          msg1 = "one object";
          msg2 = "It will be ignored.";
        }

        if (lastObjIOException_ != null) {
          excInfo = new String[] { " ", "The last error message was: ", " ",
              lastObjIOException_.getMessage() };
        }

        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
            new Object[] { "Errors occurred while accessing " + msg1, msg2,
                excInfo }, "Error", JOptionPane.ERROR_MESSAGE);
      }

      if (instrFilesOutOfDate_ > 0 || instrFilesMissing_ > 0) {
        // The instrument list is built once; when both counters are nonzero the same list is shown
        // in both sentences.
        Enumeration<String> keys = badInstruments.keys();
        StringBuffer sb = new StringBuffer();
        while (keys.hasMoreElements()) {
          sb.append("    ");
          sb.append(keys.nextElement());
          sb.append("\n");
        }

        Object[] msg = null;

        if (instrFilesMissing_ > 0 && instrFilesOutOfDate_ > 0) {
          msg = new Object[] {
              "Instrument files were not found on the server for ",
              sb.toString(),
              "The instrument files on your local machine for",
              sb.toString(),
              "are out of date.",
              "Please replace the instrument package",
              "before you check in this observation block" };
        } else if (instrFilesMissing_ > 0) {
          msg = new Object[] {
              "Instrument files were not found on the server for ",
              sb.toString(), "Please replace the instrument package",
              "before you check in this observation block" };
        } else if (instrFilesOutOfDate_ > 0) {
          msg = new Object[] { "The instrument files on your local machine for",
              sb.toString(), "are out of date.",
              "Please replace the instrument package",
              "before you check in this observation block" };
        }

        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), msg,
            "Error", JOptionPane.ERROR_MESSAGE);
      }

      if (alreadyCheckedIn_ > 0) {
        String msg1;
        String msg2;

        if (alreadyCheckedIn_ > 1) {
          msg1 = alreadyCheckedIn_ + " objects have";
          msg2 = "They will be ignored.";
        } else {
          msg1 = "One object has";
          msg2 = "It will be ignored.";
        }

        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
            new Object[] { msg1 + " already been checked in.", msg2, " ",
                "An Observation Block can only be checked in once." }, "Error",
            JOptionPane.ERROR_MESSAGE);
      }

      if (ioErrors_ > 0) {
        String msg1;
        String msg2;

        if (ioErrors_ > 1) {
          msg1 = ioErrors_ + " objects have";
          msg2 = "They will be ignored.";
        } else {
          msg1 = "One object has";
          msg2 = "It will be ignored.";
        }

        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
            new Object[] { msg1 + " inaccessible instrument files.", msg2, " ",
                "An object can only be checked in once ",
                "its instrument files have been checked." }, "Error",
            JOptionPane.ERROR_MESSAGE);
      }

      if (invalidState_ > 0) {
        String msg1;
        String msg2;

        if (invalidState_ > 1) {
          msg1 = invalidState_ + " Observation Blocks have";
          msg2 = "They will be ignored.";
        } else {
          msg1 = "One Observation Block has";
          msg2 = "It will be ignored.";
        }

        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
            new Object[] { msg1 + " are not partially defined.", msg2, " ",
                "An Observation Block can only be checked in if.",
                "it is in the 'Partially Defined' state." }, "Error",
            JOptionPane.ERROR_MESSAGE);
      }

      if (verificationErrors_ > 0) {
        String msg = verificationErrors_ > 1 ? "There are "
            + verificationErrors_ + " verification errors"
            : "There is one verification error";

        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
            new Object[] { msg,
                "All errors must be corrected before external verification or checking-in.",
                " ", "Use 'Verify' for more information." }, "Error",
            JOptionPane.ERROR_MESSAGE);
      }
    }

    /**
     * Instrument-file counters count problem lines rather than blocks, e.g. one block with two
     * missing files and one outdated file adds 3, so the total can exceed the number of rejected
     * blocks.
     */
    public int getErrorCount() {
      return (verificationErrors_ + alreadyCheckedIn_ + invalidState_
          + instrFilesOutOfDate_ + instrFilesMissing_ + objIoErrors_ + ioErrors_);
    }
  }

  
  
  /**
   * Incremental action that, one block per step, either verifies the block on
   * the server or checks it in. Errors are collected and reported at the end.
   */
  public static class IncrementalCheckIn implements IncrementalAction {
    private Persistence objMgr = Persistence.getInstance();
    private FolderGridView fView_;

    /**
     * Indexed like the original selection; null entries are rejected blocks and performStep skips
     * them.
     */
    private CalibrationBlock[] bos_;


    /**
     * msgLog_ collects server error messages and passedMsg_ the names of blocks that passed
     * verification; both are recreated in startOfAction.
     */
    protected StringBuffer msgLog_ = null;
    protected StringBuffer passedMsg_ = null;
    protected StringBuffer reportHeader_ = null;
    /**
     * Static, so one log window is shared by all check-ins and reused after its first creation.
     */
    protected static TextDisplayWidget reportLog_ = null;
    protected boolean performEvmsOnly_ = true;
    /**
     * numErrs_ counts failed steps; numGood_ counts blocks that passed server verification and
     * only rises in verification mode.
     */
    protected int numErrs_ = 0;
    protected int numGood_ = 0;

    private ObjectIOException lastObjIOException_ = null;
    /**
     * Checksums of finding charts from observation blocks already checked in by this action; it is
     * passed to every checkIn call and grows across steps.
     */
    private Hashtable<Long,Long> isCheckedIn = new Hashtable<Long,Long>();


    public IncrementalCheckIn(CalibrationBlock[] cbs, FolderGridView fv,
        boolean performEvmsOnly) {
      bos_ = cbs;
      fView_ = fv;
      performEvmsOnly_ = performEvmsOnly;
    }

    public int getNumStepsRemaining(int counter) {
      /* ObjUtils returns the number of non-null entries in the array */
      return ObjUtils.howManyNotNull(bos_, counter);
    }

    /**
     * Must run before performStep, which appends to the buffers created here.
     */
    public void startOfAction() {
      msgLog_ = new StringBuffer();
      passedMsg_ = new StringBuffer();
      numErrs_ = 0;
    }

    /**
     * With any error the final dialog offers the log; with none, a success list appears only for
     * verification, so a clean check-in ends without a message.
     */
    public void endOfAction() {
      if (numErrs_ > 0) {
        showFinalMessage();
      } else if (performEvmsOnly_
          && numGood_ > 0) {
        // generically put up a success message for verification
        JOptionPane.showMessageDialog(fView_.getTopLevelAncestor(),
            new Object[] { "Verification Passed for the following OB(s): ",
                passedMsg_.toString() }, "External Verification",
            JOptionPane.INFORMATION_MESSAGE);
      }
    }

    public void performStep(int counter) {
      // A null slot is a rejected block, and its step does nothing.
      if (bos_[counter] != null) {
        try {
          if (performEvmsOnly_) {
            stdlog_.debug("Check EVMs on appserver.");
            // Only when the server verification returns normally is the block counted as passed
            // and its name added to the list.
            objMgr.verifyObject(bos_[counter]);
            numGood_++;
            passedMsg_.append("\n     " + bos_[counter].getName());
          } else {
            stdlog_.debug("Check-in action");
           
			
			/*
             * Recalculate the execution time before check-in;
             * if the calculation fails the execution time is set to zero.
             */
          if (EvmExecutorImpl.evmConfigured()) {
			EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
              if (evm.isInitialized()) {
				try {
			      evm.calculateETCS(bos_[counter]);
				} catch (EVMException e) {
                    bos_[counter].setExecutionTime(0);
                }
              }
            }
            // Each check-in receives the finding-chart checksums of earlier steps; this block's
            // charts are added only after the call returns normally.
            objMgr.checkIn(bos_[counter],isCheckedIn);
            // remember the finding charts already sent with this check-in
            if(bos_[counter] instanceof ObservationBlock)
            {	
            	ObservationBlock ob = (ObservationBlock)bos_[counter];
            	FindingChart[] fcCharts = ob.getFindingCharts();
            	for(int i=0;i<fcCharts.length;i++) {
            		isCheckedIn.put(new Long(fcCharts[i].getCheckSum()),new Long(fcCharts[i].getCheckSum()));
            	}
            	
            }
            // Reached only when checkIn succeeds, so a failed block keeps its previous flag.
            bos_[counter].setExecTimeUpToDate(true);
          }
        } catch (ObjectIOException e) {
          numErrs_++;
          lastObjIOException_ = e;
          msgLog_.append(lastObjIOException_.getMessage());
        } catch (IOException e) {
          numErrs_++;
        } catch (ObjectNotFoundException e) {
          // ignored
        }
      }
    }

    protected void showFinalMessage() {
      // A return of 0 is the Yes choice; only then is the log window filled and shown.
      if (0 == JOptionPane.showConfirmDialog(fView_.getTopLevelAncestor(),
          new Object[] {
              ""
                  + numErrs_
                  + " error(s) were detected during verification,",
              "objects that fail verification cannot be checked-in,",
              "\nWould you like to view the verification log?" },
          "Verification errors", JOptionPane.YES_NO_OPTION,
          JOptionPane.ERROR_MESSAGE)) {
		    if (reportLog_==null) {
			   reportLog_ = new TextDisplayWidget("Verification Message Log");
		   }
		   // Cleared and rewritten each time: a header with the current UT date and time, the
		   // collected server messages, then the passed list if any blocks passed.
		   reportLog_.clearTextArea();
		   reportHeader_ = new StringBuffer();
		   reportHeader_.append("VERIFICATION MESSAGE LOG "
	              + TextUtils.currentISODateTime() + "(UT)\n");
		   reportHeader_
	              .append("==================================================\n");
	      reportLog_.setTextArea(reportHeader_.toString()); 
	      reportLog_.setTextArea(msgLog_.toString()); 
          if (numGood_ > 0) {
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
