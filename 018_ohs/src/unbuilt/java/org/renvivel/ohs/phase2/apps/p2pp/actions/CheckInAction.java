/*
 * Checks in selected calibration blocks on the server or, when the action name is anything other
 * than "Check-in", only has the server verify them. actionPerformedImpl asks for confirmation
 * (check-in only) and requires the folder's observing run to be service mode, or visitor mode for
 * an instrument the app config allows. It then loads each selected object from local storage and
 * passes it to Checker, which counts rejection reasons, deselects rejected objects in the view and
 * makes the caller leave their slots null. Checker then reports each counter in a dialog. The
 * surviving objects are handed to IncrementalCheckIn, which records failures and passed names per
 * step and turns them into a final dialog or log window.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
* <P>
* It implements an incremental proccess to check-in
* or verify with the server the business objects (CalibrationBlock) that are being loaded.
* <P>
*/
public class CheckInAction extends ActionSuperclass {

   /**
    * Static so that the static nested classes Checker and IncrementalCheckIn can log through it
    * without an outer instance.
    */
   private static Category stdlog_ = Category.getInstance( CheckInAction.class);

   /**
    * Supplies the selection, the displayed object class and the folder, and is where Checker
    * deselects rejected objects.
    */
   private FolderGridView folderView_;

   /**
    * Compared exactly against "Check-in" in actionPerformedImpl; every other name makes the run
    * verification-only.
    */
   private String actionName_ = null;


   /**
   *   @param folderView: The P2PPView from where the calls to check-in or
   *                      verify were launched.
   *   @param actionName: String name of the Action used to identify the
   *                      check-in (check-in) or verify.
   */
   public CheckInAction( FolderGridView folderView, String actionName) {

      super( folderView, actionName);

      folderView_ = folderView;
      actionName_ = actionName;
   }


   /**
    * Implements action required
    */
   public void actionPerformedImpl( ActionEvent e) {

      CalibrationBlock bo = null;
      Persistence objMgr = Persistence.getInstance();
      int errors = 0;
      int n;
      // Starts true so that only the exact name "Check-in" switches to a real check-in.
      boolean performEvmsOnly = true;
      int answer;

      // Every selected id is loaded as this class and deselected under it, so the selection is
      // treated as all of one displayed type.
      Class objType = folderView_.getDisplayedObjectClass();


      //  Get object IDs from the container
      Long objIds[] = folderView_.getAllSelected();

      //  Get (exists and is loaded) business objects
      CalibrationBlock[] bos = new CalibrationBlock[ objIds.length];


      // Only check-in asks for confirmation; verification starts without a prompt.
      if ( actionName_.equals( "Check-in")) {
         performEvmsOnly = false;

         // Check with user to continue or not
         answer = JOptionPane.showConfirmDialog( folderView_.getTopLevelAncestor(),
                  new Object[] {"Are you sure you want to check-in the selected objects?"},
                  "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION );
         // Closing the dialog counts as cancelling; OK matches no case and the action goes on.
         switch ( answer) {
            case JOptionPane.CLOSED_OPTION:
            case JOptionPane.CANCEL_OPTION:
               return ;
         }
      }


      // Allowed for operational runs
      ObservingRun obsRun = folderView_.getFolder().findObsRun();
      // Passes when the mode is "S" in any case, or "V" when the config allows visitor-mode
      // check-in for the run's instrument; for example mode "v" with an instrument not allowed
      // ends the action at this dialog. The gate applies to verification as well as check-in.
      if ( ! ( obsRun.getObsMode().equalsIgnoreCase( "S") ||
               ( obsRun.getObsMode().equalsIgnoreCase( "V") &&
                 AppConfig.getAppConfig().canCheckInVMOBs( obsRun.getInstCode())))) {
         JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
            new Object[] {"Only objects for service-mode Observing Runs",
                          "can be checked-in."},
            "Cannot Check-In", JOptionPane.ERROR_MESSAGE);
         return ;
      }

      // Start validations
      Checker checker = new Checker( folderView_, objType);

      //  Get (exists and is loaded) business objects
      try {
         // bos keeps the same indices as objIds, so a rejected object leaves a null at its index
         // instead of shortening the array.
         for( n = 0; n < objIds.length; n++) {
            // Objects come from local storage, since what is checked in or verified is the user's
            // local copy.
            bo = (CalibrationBlock)objMgr.getBusObj( Media.LOCAL, objIds[n], objType);

            if ( checker.check( bo) ) {
               bos[ n] = bo;
            }
         }

      } catch ( ObjectNotFoundException se) {
         // A load failure on any one id ends the whole action at once, before any report or server
         // call, even if earlier objects passed their checks.
         announceNoObject( se);
         return;
      } catch( ObjectIOException oe) {
         announceIOError( oe);
         return;
      }

      // Errors
      checker.reportErrors();
      errors = checker.getErrorCount();
      // errors is the sum of the checker's counters, and one object can add more than one, so the
      // objects left to check in are the slots of bos the checker did not leave null.
      if (  ObjUtils.howManyNotNull( bos, 0) == 0) {
         // all selected objects have errors - nothing left to save.
         JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
            new Object[] {"There are no selected business objects",
                       "after invalid objects have been excluded.", " ",
                       "None of the business objects could be checked-in."},
            "Nothing selected", JOptionPane.ERROR_MESSAGE);

         // Returning here means no login prompt and no incremental run when every object was
         // rejected.
         return;

      }

      // Filter to store
      if ( ObjUtils.howManyNotNull( bos, 0) > 0) {
         // Login is asked only after at least one object survived; if it fails, nothing is sent to
         // the server.
         if ( ! ensureAuthenticated())
         return ; // password missing, or login-error

         // The enclosing window is cast to MenuGroups, so the view's top-level ancestor must be
         // one; the progress title follows the mode.
         new P2PPIncrementalActionAutomaton(
            new IncrementalCheckIn( bos, folderView_, performEvmsOnly),
            (MenuGroups)(folderView_.getTopLevelAncestor()),
               performEvmsOnly ?
                  "Verifying with server..." :
                  "Checking in...");
      }
   }

   /*
    *  Look for errors
    */
   private static class Checker {
      private FolderGridView folderView_;
      private Class objType_;

      /**
       * Filled only on template-signature failures; reportErrors prints its keys in hash order,
       * not selection order.
       */
      private Hashtable badInstruments = new Hashtable();
      /**
       * One counter per rejection reason; each of the first three checks adds at most one per
       * object, while the signature step can add several in a single call.
       */
      private int verificationErrors_ = 0;
      private int alreadyCheckedIn_ = 0;
      private int invalidState_ = 0;
      private int instrFilesOutOfDate_ = 0;
      private int instrFilesMissing_ = 0;
      private int objIoErrors_ = 0;
      private int ioErrors_ = 0;
      /**
       * Only the most recent exception is kept, so the report shows one message however many
       * objects failed.
       */
      private ObjectIOException lastObjIOException_ = null;

      public Checker( FolderGridView folderView, Class objType)  {
         folderView_ = folderView;
         objType_ = objType;
      }

      /**
       * Checks run in a fixed order and stop at the first failure: local verification, not already
       * checked in, status "P", then template signatures against the database. Each failure
       * deselects the object and returns false, so the caller leaves its slot null.
       */
      public boolean check( CalibrationBlock bo) {
         Persistence objMgr = Persistence.getInstance();
         long objId = 0l;
         ObservationDescription od = bo.getOd();

         objId = bo.getId();

         // Check that it is verified
         if ( ! bo.verify().equals( "")) {
            // Any non-empty text from verify() counts as one error for the object, however many
            // problems that text lists.
            verificationErrors_ ++;
            folderView_.deselectObject( objType_, objId);
            return false;
         }

         // If already checked-in, you can't do it again
         if ( bo.isCheckedIn()) {
            alreadyCheckedIn_ ++;
            folderView_.deselectObject( objType_, objId);
            return false;
         }

         // Written as "P".equals so that a null status counts as an invalid state rather than
         // throwing.
         if ( ! "P".equals( bo.getStatus())) {
            // Have to have a status of "P" to be able to save
            invalidState_ ++;
            folderView_.deselectObject( objType_, objId);
            return false;
         }

         try {

            // The object's template signatures are turned into version info for its instrument and
            // then compared with the server database.
            TemplateVersionInfo[] tmplSignatures =
                        P2PP.getTemplateSignatureVersions( od.getInstrument(), od.getSignatures());

            String[] err = objMgr.verifyTemplateSignatures( Media.DBASE, tmplSignatures);

            // Each returned message is one problem: a leading "- " marks a missing file, anything
            // else an out-of-date one. For example, {"- a", "b"} adds one to each counter for a
            // single object.
            for ( int s=0; s < err.length; s++) {
               if ( (err[ s]).startsWith( "- ")) {
                  instrFilesMissing_ ++ ;
               } else {
                  instrFilesOutOfDate_ ++;
               }
            }
            // The instrument is used as both key and value, so each instrument is listed once
            // however many objects use it. The object is deselected and false is returned.
            if ( err.length > 0) {
               // Build HashTable of bad instruments.
               badInstruments.put( od.getInstrument(), od.getInstrument());
               folderView_.deselectObject( objType_, objId);
               return false;
            }
            // The only path that returns true: every check passed and the server reported no
            // signature problems.
            return true;

         } catch ( ObjectIOException oe) {

            // The exception is logged, counted and kept for the report. Control then reaches the
            // final return false.
            stdlog_.error( oe);
            objIoErrors_ ++;
            lastObjIOException_ = oe;
            folderView_.deselectObject( objType_, objId);

         } catch ( IOException ioe) {
            // Counted apart from object access errors and reported as inaccessible instrument
            // files.
            stdlog_.error( ioe);
            ioErrors_ ++ ;
            folderView_.deselectObject( objType_, objId);
         }
         return false;
      }

      /**
       * Shows one dialog per non-zero counter, in a fixed order: access errors, instrument files,
       * already checked in, I/O errors, status, verification. Nothing is shown when all counters
       * are zero.
       */
      public void reportErrors() {

         if ( objIoErrors_ > 0) {
            String nObs = "one object";
            String cls = "It will be ignored.";
            if ( objIoErrors_ > 1) {
               nObs = "" + objIoErrors_ + " of the objects";
               cls = "They will be ignored.";
            }
            // An empty array adds no lines to the dialog, so the last-message lines appear only
            // when an exception was kept.
            String[] details = { };
            if ( lastObjIOException_ != null) {
               details = new String[ ] {" ", "The last error message was: ", " ",
                  lastObjIOException_.getMessage() };
            }
            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
               new Object[] { "Errors occurred while accessing " + nObs,
                               cls, details},
               "Error", JOptionPane.ERROR_MESSAGE);

         }

         // The instrument list is built once and placed in whichever of three texts fits the mix
         // of missing and out-of-date files; at least one counter is non-zero here, so inst always
         // gets a value.
         if ( instrFilesOutOfDate_ > 0 || instrFilesMissing_ > 0 ) {
            Enumeration e = badInstruments.keys();
            StringBuffer sb = new StringBuffer();
            Object[] inst;
            while ( e.hasMoreElements()) {
               sb.append( "    ").append( e.nextElement()).append( "\n");
            }
            inst = null;
            if ( instrFilesMissing_ > 0 && instrFilesOutOfDate_ > 0) {
               inst = new Object[] { "Instrument files were not found on the server for ",
                                     sb.toString(),
                                     "The instrument files on your local machine for",
                                     sb.toString(), "are out of date.",
                                     "Please replace the instrument package",
                                     "before you check in this observation block"};
            } else if ( instrFilesMissing_ > 0) {
               inst = new Object[] { "Instrument files were not found on the server for ",
                                     sb.toString(),
                                     "Please replace the instrument package",
                                     "before you check in this observation block"};
            } else if ( instrFilesOutOfDate_ > 0 ) {
               inst = new Object[] { "The instrument files on your local machine for",
                                     sb.toString(), "are out of date.",
                                     "Please replace the instrument package",
                                     "before you check in this observation block"};
            }

            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
                                           inst,
                                           "Error", JOptionPane.ERROR_MESSAGE);
         }

         if ( alreadyCheckedIn_ > 0) {
            String nObs = "One object has";
            String cls = "It will be ignored.";
            if ( alreadyCheckedIn_ > 1) {
               nObs = "" + alreadyCheckedIn_ + " objects have";
               cls = "They will be ignored.";
            }
            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
               new Object[] {nObs + " already been checked in.",
                             cls, " ",
                             "An Observation Block can only be checked in once."},
               "Error", JOptionPane.ERROR_MESSAGE);

         }

         if ( ioErrors_ > 0) {
            String nObs = "One object has";
            String cls = "It will be ignored.";
            if ( ioErrors_ > 1) {
               nObs = "" + ioErrors_ + " objects have";
               cls = "They will be ignored.";
            }
            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
               new Object[] {nObs + " inaccessible instrument files.",
                             cls,
                             " ",
                             "An object can only be checked in once ",
                             "its instrument files have been checked."},
               "Error", JOptionPane.ERROR_MESSAGE);
         }

         if ( invalidState_ > 0) {
            String nObs = "One Observation Block has";
            String cls = "It will be ignored.";
            if ( invalidState_ > 1) {
               nObs = "" + invalidState_ + " Observation Blocks have";
               cls = "They will be ignored.";
            }
            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
               new Object[] {nObs + " are not partially defined.",
                             cls, " ",
                             "An Observation Block can only be checked in if.",
                             "it is in the 'Partially Defined' state."},
               "Error", JOptionPane.ERROR_MESSAGE);
         }

         if ( verificationErrors_ > 0) {
            String nErrs = "There is one verification error";
            if ( verificationErrors_ > 1) {
               nErrs = "There are " + verificationErrors_ + " verification errors";
            }
            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
               new Object[] {nErrs,
                          "All errors must be corrected before external verification or checking-in.", " ",
                          "Use 'Verify' for more information."},
               "Error", JOptionPane.ERROR_MESSAGE);
         }
      }

      /**
       * Totals every counter, so one object with a missing and an out-of-date file adds 2.
       */
      public int getErrorCount() {
         return  verificationErrors_ + alreadyCheckedIn_ + invalidState_ + instrFilesOutOfDate_ +
                 instrFilesMissing_ + objIoErrors_ + ioErrors_;

      }

   }
   /**
   * An incremental action that verifies every template in a business object 
   * or executes the check-in.
   */
   public static class IncrementalCheckIn implements IncrementalAction {
      /**
       * The shared Persistence instance performs both server verification and check-in for every
       * step.
       */
      private Persistence objMgr = Persistence.getInstance();
      private FolderGridView fView_;
      private CalibrationBlock[] bos_;

      protected StringBuffer msgLog_ = null;
      protected StringBuffer passedMsg_ = null;
      protected StringBuffer reportHeader_ = null;
      /**
       * Static, so a single log window serves all runs; it is created on first use in
       * showFinalMessage and cleared before each display.
       */
      protected static TextDisplayWidget reportLog_ = null;
      protected boolean performEvmsOnly_ = true;
      protected int numErrs_ = 0;
      /**
       * Counts objects whose server verification returned without an exception; only verify mode
       * adds to it.
       */
      protected int numGood_ = 0;
      private ObjectIOException lastObjIOException_ = null;


      public IncrementalCheckIn( CalibrationBlock[] bos, FolderGridView fView,
                                 boolean performEvmsOnly) {
         bos_ = bos;
         fView_ = fView;
         performEvmsOnly_ = performEvmsOnly;
      }

      /**
         Returns the number of steps remaining from the given element
         of the internal representation to the end of the internal
         representation.    Arguments;
         <dl >
            <dt> index <dd> The index
         </dl>
         @return      The number of steps remaining
      */
      public int getNumStepsRemaining( int index) {
         // Counts from bos_ rather than the selection, so objects the Checker left null are not
         // counted as steps.
         return ObjUtils.howManyNotNull( bos_, index);
      }

      /**
         Performs any action that needs to be done at the start of the sequence of steps.
      */
      public void startOfAction() {
         // The buffers are created only here, so startOfAction must run before performStep or
         // endOfAction append to them or read them.
         msgLog_ = new StringBuffer();
         passedMsg_ = new StringBuffer();
         numErrs_ = 0;
      }

      /**
         Performs any action that needs to be done at the end of the sequence of steps.
      */
      public void endOfAction() {
         // Any error leads to the log prompt, in either mode; the passed-list dialog appears only
         // in verify mode with at least one success, so an error-free check-in ends without a
         // message.
         if ( numErrs_ > 0 ) {
            showFinalMessage();
         } else if ( performEvmsOnly_ && numGood_ > 0) {
            JOptionPane.showMessageDialog(fView_.getTopLevelAncestor(), new Object[]{
               "Verification Passed for the following OB(s): ",
                passedMsg_.toString()
               }, "External Verification", JOptionPane.INFORMATION_MESSAGE);
         }
      }

      /**
       * Run template Verification on the CalibrationBlock, or
       * check it in on the server.
       *
       * @param step      The index of the object to be verified.
       **/
      public void performStep( int step) {

         // Null slots are objects the Checker rejected; they are skipped.
         if ( bos_[ step] != null) {

            try {
               if (performEvmsOnly_) {
                  stdlog_.debug( "Check EVMs on appserver." );
                  // If verifyObject throws, the catch below runs instead, so numGood_ and the
                  // passed name are recorded only for objects that verified.
                  objMgr.verifyObject( bos_[ step]);
                  numGood_ ++;
                  passedMsg_.append( ( "\n     " + bos_[ step].getName() ));

               } else {
                  stdlog_.debug( "Check-in action");
                  objMgr.checkIn( bos_[ step]);

               }
            } catch (ObjectIOException objio) {
               // A failure is recorded and later steps still run; each message is appended
               // directly after the previous one.
               numErrs_ ++;
               lastObjIOException_ = objio;
               msgLog_.append( lastObjIOException_.getMessage());
            }

         }
      }

      /**
       * Asks whether to open the log; on yes, fills the reused window with a header stamped with
       * the current UT time, the collected error messages and, if any passed, the passed names,
       * then shows it at 700 by 300.
       */
      protected void showFinalMessage() {
         int answer = JOptionPane.showConfirmDialog( fView_.getTopLevelAncestor(),
            new Object[] {"" + numErrs_ + " error(s) were detected during verification,",
               "objects that fail verification cannot be checked-in,",
               "\nWould you like to view the verification log?"},
            "Verification errors", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE );
         // Any answer other than yes, closing the dialog included, skips the log window.
         if ( answer == JOptionPane.YES_OPTION ) {
            if ( reportLog_ == null)
               reportLog_ = new TextDisplayWidget( "Verification Message Log");
            reportLog_.clearTextArea();
            reportHeader_ = new StringBuffer();
            reportHeader_.append( "VERIFICATION MESSAGE LOG " + TextUtils.currentISODateTime() +
               "(UT)\n");
            reportHeader_.append( "==================================================\n");
            reportLog_.setTextArea( reportHeader_.toString());
            reportLog_.setTextArea( msgLog_.toString());
            if ( numGood_ > 0) {
               reportLog_.setTextArea( "\n............................................");
               reportLog_.setTextArea(
               "\nVerification passed for the following OB(s):");
               reportLog_.setTextArea( passedMsg_.toString());
            }
            reportLog_.setSize( new Dimension( 700,300));
            reportLog_.setVisible( true);
         }
      }


   }

}
