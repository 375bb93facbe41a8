package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.p2pp.actions.P2PPIncrementalActionAutomaton;

/**
* Checks out the selected Observation Blocks from the server.
*/
public class CheckOutAction extends ActionSuperclass {

   /**
    * Must also be a JComponent for the constructor cast and a P2PPView for the casts in
    * actionPerformedImpl.
    */
   private ObjectContainer folderView_;


   public CheckOutAction( ObjectContainer folderView) {

      super( (JComponent)folderView, "Check-out");
      folderView_ = folderView;

   }


   /**
    * Implements the required dunctionality.
    */
   public void actionPerformedImpl( ActionEvent e) {

      Persistence objMgr = Persistence.getInstance();
      int errors = 0;
      int n;
      int answer;

      //  Get object IDs from the container
      Long objIds[] = folderView_.getAllSelected();

      //  Get (exists and is loaded) business objects
      CalibrationBlock[] bos = new CalibrationBlock[ objIds.length];


      // Check with user to continue or not
      answer = JOptionPane.showConfirmDialog( folderView_.getTopLevelAncestor(),
            new Object[] { "Are you sure you want to check-out the selected objects?"},
            "Continue with Check-Out?", JOptionPane.OK_CANCEL_OPTION );
      // Closing the dialog counts as cancel. Either one returns before the open views are hidden.
      switch ( answer) {
         case JOptionPane.CLOSED_OPTION:
         case JOptionPane.CANCEL_OPTION:
         return ;
      }


      // Hide the open views.
      //
      MainWindow.getView().hideViews();

      // Start validations
      Checker checker = new Checker( folderView_);
      Vector selectedObjIds = new Vector();
      boolean foundInList = false;

      // Drop duplicate ids, keeping the last occurrence
      for( n = 0; n < objIds.length; n++) {
        foundInList = false;
        for ( int q = n; q < objIds.length; q++) {
          if (objIds[q].equals(objIds[n])) {
            if (q>n) {
              foundInList = true;
            }
          }
        }
        if (!foundInList) {
          selectedObjIds.addElement(objIds[n]);
        }
      }

      //  Transfer selected Ids into a fixed Long array
      objIds = new Long[selectedObjIds.size()];
      selectedObjIds.copyInto(objIds);


      //  Get (exists and is loaded) business objects
      try {
        // Objects are read from the database. The class for each id comes from the table part of
        // the unique id, looked up through the P2PPView.
        for( n = 0; n < objIds.length; n++) {

          long objId = objIds[n].longValue();
          bos[ n] = (CalibrationBlock)
            objMgr.getBusObj( Media.DBASE, objId,
                              ((P2PPView)folderView_).getClassForId( Config.getCfg().uniqueToTableId( objId)));
        }
        // Errors
        checker.reportErrors();
        errors = checker.getErrorCount();

      } catch( ObjectNotFoundException se) {
        announceNoObject( se);
        return;
      } catch( ObjectIOException oe) {
        announceIOError( oe);
        return;
      }


      // Filter to store
      if ( bos.length <= errors) {
        // all selected objects have errors - nothing left to save.
        JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
        new Object[] {"There are no selected Observation Blocks",
                     "after invalid objects have been excluded.", " ",
                     "None of the Observation Blocks could be checked-out."},
        "Nothing selected", JOptionPane.ERROR_MESSAGE);

      } else {

        ((P2PPView)folderView_).getFolder();
        // Authentication is requested only after every object has loaded.
        if ( ! ensureAuthenticated()) {
           return ; // password missing
        }
        new P2PPIncrementalActionAutomaton( new IncrementalCheckOut( folderView_, bos),
                  (MenuGroups)(folderView_.getTopLevelAncestor()),
                  "Checking out...");
      }
   }

   /*
    * Helper class to run validations on the business objects that are
    * candidates to save.
    *
    */
   private static class Checker {
     private ObjectContainer folderView_;

     private int notCheckOutStatus_ = 0;

     /**
      * Constructor.
      */
     public Checker( ObjectContainer folderView)  {
           folderView_ = folderView;
     }

     public void reportErrors() {
        if ( notCheckOutStatus_ > 0) {
          String nObs = "One Observation Block has";
          String cls = "It will be ignored.";
          if ( notCheckOutStatus_ > 1) {
             nObs = "" + notCheckOutStatus_ + " Observation Blocks have";
             cls = "They will be ignored.";
          }
          JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
             new Object[] { nObs + " can no longer be checked out ",
                            cls, " ",
                            "An Observation Block can only be checked out",
                            "if its status is Defined (D) or Rejected (-)"},
             "Error", JOptionPane.ERROR_MESSAGE);
        }
     }

     public int getErrorCount() {
       return notCheckOutStatus_;

     }

   }
    /**
    * An incremental Action which checks-out every Observation Block in this
    * collection. Errors are reported and do not stop the remaining steps.
    */
   public static class IncrementalCheckOut implements IncrementalAction {

      private ObjectContainer folderView_;
      private Persistence objMgr = Persistence.getInstance();
      private CalibrationBlock[] cbs_;
      private Class objType_;


      public IncrementalCheckOut( ObjectContainer folderView,
                                  CalibrationBlock[] cbs) {

         folderView_ = folderView;
         cbs_ = cbs;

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
         return ObjUtils.howManyNotNull( cbs_, index);
      }

      /**
         Performs any action that needs to be done at the start of the sequence of steps.
      */
      public void startOfAction() {
      }

      /**
         Performs any action that needs to be done at the end of the sequence of steps.
      */
      public void endOfAction() {

         // The view is refreshed only when it is a P2PPView.
         if ( folderView_ instanceof P2PPView) {
            ((P2PPView)folderView_).fireDbbQueryStartedAction();
         }

      }

      /**
         Performs the given step , or whatever piece of work is represented by the given
         element of the internal reperesentation.
         @param step  The index of the step to be performed
      */
      public void performStep( int step) {

         if ( cbs_[ step] != null ) {
            Persistence.getInstance();
            doCheckOut( cbs_[ step]);
         }

      }

      /**
       * Reports errors instead of throwing them.
       *
       * @param cb      the CalibrationBlock to Check-out.
       */
      public void doCheckOut( CalibrationBlock cb) {

         // Each failure is shown in its own dialog, with no parent component. The remaining steps
         // still run.
         try {
            objMgr.checkOut( cb);

         } catch (ObjectIOException objio) {
            ErrorMessages.announceIOError( null, objio);
         } catch ( ObjectNotFoundException one) {
            ErrorMessages.announceNoObject( null, one);
         }

      }
   }

}
