package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
 *
 * This should be executed on the Swing Event Dispatch Thread.
 */

public class OTOBChecker implements Runnable {
    /**
	 * The queue that is being updated.
	 */
    private Queue queue;
	/**
	 * The approved OB if only a single one is read..
	 */
	private CalibrationBlock approvedBO_ = null;

    /**
     * Filled only by run(), and getOBs() reads it, so getOBs() should be called after run() has
     * finished.
     */
    private Vector approvedBOs = null;
	/**
	 * Number of OBs to send.
	 */
    private int num;
	/**
	 * Flag to indicate whether done offline.
	 */
	private boolean offline_ = false;

	/**
	 * Status of jobs to be selected (if offline).
	 */
	private String status_;

	/**
	 * List of OB ids that experienced an error.
	 */
	private Vector obIdErrorList_ = new Vector();

	/**
	 * Constructor.
	 * @param maxNumOBs Maximum number of OBs to process.
	 */
	public OTOBChecker(int maxNumOBs) {
		// With this constructor offline_ stays false, so OBs are not refreshed from the database
		// before verification.
		num = maxNumOBs;
	}
    /**
	 * Constructor.
	 * @param maxNumObs The maximum number of OBs to execute.
	 * @param offline Whether it is done offline.
	 * @param status The status of OBs to select if done offline.
	 */
	public OTOBChecker(int maxNumObs,boolean offline,String status) {
		offline_ = offline;
		num = maxNumObs;
		status_ = status;
	}

	/**
	 * Get the list of OB Id's as long that have
	 * experienced an an error.
	 */
	public long[] getOBIDErrorList() {

		// Each stored element must be a Long; an empty list gives an empty array.
		long [] obIdList = new long[obIdErrorList_.size()];

		for(int i = 0; i< obIdErrorList_.size(); i++) {
			obIdList[i] = ((Long)obIdErrorList_.elementAt(i)).longValue();
		}
		return obIdList;
	}


	/**
	 * Get the approved OB.
	 */
	public CalibrationBlock getOB() {
		return this.approvedBO_;
	}

	/**
	 * Get the list of OBs that were successfully sent.
	 */
	public CalibrationBlock [] getOBs() {
		CalibrationBlock [] returnList = new CalibrationBlock[approvedBOs.size()];

		for(int i=0; i<approvedBOs.size(); i++) {
			returnList[i] = (CalibrationBlock) approvedBOs.elementAt(i);
		}
		return returnList;
	}

	/**
	 * Get the list of OBs that failed to be sent.
	 */
	public Vector getErrorList() {
		return this.obIdErrorList_;
	}

	/**
	 * Verify the selected OBs and queue the approved ones.
	 */
    public void run() {
        // Shows modal dialogs, so it runs on the event thread. OBs are fetched, verified and
        // queued one at a time in selection order.
        try {
            ObjectManager objMgr = ObjectManager.getObjectManager();
            IcdVcsCfg cfg = IcdVcsCfg.getCfg();
            Component comp = cfg.getContainer(); // GUI obj.
            // Reset on every run, so getOBs() reflects only the latest run; an early return leaves
            // it empty.
            approvedBOs = new Vector();
			long [] obIdList = null;
			CalibrationBlock cb = null;

			DirectoryNode node = null;
			char [] maskStatuses = new char[0];

			try {
				try {
					// A NullPointerException from getSelections is taken to mean no queue is
					// selected. showErrorMsg shows its fixed text, not the exception message.
					obIdList = cfg.getSelections(num);
				}
				catch(NullPointerException e) {
					showErrorMsg(e.getMessage());
					return;
				}
				// A null or empty selection ends the run with a warning and queues nothing.
				if (obIdList==null || obIdList.length == 0) {
					String message = "The Execution Sequence is empty";
					showWarningMsg1(message);
					return;
				}

				// now go one by one through the OBs.
				for (int i=0; i<obIdList.length; i++) {

					long obId = obIdList[i];

					// Check object type.
					Class objType = 
						Config
							.getCfg()
								.getClassFromId(obId);

					// Refresh object from database if offline (to
					// overwrite any previous changes)
					if(offline_) {
						// The recursive refresh overwrites in-memory edits with the database copy
						// before the object is fetched.
						objMgr.refreshBusObjRecursive(Media.DBASE,obId,objType);
					}

					// fetch the object.
					cb =
					( CalibrationBlock )
						objMgr.getBusObj(Media.DBASE,obId,objType);

					// Check OB before sending to TS.
					// If verification succeeds, set status to 'I'=Idle (but not in database)
					String errs = cb.verify();
					// An empty string from verify() means no errors. Answering No, or closing the
					// dialog, skips this OB; Yes sends it despite the errors.
					if (errs.length() != 0) {
						int result = showErrorMsg2(errs);
						if (result == JOptionPane.NO_OPTION
								|| result == JOptionPane.CLOSED_OPTION)
							continue;
					}
					if (offline_) {
					}
					// Reached both by OBs that passed verification and by OBs the user accepted
					// despite errors.
					cb.setStatus("I");
					// now write the object in the queue
					objMgr.queueObject(cb);
					approvedBOs.addElement(cb);
				}
                return;
            }
			catch (ObjectNotFoundException e) {
				e.printStackTrace();
                ErrorMessages.announceNoObject(comp, e);
               	return;
			}
			catch (ObjectIOException e) {
				e.printStackTrace();
                ErrorMessages.announceIOError(comp, e);
                return;
			}
        }
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			OutOfMemoryReport.showMessage();
			throw e;
		}
	}
    private void showErrorMsg1(String message) {
		JOptionPane.showMessageDialog(null, message,
							  "Error", JOptionPane.ERROR_MESSAGE);
	}
	private void showWarningMsg1(String message) {
        JOptionPane.showMessageDialog(null, message,
                              "Warning", JOptionPane.WARNING_MESSAGE);
    }
	private void showErrorMsg(String message) {
        IcdVcsCfg cfg = IcdVcsCfg.getCfg();
        Component comp = cfg.getContainer();
        JOptionPane.showMessageDialog( comp,
            new Object[] { "There is no queue selected  You must first select a Queue from the Open Queues Tab Pane" },
            "Nothing selected",
            JOptionPane.ERROR_MESSAGE);
    }
    private int showErrorMsg2(String errs) {
        IcdVcsCfg cfg = IcdVcsCfg.getCfg();
        Component comp = cfg.getContainer();
        // "No" is the initial choice; the result is YES_OPTION, NO_OPTION or CLOSED_OPTION.
        return JOptionPane.showOptionDialog( comp,
            new Object[] { "One or more errors were found:", errs, " ",
                           "Should the object be sent to the telescope software",
                           "despite the errors?" },
            "Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
            null, new Object[] { "Yes", "No" }, "No");
    }
	private int showStatusMsg(String msg) {
        IcdVcsCfg cfg = IcdVcsCfg.getCfg();
        Component comp = cfg.getContainer();
        return JOptionPane.showOptionDialog( comp,
															new Object[] { msg },
															"Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
															null, null, "No");
    }
}
