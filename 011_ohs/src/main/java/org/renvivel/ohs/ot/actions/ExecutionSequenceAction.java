package org.renvivel.ohs.ot.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.P2PPEvmExecutor;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.ot.gui.QueueItemsBView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Action for appending a list of selected Business Objects to the Execution Sequence.
 **/

public class ExecutionSequenceAction extends ActionSuperclass
{
	/////////////////////////////////////////////
	//
	// Private data
	//
	/////////////////////////////////////////////

	/** A reference to the main controller view **/
	private QueueItemsBView dbbQueueItemsView_ = null;
	private ObjectContainer folderView_ = null;

	private boolean finished_ = false;

	/** A reference to log the report of the Action **/
	private static TextDisplayWidget log_ = null;

	/** A header for the winReport **/
	private final static String HEADER = "EXECUTION MESSAGE LOG " + TextUtils.currentISODateTime() +
		"(UT)\n" + "==================================================\n";

	/** A reference to the listeners **/
	private ExecQueryTerminatedListener listener_;

	static
	{
		// One report window is shared by all instances; each new report replaces the text of the
		// last one.
		log_ = new TextDisplayWidget("Execution Sequence Report");
	}

	/**
	* Constructor
	*/
	public ExecutionSequenceAction(ObjectContainer folderView, String name)
	{
		super((JComponent) folderView, name);
		folderView_ = folderView;
		// Register a listener that re-enables this action once the Dbb query has finished
		listener_ = new ExecQueryTerminatedListener(this);
		ExecutionSequenceBView.getInstance().getView().addQueryTerminatedListener(listener_);
	}

	/////////////////////////////////////////////////
	//
	// local methods
	//
	/////////////////////////////////////////////////

	/**
	* Called on Action.
	* Appending a selected set of BOs from the Folder View to the Execution Sequence.
	*
	* @param ev The event
	*/
	public void actionPerformedImpl(ActionEvent ev)
	{
		// The action is disabled before the selection check. The query-terminated listener
		// enables it again, except on the empty-selection return below, which enables it itself.
		setEnabled(false);

		// Get a reference to the selected BOs

		Long[] id = folderView_.getAllSelected();

		//  IDs exist?

		if ((id == null) || (id.length == 0))
		{
			JOptionPane.showMessageDialog(
			    folderView_.getTopLevelAncestor(),
			    new Object[]
			    {
			        "There are no selected Business Objects ",
			        "Which object should be reported?"},
			    "Nothing selected", JOptionPane.ERROR_MESSAGE);

			setEnabled(true);

			return;
		}

		// Run the Incremental Action - Adding a selection of OBs to the ES
		new IncrementalActionAutomaton(new IncrementalExecution(id),
		    (JFrame)
		    folderView_.getTopLevelAncestor(), "Adding to Execution Sequence...");

	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Inner class to perform a load in a separated non-GUI Thread
	// This inner class is an incremental action
	//
	/////////////////////////////////////////////////////////////////////////////
	public class IncrementalExecution
	    implements IncrementalAction
	{
		private ObjectManager objMgr = ObjectManager.getObjectManager();
		private Long[] idLongs_;
		int numDuplicated_;
		StringBuffer buf_;
		StringBuffer ioErrorBuffer_;
		StringBuffer objNotFoundBuffer_;
		StringBuffer verifyBuffer_;

		/** Storage for the list of OBs selected for the append */
		Vector setOBIDs_ = new Vector();

		/** Reference to the execution view singleton instance */
		ExecutionSequenceBView execView_;

		/****************************************/
		/*	Constructor
		/***************************************/
		public IncrementalExecution(Long[] idLongs)
		{
			idLongs_ = idLongs;
		}

		/**
		 * Returns the number of action steps still to perform. performStep() is called once for
		 * each returned step, until this method returns 0.
		 * @param incrStep Reports the current number of steps already executed. 0 when performStep() has not yet been called.
		 * @return The number of steps still not executed. 0 when no step remains.
		 */
		public int getNumStepsRemaining(int incrStep)
		{
			int stepsRemaining = 0;

			if (!finished_)
			{
				// Steps left are the ids not yet processed, e.g. 5 ids after 2 steps leave 3.
				stepsRemaining = idLongs_.length - incrStep;
			}

			return stepsRemaining;
		}

		/**
		 * Notifies the implementing class that the action steps are about to start. Usually
		 * such method includes public-and-private-data initialization, dialog opening, etc..
		 */
		public void startOfAction()
		{
			//report initialisation
			numDuplicated_ = 0;
			// The buffers and counters are reset here so the same instance reports only on its own
			// run.
			buf_ = new StringBuffer();
			ioErrorBuffer_ = new StringBuffer();
			objNotFoundBuffer_ = new StringBuffer();
			verifyBuffer_ = new StringBuffer();
			// reset vector storing filtered BOs
			setOBIDs_.removeAllElements();
			// get the Singleton for the ES's gui
			execView_ = ExecutionSequenceBView.getInstance();
		}

		/**
		 * Notifies the implementing class that the action steps are over.
		 */
		public void endOfAction()
		{
			// All accepted ids are handed to the view in one call after every step has run, not
			// one at a time.
			execView_.mustAppendOBs(setOBIDs_);

			// Produce a message with the log infos ONLY if there is something to report
			if ((numDuplicated_ > 0)|| (objNotFoundBuffer_.length() > 0) ||
			        (ioErrorBuffer_.length() > 0) || (verifyBuffer_.length() > 0))
			{
				// Clear the text area of the reporter
				log_.clearTextArea();

				StringBuffer reportStrBuf = new StringBuffer();

				// report about duplicated items for appending into execution sequences.
				if (numDuplicated_ > 0)
				{
					reportStrBuf.append(
					    "\n\nThe following OBs/CBs have already" +
					    " been added to the Execution Sequence:\n\n" + buf_.toString() + "\n\n");
				}

				// report about list of OBs with I/O errors appending into execution sequences.
				if (ioErrorBuffer_.length() > 0)
				{
					reportStrBuf.append(
					    "\n\nThe following OBs/CBs have corrupted or" +
					    " missing data \nthus they cannot be added to the Execution Sequence:\n\n" +
					    ioErrorBuffer_.toString());
				}

				// report about list of OBs no longer found in the database.
				if (objNotFoundBuffer_.length() > 0)
				{
					reportStrBuf.append(
					    "\n\nThe following OBS/CBS no longer exist in the database" +
					    " \nthus they cannot be added to the Execution Sequence:\n\n" +
					    objNotFoundBuffer_.toString());
				}

				// report about OBs that failed verification.
				if (verifyBuffer_.length() > 0)
				{
					reportStrBuf.append(
					    "\n\nThe following OBs/CBs failed verification " +
					    "\nthus they cannot be added to the Execution Sequence:\n\n" +
					    verifyBuffer_.toString());
				}

				////////////////////////////////////////////////////////
				// Display the report if really needed
				////////////////////////////////////////////////////////

				if ((reportStrBuf).length() > 0)
				{
					log_.setTextArea(HEADER + reportStrBuf.toString());
					log_.setSize(new Dimension(700, 300));
					log_.setVisible(true);
				}

			}
		}

		/**
		 * Performs this, a specific action step. This is subroutine is called until
		 * getNumStepsRemaining() returns 0.
		 */
		public void performStep(int incrStep)
		{
			// Each step handles the id at the index equal to the steps already done.
			if (!finished_)
			{
				doAppendOBs(idLongs_[incrStep]);
			}
		}

		/**
		 * Appends selected QueueItems to the ES. If there are duplicate
		 * adding, it does not verify nor append. After all, the report gets
		 * written in a text area
		 *
		 * @param oid unique id of the selected object
		 */
		public void doAppendOBs(long oid)
		{
			// Clear the global static fields holding the error information

			TemplateSignatureFactory.errorList.removeAllElements();
			// The template error lists are static and shared, so they are cleared for each object.
			// The getErrorListMsg lookup below then sees only errors from this object's refresh.
			TemplateSignatureFactory.errorListMsg.removeAllElements();

			// Check if this object id has been already added - we cannot allow the
			// same object id to be added again

			if (execView_.containsOB(oid))
			{
				// Duplicates are counted and listed by table id, and the database is never read
				// for them.
				numDuplicated_++;

				// if items have already been added
				// first item does not require separator
				if (numDuplicated_ >= 2) buf_.append("\n");

				// The first duplicate has no leading newline, e.g. duplicates 7 and 9 give "7 \n9
				// ".
				buf_.append(Config.getCfg().uniqueToTableId(oid) + " ");

				return; // OB already in ES! else nothing.
			}
			//////////////////////////////////////////////////////////////////////////////////////////
			// Process each selected object - this actually get the object fresh from the database
			// and verifies them

			long id = Config.getCfg().uniqueToTableId(oid);
			// The table id is used in every report, while the unique id is what gets stored for
			// appending.
			CalibrationBlock currentOB = null;
			Class clz = null;
			try
			{
				clz = Config.getCfg().getClassFromId(oid);
				ObjectManager oMgr = ObjectManager.getObjectManager();
				// The object is reloaded from the database before verifying, so stale cached
				// copies are not appended.
				oMgr.refreshBusObjRecursive(Media.DBASE, oid, clz);

				currentOB = (CalibrationBlock) oMgr.getBusObj(Media.DBASE, oid, clz);

				// Perform the verification of the object
				if (currentOB.verify().length() > 0)
				{
					verifyBuffer_.append(id);
					verifyBuffer_.append(currentOB.verify());

					// A non-empty string from verify() means failure, and the object is not
					// appended.
					return;
				}

				// Special hack to check if there were template instrantiation errors.
				String res = TemplateSignatureFactory.getErrorListMsg(id);
				if (res != null )
				{
					ioErrorBuffer_.append(res);
					ioErrorBuffer_.append("\n");
					return;
				}

                /** Flag tells the local verification passed or failed. True means passed. */
                boolean verOk = true ;
                // If no evm is configured, verOk stays true and only the checks above apply.
                String msgLog="" ;
				StringBuffer msg_ = new StringBuffer();
				StringBuffer warn_ = new StringBuffer();
				StringBuffer err_ = new StringBuffer();

                /* do the local verify, if evm is configured */
                if (P2PPEvmExecutor.evmConfigured())
				{
					P2PPEvmExecutor evm = P2PPEvmExecutor.getInstance();
					if (evm.isInitialized()==false) {
                        // A configured but uninitialised evm rejects every object, and the report
                        // then holds only "OB/CB" and the id.
                        verOk = false ;
                    }
                    else {
                    	// This call only fills the message buffers; the boolean verify below
                    	// decides acceptance.
                    	evm.verify(currentOB, msg_, warn_, err_);

						msgLog += "\n" + msg_.toString().trim() + "\n";
						System.out.println(">>>>>>>> Stage 2 verify passed");
						verOk = evm.verify(currentOB) ;
                    }
				} // end if

                if (verOk == false) {
					verifyBuffer_.append("OB/CB ");
					verifyBuffer_.append(id);
					verifyBuffer_.append(msgLog.toString());
					return;
				}

				//////////////////////////////////////////////////////////////
				// Finally Add the object once it is off the database and verified
				//////////////////////////////////////////////////////////////

				setOBIDs_.addElement(new Long(oid)); // mark for later addition
			}
			catch (ObjectNotFoundException e)
			{
				// A missing object is listed and skipped, and the remaining ids are still
				// processed.
				objNotFoundBuffer_.append(id);
				objNotFoundBuffer_.append("\n");
			}
			catch (ObjectIOException e)
			{
				ioErrorBuffer_.append(id + " ");
				ioErrorBuffer_.append(e.getMessage());
				ioErrorBuffer_.append("\n");
			}
		}

	}

	/**
	* Inner class that re-enables the action when the execution
	* sequence view query has terminated.
	*/
	private class ExecQueryTerminatedListener
	    implements DbbQueryTerminatedListener
	{
		private ExecutionSequenceAction action_;

		public ExecQueryTerminatedListener(ExecutionSequenceAction action)
		{
			action_ = action;
		}

		/**
		 * Performed when the execution sequence view has performed a query (read or write) and closed
		 * the connections
		 */
		public void queryTerminatedAction(DbbQueryTerminated ev)
		{
			action_.setEnabled(true);
		}
	}

	public void unsubscribe()
	{
		// Removes the listener added in the constructor; without it the shared view keeps this
		// action reachable.
		ExecutionSequenceBView.getInstance().getView().
		    removeQueryTerminatedListener(listener_);
	}

}
