/*
 * Loads the selected calibration blocks, verifies them and lets the user decide whether blocks
 * with errors are kept. It then either uses the first block directly or deep-copies it into the
 * database. Both results get status "I", and the clone is queued for update. Callers read the
 * results through getOB and getOBClone after run has returned.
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

public class OBChecker implements Runnable {

    // a CatLog logger
    protected static Category stdlog_ = Category.getInstance
        (OBChecker.class.getName());

    /**
     * Left null when nothing was selected, loading failed, the first block was dropped after
     * verification, or copying raised an I/O error.
     */
    private CalibrationBlock approvedBO_ = null;

    /**
     * Either the same object as approvedBO_ or its database copy.
     */
    private CalibrationBlock approvedBOClone_ = null;

    private ObjectManager objMgr = ObjectManager.getObjectManager();

    private IcdVcsCfg cfg = IcdVcsCfg.getCfg();

    /**
     * Parent for all dialogs, fetched from the configuration at the start of each run.
     */
    private Component comp;

    private Media device_;

    public OBChecker(Media device) {
	device_ = device;
    }

    public CalibrationBlock getOB() {
	return approvedBO_;
    }

    public CalibrationBlock getOBClone() {
	return approvedBOClone_;
    }

    public void run() {
	try {
	    ObjectManager.getObjectManager();
	    comp = cfg.getContainer();
	    // Cleared first, so that a failed rerun leaves no stale result.
	    approvedBO_ = null;
	    approvedBOClone_ = null;

	    // Only the first element of the checked array is used, and it may be null if its
	    // verification failed.
	    CalibrationBlock[] boArray = check(grabCBs(1));

	    // approvedBO will be set as well as approvedBOClone
	    if (boArray.length > 0 && boArray[0]!=null) {
		cloneCB(boArray[0]);
	    }
	} catch (OutOfMemoryError oome) {
	    stdlog_.error(oome);
	    OutOfMemoryReport.showMessage();
	    // The error is rethrown after it has been reported.
	    throw oome;
	}
    }

    private void cloneCB(CalibrationBlock boTemplate) {
	CalibrationBlock boClone = null;

	// A copy is made only in visitor mode, or when engineering and clone mode are both on.
	// Otherwise template and clone are the same object.
	if (!IcdVcsCfg.getCfg().isInVisitorMode() && 
	   (!IcdVcsCfg.getCfg().isInEngineeringMode() || 
	    !IcdVcsCfg.getCfg().isInCloneMode()))
	{
	  approvedBO_ = boTemplate;
	  approvedBOClone_ = boTemplate;
	}
	else
	{
	  try {
	    DirectoryNode root = objMgr.getRoot(Media.DBASE);

	    boClone = (CalibrationBlock)objMgr.deepCopy(Media.DBASE, 
		      root, boTemplate);

	    if (boClone != null)
	    {
	      approvedBO_ = boTemplate;
	      approvedBOClone_ = boClone;
	    
	      // The template keeps the id of its copy.
	      approvedBO_.setDbaseId(approvedBOClone_.getId());

	      objMgr.putObHierarchy(boClone);
	    }
	    else
	    {
	      approvedBO_ = boTemplate;
	      approvedBOClone_ = boTemplate;
	    }
	  } catch (ObjectIOException oioe) {
	    stdlog_.error(oioe);
	    ErrorMessages.announceIOError(comp, oioe);
	    // Both results are cleared, and the return skips setting the status and queueing.
	    approvedBO_ = null;
	    approvedBOClone_ = null;
	    return;
	  }
	}

	// In any case, set status to 'I'
	approvedBO_.setStatus("I");
	// When no copy was made, this sets the status on the same object a second time.
	approvedBOClone_.setStatus("I");

	// queue object for database update
	objMgr.queueObject(approvedBOClone_);
    }

    private CalibrationBlock[] grabCBs(int instruments) {
	long[] ids = cfg.getSelections(instruments);
	Vector obs = new Vector();
	// With no valid selection, an empty array is returned, and run then does nothing further.
	if (!cfg.hasValidSelection()) {
	    JOptionPane.showMessageDialog(comp,
		new Object[] {
				  "There is no selected business object",
				  "You must first select the observation block " +
				  "to execute."},
			  "Nothing selected", JOptionPane.ERROR_MESSAGE);
	    return new CalibrationBlock[0];
	}
	for (int i=0; i<ids.length ; i++) {
	    try {
		obs.addElement(objMgr.getBusObj(device_, ids[i], cfg.getObjType(ids[i])));

	    } catch (ObjectNotFoundException onfe) {
		stdlog_.error(onfe);
		ErrorMessages.announceNoObject(comp, onfe);
		// A load failure returns null rather than an empty array, and check maps that to an empty
		// array.
		return null;
	    } catch (ObjectIOException oioe) {
		ErrorMessages.announceIOError(comp, oioe);
		return null;
	    }
	}
	CalibrationBlock[] bo = new CalibrationBlock[obs.size()];
	obs.copyInto(bo);
	return bo;
    }

    private CalibrationBlock[] check(CalibrationBlock[] ob) {
	if (ob == null) return new CalibrationBlock[0];
	CalibrationBlock[] freeOb = new CalibrationBlock[ob.length];
	int nError = 0;
	// The original array is kept intact so that it can be returned if the user chooses to send
	// blocks with errors.
	System.arraycopy(ob, 0, freeOb, 0, ob.length);
	for (int i=0; i<ob.length; i++) {
	    // A block counts as faulty when verify returns a non-empty string.
	    if (!ob[i].verify().equals("")) {
		freeOb[i] = null;
		++nError;
	    }
	}
	if (nError>0) {
	    int option = JOptionPane.showOptionDialog(comp, 
		new Object[] {nError==1 ? "One error was found:" : 
					  "" + nError + " errors were found:",
			  " ", "Should the observation request(s) with errors",
			  "also be sent to the telescope software," ,
			  "despite any errors?"
			      },
		"Error", JOptionPane.YES_NO_OPTION,
		JOptionPane.ERROR_MESSAGE, null, null, "No");
	    // OK_OPTION has the same value as YES_OPTION, so Yes returns every block. Any other
	    // answer, including closing the dialog, returns the copy with faulty slots set to null.
	    if (option==JOptionPane.OK_OPTION)
		return ob;
	    else
		return freeOb;
	}
	return ob;
    }

}
