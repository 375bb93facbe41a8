/*
 * Picks the selected calibration block, verifies it and prepares it for execution; getOB and
 * getOBClone expose the result after run finishes. run loads one selection with grabCBs, lets
 * check drop blocks that fail verification unless the user sends them anyway, and hands the first
 * remaining block to cloneCB. In visitor mode, or in engineering mode with clone mode on, cloneCB
 * deep-copies the block into the database and pairs the original with the copy; otherwise both
 * getters return the same object. Selection, lookup, verification and copy failures leave both
 * getters returning null.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class OBChecker implements Runnable {
	
    protected static Logger stdlog_ = Logger.getLogger(OBChecker.class);
    private CalibrationBlock approvedBO_ = null;
    private CalibrationBlock approvedBOClone_ = null;
    /**
     * The manager and configuration singletons are captured when the checker is built, not each
     * time run executes.
     */
    private ObjectManager objMgr = ObjectManager.getObjectManager();
    private IcdVcsCfg cfg = IcdVcsCfg.getCfg();
    private Component comp;
    /**
     * Storage medium that grabCBs loads the selected ids from.
     */
    private Media device_;

    public OBChecker(Media device) {
        device_ = device;
    }
    


    public CalibrationBlock getOB(){

    	return approvedBO_;

    }
    
  public CalibrationBlock getOBClone(){
    return approvedBOClone_;
  }

    public void run() {

    	try {
            ObjectManager.getObjectManager();
            // The dialog parent must be read before grabCBs and check, because both place their
            // message boxes on it.
            this.comp = cfg.getContainer();

            // Reset so that a rerun which fails early does not hand back the block from an earlier
            // run.
            approvedBO_ = null;
            approvedBOClone_ =null;

            CalibrationBlock[] cbs = grabCBs(1);
            // Nothing selected or the selection could not be loaded.
            if (cbs == null || cbs.length == 0) {
                return;
            }
            // --- Verify the CB(s).
            CalibrationBlock[] checkedCBs = check(cbs);
            // cbs is non-empty here and check returns an array of the same length, so index 0
            // exists. It is null when that block failed verification and the user answered No.
            // Only this first block is ever prepared.
            if(checkedCBs[0]!=null){
            	cloneCB(checkedCBs[0]);
            }            
        } catch (OutOfMemoryError e) {
            stdlog_.error(e);
            OutOfMemoryReport.showMessage();
            // Rethrown after reporting so that the error still ends the thread.
            throw e;
        }
        catch (IOException e) {
			stdlog_.error(e);
			// The block was not queued, so no block is handed back.
			approvedBO_ = null;
			approvedBOClone_ = null;
		}
    }

     /**
     * Clone a Calibration block for submission.
     */

    private void cloneCB(CalibrationBlock cb) throws IOException{

      DirectoryNode node = null;
      // When in visitor/clone mode, the obs block is cloned.
      if (IcdVcsCfg.getCfg().isInVisitorMode() ||
          (IcdVcsCfg.getCfg().isInEngineeringMode() &&
           IcdVcsCfg.getCfg().isInCloneMode())) {
        try {
          node = objMgr.getRoot(Media.DBASE);
          // The copy is placed under the database root; a null result makes the original serve as
          // both block and clone.
          CalibrationBlock newCB = (CalibrationBlock)objMgr.deepCopy(Media.DBASE, node, cb );
          if(newCB != null){
            approvedBO_ = cb;
            approvedBOClone_ = newCB;

            // The original keeps the id of its database clone
            approvedBO_.setDbaseId(approvedBOClone_.getId());

            newCB.setStatus("I");
            // Finding charts are cleared only on observation-type copies, before the hierarchy is
            // stored.
            if (newCB.getType().equals("O"))
              ((ObservationBlock)newCB).setFindingCharts(null);
            objMgr.putObHierarchy(newCB);
          } else {
            approvedBO_ = cb;
            approvedBOClone_ = cb;
          }
        }
        catch (ObjectIOException e) {
          stdlog_.error(e);
          ErrorMessages.announceIOError(comp, e);
          approvedBO_ = null;
          approvedBOClone_ = null;
          // Returning here skips the status update and queueing below, so nothing is submitted.
          return;
        }
      }
      else {
        approvedBO_ = cb;
        approvedBOClone_ = cb;
      }


      // Without cloning both fields hold the same object, so the status is set on one block and
      // that block is queued once.
      approvedBO_.setStatus("I");
      approvedBOClone_.setStatus("I");
      objMgr.queueObject(approvedBOClone_);
    }
	
   
    /**
     * Obtain the selected Calibration blocks.
     */
    private CalibrationBlock[] grabCBs(int maxNumOBs) {

        // --- Get the selected business object ( or Obs. block).
        long[] ids = cfg.getSelections(maxNumOBs);
        Vector<StorableObject> busObjs = new Vector<StorableObject>();

        // An invalid selection yields an empty array, whereas a failed load below yields null; run
        // treats both as nothing to do.
        if (!cfg.hasValidSelection()){
            JOptionPane.showMessageDialog(this.comp,
               new Object[] {"There is no selected business object", "You must first select the observation block to execute."},
                    "Nothing selected",
                    JOptionPane.ERROR_MESSAGE);
	    return new CalibrationBlock[0];
        }

        for(int j=0;j<ids.length;j++){
            try {
                // Each id is loaded with the object type the configuration records for it, and the
                // first failure aborts the whole batch.
                busObjs.addElement(objMgr.getBusObj(device_, ids[j], cfg.getObjType(ids[j])));
            }
            catch (ObjectNotFoundException e) {
                stdlog_.error(e);
                ErrorMessages.announceNoObject(comp, e);
                return null;
            }
            catch (ObjectIOException e) {
                ErrorMessages.announceIOError(comp, e);
                return null;
            }
        }

        CalibrationBlock[] cbs = new CalibrationBlock[busObjs.size()];
        // copyInto throws ArrayStoreException if any loaded object is not a CalibrationBlock.
        busObjs.copyInto(cbs);
        return cbs;
    }

    /**
     * On the CalibrationBlock passed in parameter, do a verify and returns the result.
     * It will pop up an alert if there is an error.
     */
    private CalibrationBlock[] check(CalibrationBlock[] cbs) {
    	
		// Verify the Calibration Blocks.
		int j;
		// goodCBs starts as a copy, and each block whose verify report is non-empty is replaced in
		// it by null.
		CalibrationBlock[] goodCBs = new CalibrationBlock[cbs.length];
		int errcount = 0;
		System.arraycopy(cbs, 0, goodCBs, 0, cbs.length);

		for (j = 0; j < cbs.length; j++) {
			if (!cbs[j].verify().equals("")) {
				goodCBs[j] = null;
				errcount++;
			}
		}
		// --- Pop up an alert

		if (errcount > 0) {
			// Example: with one failing block the dialog says "One error was found:". Yes returns
			// every block, failures included, while No or closing the dialog returns the array
			// with the failed entry null.
			int result = JOptionPane.showOptionDialog(this.comp,
					new Object[] { 
							(errcount == 1 )
									? "One error was found:"
									:errcount + " errors were found:",
							" ",
							"Should the observation request(s) with errors",
							"also be sent to the telescope software,",
							"despite any errors?" },
					"Error", JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null, null, "No");
			// Option:Yes
			if (result == JOptionPane.YES_OPTION) {
				return cbs;
			} else {
				// Option:No
				return goodCBs;
			}
		}

		return cbs;
    }
}
