/*
 * Fetches the catalogue selection, lets the user refuse blocks that fail verification, then marks
 * the chosen block with status "I" and queues it through the object manager. In visitor mode, or
 * in engineering mode with clone mode on, it first deep-copies the block into the database and
 * queues the copy instead. run is a Runnable hook that ScriptCmds drives through
 * SwingUtilities.invokeAndWait. Callers read the outcome afterwards through getOB and getOBClone,
 * which stay null when nothing got through.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 *  "run" method interrogates a CatalogueBrowser object and returns the selected Calibration
 *  Block object
 *
 */
public  class OBChecker implements Runnable {

    /** Standard logging */
    protected static Logger stdlog_ = Logger.getLogger(OBChecker.class);

    /**
     * Selected block after run; null when nothing was selected, the lookup failed, the user
     * rejected it or the copy failed. The field on the next line holds either the database copy or
     * this same object.
     */
    private CalibrationBlock approvedBO_ = null;
    private CalibrationBlock approvedBOClone_ = null;
    private ObjectManager objMgr = ObjectManager.getObjectManager();
    private IcdVcsCfg cfg = IcdVcsCfg.getCfg();
    /**
     * Parent for every dialog shown here; null until run sets it from the config.
     */
    private Component comp;
    /**
     * Medium that grabCBs loads the selected ids from.
     */
    private Media device_;

    /** constructor */
    public OBChecker(Media device) {
      device_ = device;
    }


      public CalibrationBlock getOB() {
           return approvedBO_;
      }

      /**
      * Return the clone of the CB is one is created: cloning is done in visitor mode,
      * or when using cockpit in "Product Engineering" mode and "Clone CB on Send" is true.
      * @return Calibration Block
      */
      public CalibrationBlock getOBClone() {
         return approvedBOClone_;
     }

     /**
      * Hook needed by SwingUtilites.invokeAndWait (in ScriptCmds) to synchronously
      * get the OB from the Catalogue via the dialog, making sure no modifications
      * of the CatalogueBrowser persistent data are made whilst the objects are selected and
      * processed.
      */
      public void run() {
           try {
                ObjectManager.getObjectManager();

                comp = cfg.getContainer();

                // Reset first so an early return cannot hand back a previous run's block.
                approvedBO_ = null;
                approvedBOClone_ = null;

                // Asks for at most one block. null means a lookup error was already announced. An
                // empty array (nothing selected) still passes through check and ends with no
                // block.
                CalibrationBlock[] cbs = grabCBs(1);
                if (cbs == null)
                    return;

                CalibrationBlock[] checkedCBs = check(cbs);

                // Only the first block is handled; it is null when it failed verification and the
                // user answered No.
                if (checkedCBs.length > 0 && checkedCBs[0] != null)
                    cloneCB (checkedCBs[0]);
            } catch (OutOfMemoryError e) {
                stdlog_.error(e);
                OutOfMemoryReport.showMessage();
                // Rethrown after the report so the error still reaches the invokeAndWait caller.
                throw e;
            } catch (IOException e) {
                stdlog_.error(e);
                // The block was not queued, so no block is handed back.
                approvedBO_ = null;
                approvedBOClone_ = null;
            }
  }


   private void cloneCB(CalibrationBlock cb) throws IOException {
        // Just return the CB if not in "clone on send" mode.
        DirectoryNode node = null;
        // No copy is made unless in visitor mode or in engineering mode with clone mode on;
        // otherwise both fields point at the same object.
        if (!IcdVcsCfg.getCfg().isInVisitorMode()
                && (!IcdVcsCfg.getCfg().isInEngineeringMode() || !IcdVcsCfg.getCfg().isInCloneMode())) {
             approvedBO_ = cb;
             approvedBOClone_ = cb;
           } else {
              try {
                  node = objMgr.getRoot(Media.DBASE);
                  // Copies the block under the database root; a null copy falls back to using the
                  // original.
                  CalibrationBlock ic = (CalibrationBlock) objMgr.deepCopy(Media.DBASE, node, cb);
                  if (ic != null) {
                      approvedBO_ = cb;
                      approvedBOClone_ = ic;
                      // Records on the original the id of its database copy.
                      approvedBO_.setDbaseId(approvedBOClone_.getId());
                      ic.setStatus("I");
                      // Blocks of type "O" are treated as ObservationBlocks, and the copy is
                      // stored without finding charts.
                      if (ic.getType().equals("O")) ((ObservationBlock) ic).setFindingCharts(null);
                      objMgr.putObHierarchy(ic);
                  } else {
                    approvedBO_ = cb;
                    approvedBOClone_ = cb;
                }
              } catch (ObjectIOException e) { // No clone saved in data base
                  stdlog_.error(e);
                  ErrorMessages.announceIOError(comp,e);
                  // Cleared so callers see no block; the return also skips the status change and
                  // queueing below.
                  approvedBO_ = null;
                  approvedBOClone_ = null;
                  return;
              }
           }
        approvedBO_.setStatus("I");
        approvedBOClone_.setStatus("I");
        // Only the copy is queued; without copying it is the original block itself.
        objMgr.queueObject(approvedBOClone_);
    }


    /**
     *  retrieve the selected BussinessObjects from the CatalogueBrowser.
     */
    private CalibrationBlock[] grabCBs(int maxNumOBs) {
          // Selections are read before validity is tested.
          long[] ids = cfg.getSelections(maxNumOBs);
          final Vector busObjs = new Vector();

          if (!cfg.hasValidSelection()) {
             javax.swing.JOptionPane.showMessageDialog(
                  comp, new Object[] {
                          "There is no selected business object",
                          "You must first select the observation block to execute."}, "Nothing selected",
                          javax.swing.JOptionPane.ERROR_MESSAGE);
              // An empty array, unlike null, means nothing was selected rather than a failed
              // lookup.
              return new CalibrationBlock[0];
          }

          for (int j = 0; j < ids.length; j++) {
              try {
                  // Each id is loaded as the type the config reports for it. The first failure
                  // abandons the whole selection.
                  busObjs.addElement(objMgr.getBusObj(device_, ids[j], cfg.getObjType(ids[j])));
              } catch (ObjectNotFoundException e) {
                  stdlog_.error(e);
                  ErrorMessages.announceNoObject(comp,e);
                  return null;
              } catch (ObjectIOException e) {
                  ErrorMessages.announceIOError(comp,e);
                  return null;
              }
          }


          CalibrationBlock[] cbs = new CalibrationBlock[busObjs.size()];
          busObjs.copyInto(cbs);

          return cbs;
   }

  private CalibrationBlock[] check(CalibrationBlock[] cbs) {
        // Same length and order as the input, with each block whose verify text is non-empty
        // replaced by null.
        CalibrationBlock[] goodCBs = new CalibrationBlock[cbs.length];
        int errcount = 0;

        System.arraycopy(cbs, 0, goodCBs, 0, cbs.length);
        for (int j = 0; j < cbs.length; j++) {
            if (!cbs[j].verify().equals("")) {
                goodCBs[j] = null;
                errcount++;
            }
        }

        if (errcount > 0) {
            // The default is "No", and any answer other than YES, closing the dialog included,
            // returns the filtered array. Example: one failing block gives "One error was found:",
            // and No yields [null].
            int result = javax.swing.JOptionPane.showOptionDialog
                     (comp,
                      new Object[] {((errcount == 1) ? "One error was found:" : errcount +
                             " errors were found:"), " ",
                             "Should the observation request(s) with errors", "also be sent to the telescope software," ,
                             "despite any errors?"}, "Error",
                             javax.swing.JOptionPane.YES_NO_OPTION,
                             javax.swing.JOptionPane.ERROR_MESSAGE,null, null, "No");

            if (result == javax.swing.JOptionPane.YES_OPTION)
                return cbs;
            else
               return goodCBs;
          }
         return cbs;
   }
}
