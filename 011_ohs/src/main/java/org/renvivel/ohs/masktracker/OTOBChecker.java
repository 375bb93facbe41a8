package org.renvivel.ohs.masktracker;

import java.awt.Component;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.ot.util.DBUtil;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Class which carries out verification of a calibration block prior to sending
 * the CBs to the telescope.
 * 
 */
public class OTOBChecker implements Runnable {

	/*--------------------------------------------------------------------------
	 * Private member attributes:
	 *------------------------------------------------------------------------*/

	/**
	 * Execution sequence.
	 */
	private Queue queue;

	/**
	 * Calibration block which passed the verification.
	 * 
	 */
	private CalibrationBlock approvedBO;

	/**
	 * Calibration blocks which passed the verification.
	 * 
	 */
	private Vector approvedBOs;

	/**
	 * Number of the execution sequence to check.
	 * 
	 */
	private int num;
	
	/**
	 * Only read by run(); when true, each calibration block is also checked against its mask
	 * status before being queued.
	 */
	private boolean offline = false;
	
	private String status;

	/**
	 * failed OBIDs
	 */
	private Vector obIdErrorList = new Vector();

	/*--------------------------------------------------------------------------
	 * Constructors:
	 *------------------------------------------------------------------------*/

	public OTOBChecker(int num) {
		this.num = num;
	}
	
	/**
	 * The status is compared with equals() in offline mode, so it must not be null when offline is
	 * true.
	 */
	public OTOBChecker(int num, boolean offline, String status) {
		this.offline  = offline;
		this.num = num;
		this.status = status;
	}
	
	/*--------------------------------------------------------------------------
	 * Public methods:
	 *------------------------------------------------------------------------*/

	public long[] getOBIDErrorList() {
		// The list holds Long objects; every entry added by run() is boxed with new Long, so the
		// cast cannot fail for those entries.
		long[] list = new long[obIdErrorList.size()];
		for (int i = 0; i < obIdErrorList.size(); i++) {
			list[i] = ((Long)obIdErrorList.elementAt(i)).longValue();
		}		
		return list;
	}
	
	public CalibrationBlock getOB() {
		return approvedBO;
	}
	
	

	/**
	 * Only valid after run() has started: approvedBOs is created in run(), so calling this earlier
	 * throws a NullPointerException.
	 */
	public CalibrationBlock[] getOBs() {
		CalibrationBlock[] OBs = new CalibrationBlock[approvedBOs.size()];
		for (int i = 0; i < approvedBOs.size(); i++) {
			OBs[i] = (CalibrationBlock) approvedBOs.elementAt(i);
		}		
		return OBs;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller are seen by
	 * getOBIDErrorList().
	 */
	public Vector getErrorList() {
		return obIdErrorList;
	}
	
	/**
	 * Verifies the selected calibration blocks and queues the approved ones.
	 */
	public void run() {

		try {
			/* 
             * Get a reference to the main 'powerfull' object: the DFS object 
             * manager.
			 */
			ObjectManager objectManager = ObjectManager.getObjectManager();

			/* 
             * Get a reference to the static OT environment config. object: 
             * IcdVcsCfg (which is a singleton).
			 */
			IcdVcsCfg cfg = IcdVcsCfg.getCfg();

			/* 
             * Get a reference to the main GUI container, which is used to be
			 * used as the parent for later popup error/info messages.
			 */
			Component container = cfg.getContainer();
			
			// Created here rather than in a constructor, so each run starts with an empty approved
			// list.
			approvedBOs = new Vector();
			
			try {
				long[] ids = cfg.getSelections(num);
				// An empty array is not treated as empty here; the loop simply runs zero times and
				// nothing is queued.
				if (ids == null) {
					this.showWarningMsg1("The Execution Sequence is empty");
					return;
				}
				for (int i=0; i < ids.length; i++) {
					long id = ids[i];
					Class clazz = Config.getCfg().getClassFromId(id);
					CalibrationBlock cob =
						(CalibrationBlock) 
							objectManager.getBusObj(Media.DBASE, id, clazz);
               
					// An empty string means the block passed; any other text is shown to the user,
					// who decides whether to send the block.
					String errMsg = cob.verify();
					if (errMsg.length() != 0) {
						int answer = showErrorMsg2(errMsg);
						// YES falls through to the queueing below; NO, or closing the dialog,
						// skips only this block.
						if (answer == JOptionPane.YES_OPTION) {
							/* 
                             * Send that CB anyway.
                             * 
							 */
						}
						else if (
							answer == JOptionPane.NO_OPTION || 
							answer == JOptionPane.CLOSED_OPTION) {
							/* 
                             * Skip that CB.
                             * 
							 */
							continue;
						}
					}
					
					if (offline) {
						// if offline the mask status has to be checked
						String maskName = null;
						try {
							// If the query throws, maskName stays null and the block is treated
							// as not matching the expected mask status.
							maskName = DBUtil.getMaskStatus(Config.getCfg().uniqueToTableId(id));
						} catch (SQLException ex) {
							ex.printStackTrace();
						}
						// Set to true when the block's mask status does not match, so the block
						// is recorded in obIdErrorList and is not queued.
						boolean continueLoop = false;
						// Expected mask state per order: a pending manufacture needs NO_MASK,
						// while a pending insertion or discard needs MASK_MANUFACTURED.
						if (status.equals(Mask.PENDING_MANUFACTURED)) {
							
			            	if (!Mask.NO_MASK.equals(maskName)) {
			            		obIdErrorList.addElement(new Long(ids[i]));
			            		continueLoop = true;
			            	}
			            }
			            if (status.equals(Mask.PENDING_INSERTION)) {
			            	if (!Mask.MASK_MANUFACTURED.equals(maskName)) {
								obIdErrorList.addElement(new Long(ids[i]));
								continueLoop = true;
							}
							
						}
			            if (status.equals(Mask.PENDING_DISCARDED)) {
			            	if (!Mask.MASK_MANUFACTURED.equals(maskName)) {
			            		obIdErrorList.addElement(new Long(ids[i]));
			            		continueLoop = true;
							}
							
						}
						if (continueLoop) {
            				continue;
            			}
					}
					
					// The status is set before queueObject so the queued copy carries "I".
					cob.setStatus("I");
					objectManager.queueObject(cob);
					approvedBOs.addElement(cob);
				} //end of for loop
			} 
			catch (ObjectNotFoundException ex) {
				ex.printStackTrace();
				ErrorMessages.announceNoObject(container, ex);
			} 
			catch (ObjectIOException ex2) {
				ex2.printStackTrace();
				ErrorMessages.announceIOError(container, ex2);
			}
		} catch (OutOfMemoryError e) {
			  e.printStackTrace();
			  OutOfMemoryReport.showMessage();
			  // Rethrown after the report so the error still ends the thread.
			  throw e;
		}
	}

	/**
	 * Error dialog box
	 */
	private void showErrorMsg1(String msg) {

		JOptionPane.showMessageDialog(
			null, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Warning dialog box
	 */
	private void showWarningMsg1(String msg) {

		JOptionPane.showMessageDialog(
			null, msg, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	private void showErrorMsg(String msg) {

		JOptionPane.showMessageDialog(
			IcdVcsCfg.getCfg().getContainer(),
			new Object[] {"There is not a selected Queue You must first select a Queue from the OT Main Panel"},
			"Nothing selected", 
			JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Error dialog to input from user.
	 */
	private int showErrorMsg2(String errMsg) {

		int answer =
			JOptionPane.showOptionDialog(
				IcdVcsCfg.getCfg().getContainer(),
				new Object[] {
					"One or more errors were found:",
					errMsg,
					" ", 
					"Should the object be sent to the telescope software",
					"despite the errors?"},
				"Error",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				new Object[] {"Yes", "No"},
				"No");
		return answer;
	}

	/**
	 * Status dialog which allows to input from user.
	 */
	private int showStatusMsg(String statusMsg) {

		int answer =
			JOptionPane.showOptionDialog(
				IcdVcsCfg.getCfg().getContainer(),
				new Object[] {statusMsg},
				"Error",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				null,
				"No");
		return answer;
	}
}
