/*
 * Answers NextObsBlocks by running OBChecker on the Swing event thread and remembering the block
 * and clone it picked. The block is returned in OBD format. setBusObjStatusFromEventType later
 * applies a status derived from an event type to both objects and queues them.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

public class ScriptCmds implements ScriptCmdListener {
    private static Category stdlog_ = Category.getInstance(ScriptCmds.class.getName());

    /**
     * These are dereferenced without a null check in setBusObjStatusFromEventType, so that method
     * relies on an earlier successful NextObsBlocks.
     */
    private CalibrationBlock cb_;
    private CalibrationBlock cbClone_;

    public void setBusObjStatusFromEventType(String evType) {
      ObjectManager objManager = ObjectManager.getObjectManager();
      String status = CalibrationBlock.convertBobEventToStatus(evType); 

      cb_.setStatus(status);
      cbClone_.setStatus(status);

      objManager.queueObject(cb_);
      objManager.queueObject(cbClone_);
    }

    public String NextObsBlocks(int nObsBlocks, Boolean rewind) { 
	stdlog_.debug(">>> Cmds.NextObsBlocks(" + nObsBlocks + ", " + rewind + ")");
	// A true rewind returns an empty reply at once, while null or false go on to the check.
	if (Boolean.TRUE.equals(rewind)) 
	    return "";
	else {
	    try {
		OBChecker checkWorker = new OBChecker(Media.LOCAL);

		// This blocks until the checker, with its dialogs, has finished on the event thread, so
		// its results can be read right afterwards.
		SwingUtilities.invokeAndWait(checkWorker);

		cb_ = checkWorker.getOB();
		cbClone_ = checkWorker.getOBClone();

		if (cb_ != null) {
		    // The template, not the clone, is formatted.
		    return cb_.toOBDFormat(true);
		}
	    } catch (InterruptedException ie) {
		ie.printStackTrace();
	    } catch (InvocationTargetException ite) {
		ite.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    } catch (OutOfMemoryError oome) {
		oome.printStackTrace();

		OutOfMemoryReport.showMessage();
		throw oome;
	    }

	    // An empty reply means no block was picked or an exception occurred.
	    return "";
	}
    }
}
