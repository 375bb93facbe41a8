/*
 * Loads the user's current selection from the given media device, verifies it, and stages the
 * first block for execution. run calls grabCBs, then check, then cloneCB in that order. Each stage
 * can end the run early: no selection, a load failure, or a rejected first block. The outcome is
 * left in two fields that getOB and getOBClone read. Both fields are null until a run completes,
 * and are cleared again at the start of each run. In visitor mode, or in engineering plus clone
 * mode, a deep copy stored in the database becomes the block that is queued.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

public class OBChecker implements Runnable  {

    //------------------------------------------------------------------
    //Instance Variables
    //------------------------------------------------------------------
    protected static Category stdlog_ = Category.getInstance( OBChecker.class );
    /**
     * Block chosen for execution, and the block actually queued. The second is either a database
     * deep copy of the first or the same instance. Both are null whenever run ended without
     * staging anything.
     */
    private CalibrationBlock approvedBO_ = null;
    private CalibrationBlock approvedBOClone_ = null;

    private ObjectManager objMgr   = ObjectManager.getObjectManager();
    private IcdVcsCfg     cfg      = IcdVcsCfg.getCfg();
    /**
     * Parent for every dialog shown here. It is only assigned inside run, so the private helpers
     * must not be called before that.
     */
    private Component     comp;
    /**
     * Media that grabCBs loads the selected objects from.
     */
    private Media         device_;


    //------------------------------------------------------------------
    //Constructor
    //------------------------------------------------------------------
    public OBChecker(Media device) {
       device_ = device;
    }

    //------------------------------------------------------------------
    //Methods
    //------------------------------------------------------------------
    public CalibrationBlock getOB() { return approvedBO_; }
    public CalibrationBlock getOBClone() { return approvedBOClone_; }


    public void run() {

       try {

           ObjectManager.getObjectManager();

           comp = cfg.getContainer();

           // Cleared first so that an early return leaves the getters reporting nothing, rather
           // than the result of a previous run.
           approvedBO_ = null;
           approvedBOClone_ = null;

           // grabCBs returns an empty array when nothing is selected and null when loading failed;
           // both end the run here.
           CalibrationBlock[] calBlock = grabCBs(1);
           // Nothing selected or the selection could not be loaded
           if (calBlock == null || calBlock.length == 0)
               return;
           // Only index 0 is staged. It becomes null if that block failed verification and the
           // user declined to send it anyway.
           calBlock = check( calBlock );

           if (calBlock[0] != null)
               cloneCB(calBlock[0]);

       }
       catch (OutOfMemoryError e) {
           stdlog_.error(e);
           OutOfMemoryReport.showMessage();
           // Rethrown after logging and the report, so the thread running this still terminates
           // with the error.
           throw e;
       }
   }

   private void cloneCB(CalibrationBlock block) {

       CalibrationBlock cbClone = null;

       // Only these mode combinations make a database copy; every other case queues the loaded
       // block itself.
       if (IcdVcsCfg.getCfg().isInVisitorMode() ||
           (IcdVcsCfg.getCfg().isInEngineeringMode() &&
            IcdVcsCfg.getCfg().isInCloneMode())) {

           try {
               DirectoryNode root = objMgr.getRoot(Media.DBASE);
               // Copies the block into the database media under its root directory; the returned
               // object is the new copy.
               cbClone   = (CalibrationBlock)
                              objMgr.deepCopy(Media.DBASE, root, block);

               if (cbClone != null) {

                  // The original keeps a reference to its copy through setDbaseId, and the whole
                  // copied hierarchy is saved by putObHierarchy.
                  approvedBO_ = block;
                  approvedBOClone_ = cbClone;

                  // Change the status of all items in the new
                  // observation hierarchy to Idling
                  approvedBO_.setDbaseId( approvedBOClone_.getId() );
                  cbClone.setStatus( "I" );
                  objMgr.putObHierarchy(cbClone);
               }
               else {
                   // A null copy is not an error: staging falls back to the original block, as in
                   // the non-clone modes.
                   approvedBO_ = block;
                   approvedBOClone_ = block;
               }
            }
            catch (ObjectIOException e) {
                stdlog_.error(e);
                ErrorMessages.announceIOError(comp, e);
                // On an I/O failure nothing is staged or queued, and both getters return null.
                approvedBO_ = null;
                approvedBOClone_ = null;
                return;
            }
        }
        else {
            approvedBO_ = block;
            approvedBOClone_ = block;
        }

        // Set execution status
        approvedBO_.setStatus("I");
        approvedBOClone_.setStatus("I");

        // Only the clone is queued. When no copy was made, this is the same object as approvedBO_.
        objMgr.queueObject( approvedBOClone_ );
   }


   private CalibrationBlock[] grabCBs(int type) {
       long[]                   idList  = cfg.getSelections(type);
       CalibrationBlock[]       objects = null;
       Vector                   valid   = new Vector();

       // Checked before the ids are loaded, so an invalid selection produces only this dialog.
       if ( !cfg.hasValidSelection() ) {

           JOptionPane.showMessageDialog(comp,
                               new Object[] {
                               "There is no selected business object",
                               "You must first select the observation block to execute." } ,
                               "Nothing selected",
                               JOptionPane.ERROR_MESSAGE);

           // Empty rather than null, so the caller can tell "nothing selected" apart from a load
           // error; run treats both as a stop.
           return new CalibrationBlock[0];

       }

       for (int i = 0; i < idList.length; i++) {

          // Each id is looked up with its own object type, so a mixed selection is loaded id by
          // id.
          int objType = cfg.getObjType(idList[i]);

          try {
              valid.addElement( objMgr.getBusObj(device_, idList[i], objType) );

          }
          catch (ObjectNotFoundException e) {
              stdlog_.error(e);
              ErrorMessages.announceNoObject(comp, e);
              // The first id that fails to load abandons the whole selection; no partial result is
              // returned.
              return null;
          }
          catch (ObjectIOException e) {
              ErrorMessages.announceIOError(comp, e);
              return null;
          }
       }

       objects = new CalibrationBlock[valid.size()];
       valid.copyInto(objects);
       return objects;
   }

   private CalibrationBlock[] check(CalibrationBlock[] obs) {

        // Starts as a copy of obs, and failing entries are then set to null in place. This keeps
        // indexes aligned with the input.
        CalibrationBlock[] verifiedBlocks = new CalibrationBlock[obs.length];
        int errorCount = 0;

        System.arraycopy(obs, 0, verifiedBlocks, 0, obs.length);

        for (int i = 0; i < obs.length; i++) {
            // A non-empty string from verify means the block failed. For example, if only the
            // second of three blocks fails, errorCount becomes 1 and the dialog reads "One error
            // was found:".
            if ( !obs[i].verify().equals("") ) {
                verifiedBlocks[i] = null;
                errorCount++;
            }
        }

         //See if there were any verification errors.
        if (errorCount > 0) {

            String fmt;

            if (errorCount == 1) {
                fmt = "One error was";
            } else
                fmt = errorCount + " errors were";

            fmt = fmt + " found:";

            Object[] message = new Object[] {
                fmt, " ",
                "Should the observation request(s) with errors" ,
                "also be sent to the telescope software,",
                "despite any errors?" };

            String option = "No";

            // "No" is the preselected answer. Closing the dialog returns a value other than
            // YES_OPTION, so it is treated as No.
            int result = JOptionPane.showOptionDialog(
                              comp,
                              message,              //message
                              "Error",              //title
                              JOptionPane.YES_NO_OPTION,
                              JOptionPane.ERROR_MESSAGE,
                              null,                 //icon
                              null,                 //options
                              option);              //initValue

            // Yes keeps every block, including failing ones. Anything else returns the copy with
            // failing entries nulled, e.g. [b0, null, b2].
            if (result == JOptionPane.YES_OPTION)
                return obs;
            else
                return verifiedBlocks;
       }

        return obs;
   }

   /**
    * Resolves a class by name and turns a ClassNotFoundException into a NoClassDefFoundError.
    */
   static Class class$( String className ) {
       try {
           return Class.forName( className );
       }
       catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError( e.getMessage() );
       }
   }
}
