/*
 * Applies status events relayed from the BOB and answers its requests for blocks, doing the
 * GUI-side work on the Swing event thread. Each status event becomes a runnable run with
 * invokeAndWait, so the caller blocks until it finishes. NextObsBlocks runs an OTOBChecker the
 * same way, marks the chosen blocks idle and joins their OBD text into one reply.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EVMException;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.icdVcs.ProcessTemplateStatusEvents;
import org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener;

/**
 *  Listener for the BOB script commands.
 * 
 *  
 */
public class ScriptListener implements ScriptCmdListener {

	/** Class Logger	 */
	private static Logger stdlog_ = Logger.getLogger(ScriptListener.class);

	/**
	 * Blocks returned by the last online NextObsBlocks call; each call replaces the previous
	 * array.
	 */
	private CalibrationBlock[] cbList;

	/**
	 * Default constructor.
	 */
	public ScriptListener() {
		super();
	}

	/**
	 * Utility method to set OB status, 
	 * 
	 * @param obId
	 * @param BOBEventType
	 */
	public void setBusObjStatusFromEventType(long obId, String BOBEventType) {

		ProcessOBEvents obEvents = new ProcessOBEvents(obId, BOBEventType);
		try {
			// The caller waits until the update has run; an interruption or an exception thrown
			// from the runnable is caught here and not passed on.
			SwingUtilities.invokeAndWait(obEvents);
		}
		catch (InterruptedException e) {
		}
		catch (InvocationTargetException e) {
		}
	}

	/**
	 * Sets the OB status as the event type gives it, the event at the given time (ISO date; none:
	 * now), on the calling thread, as the OT's "Recover OB status" does.
	 */
	public void setBusObjStatusFromEventType(long obId, String BOBEventType, String when) {
		new ProcessOBEvents(obId, BOBEventType, when).run();
	}

	/**
	  * Utility method to set template status, 
	  * 
	  */
	public void setTemplateStatusFromEventType(
		String BOBEventType,
		String idStr,
		String tsNo) {

		// Both strings must parse as integers, or a NumberFormatException leaves before any
		// update; the long id is narrowed to int.
		int id = (int) (new Long(idStr)).longValue();
		int tsNum = (new Integer(tsNo)).intValue();
		
		System.out.println("We are here again");

		// The template number becomes a zero-based index, so tsNo "3" selects index 2.
		ProcessTemplateStatusEvents templateEvents =
			new ProcessTemplateStatusEvents(BOBEventType, id, tsNum - 1);
		try {
			SwingUtilities.invokeAndWait(templateEvents);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// Nothing is returned when offline.
	public String NextObsBlocks(int maxNumOBs, Boolean isOffline) {
		if (Boolean.TRUE.equals(isOffline)) {
			return "";
		}

		try {
			// The checker reads GUI selections and shows dialogs, so it runs on the event thread;
			// an empty selection leaves it with an empty list, giving an empty reply.
			OTOBChecker chk = new OTOBChecker(maxNumOBs);
			SwingUtilities.invokeAndWait(chk);
			cbList = chk.getOBs();

			for (int i = 0; i < cbList.length; i++) {
				// A database failure for one block is logged and the loop goes on, and that block
				// still appears in the reply.
				try {
					// Calculate ETCS for FLAMES
					
					if (cbList[i].isFlames() &&
						EvmExecutorImpl.evmConfigured()) {
					
						// ETC values are computed only for FLAMES blocks when the EVM is
						// configured and initialized; an EVMException skips just that calculation.
						EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
						if (evm.isInitialized()){
							try {
								evm.calculateETCS(cbList[i]); 
							} catch(EVMException e) {}
						}
					}
					
					QueueManager.updateOBStatus(cbList[i].getId(), "I");
				}
				catch (ObjectIOException e) {
					stdlog_.error(e);
				}
			}

			String paf = "";

			if (cbList != null && cbList.length > 0) {
				ObjectManager objMgr = ObjectManager.getObjectManager();
				// Only the first block's OBD uses the leading flag true; the others are appended
				// with false, so two blocks give first(true) followed by second(false).
				paf =
					cbList[0].toOBD(
						true,
						objMgr.getDbaseId(cbList[0]),
						OHSApplication.getShortDesc());

				for (int i = 1; i < cbList.length; i++) {

					String obdStr =
						cbList[i].toOBD(
							false,
							objMgr.getDbaseId(cbList[i]),
							OHSApplication.getShortDesc());
					paf = paf + obdStr;
				}
			}
			return paf;
		}
		catch (InterruptedException e) {
			stdlog_.error(e);
		}
		catch (InvocationTargetException e) {
			stdlog_.error(e);
		}
		catch (Exception e) {
			stdlog_.error(e);
		}
		catch (OutOfMemoryError e) {
			stdlog_.error(e);
			OutOfMemoryReport.showMessage();
			throw e;
		}
		return "";
	}
}
