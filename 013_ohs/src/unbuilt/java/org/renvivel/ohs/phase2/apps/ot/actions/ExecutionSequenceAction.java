/*
 * Checks each business object selected in a folder view and appends those that pass to the
 * execution sequence of an OTQueueBrowserView. The work runs as steps driven by
 * IncrementalActionAutomaton. It ends with a report of duplicates, missing or unreadable objects,
 * and verification failures. The action disables itself when triggered and is re-enabled by a
 * listener on the view's query termination. unsubscribe removes that listener. Within
 * IncrementalExecution, startOfAction resets the buffers, each performStep handles one selected
 * id, and endOfAction hands the collected ids to the view in a single call.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public class ExecutionSequenceAction extends ActionSuperclass {

	private QueueItemsBView dbbQueueItemsView_;
	private ObjectContainer folderView_;
	private boolean finished_ = false;
	/**
	 * One report window is shared by all instances; endOfAction clears it before writing a new
	 * report.
	 */
	private static TextDisplayWidget log_ = new TextDisplayWidget("Execution Sequence Report");

	/**
	 * Static, so the timestamp is taken once when the class initializes, and every report shows
	 * that same time.
	 */
	private static final String HEADER = "EXECUTION MESSAGE LOG "+TextUtils.currentISODateTime()+"(UT)\n"+
										"==================================================\n";

	private OTQueueBrowserView view_;
	  private ExecQueryTerminatedListener listener_;

	public ExecutionSequenceAction(final ObjectContainer folderView,
									   final String name,
									   final OTQueueBrowserView view) {

	    // The folder view must be a JComponent, and its top-level ancestor a JFrame when the
	    // action runs.
	    super((JComponent)folderView, name);
		folderView_ = folderView;
		view_ = view;

		listener_ = new ExecQueryTerminatedListener(this);
		view_.getView().addQueryTerminatedListener(listener_);

  
  }

	public void actionPerformedImpl(ActionEvent ev) {
				
		// The action is re-enabled by the listener, when the view's query terminates, or here
		// when nothing is selected.
		this.setEnabled(false);
		Long[] idLongs = folderView_.getAllSelected();
		if ( idLongs == null || idLongs.length == 0) {
				JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
								new Object[]{"There are no selected Business Objects ",
														 "Which object should be reported?"},
														 "Nothing selected", JOptionPane.ERROR_MESSAGE);
				this.setEnabled(true);
		} else {	
			// Each selected id becomes one step of IncrementalExecution, in selection order.
			new IncrementalActionAutomaton(new IncrementalExecution(idLongs), (JFrame) folderView_.getTopLevelAncestor(),
																			 "Adding to Execution Sequence...");
		}
		
	}

	/**
	 * Must be called when the action is discarded; otherwise the view keeps this action registered
	 * as a listener.
	 */
	public void unsubscribe() {
		view_.getView().removeQueryTerminatedListener(listener_);

	}

	private class ExecQueryTerminatedListener implements DbbQueryTerminatedListener {

		private ExecutionSequenceAction action_;

		public ExecQueryTerminatedListener(ExecutionSequenceAction action) {
			action_ = action;
		}

		public void queryTerminatedAction (DbbQueryTerminated ev) {
			action_.setEnabled(true);
		}
		 
  }
  


	public class IncrementalExecution implements IncrementalAction {
	
		private ObjectManager objMgr= ObjectManager.getObjectManager();
		private Long[] idLongs_;
		int numDuplicated_=0;
	
		StringBuffer buf_;
		StringBuffer ioErrorBuffer_;
		StringBuffer objNotFoundBuffer_;
		StringBuffer verifyBuffer_;
		
		/**
		 * Ids that passed every check, kept in first-pass order without repeats.
		 */
		Vector setOBIDs_= new Vector();

		public IncrementalExecution(final Long[] idLongs) {
				idLongs_ = idLongs;
		}


			
		/**
		 * With 5 ids and counter 2 this returns 3; it returns 0 whenever finished_ is true.
		 */
		public int getNumStepsRemaining(final int counter) {
	
			int stepRemaining=0;
				if (!finished_)
					stepRemaining = idLongs_.length- counter;
			
				return stepRemaining;
		}
		
		public void performStep(final int counter) {
	
				if (!finished_)	
						doAppendOBs( (long)idLongs_[counter]);
			
		}
	
		public void startOfAction() {
				
			// Resetting here keeps the results of an earlier run out of this run's report.
			numDuplicated_=0;
			buf_= new StringBuffer();
			ioErrorBuffer_=new StringBuffer();
			objNotFoundBuffer_ = new StringBuffer();
			verifyBuffer_= new StringBuffer();
			setOBIDs_.removeAllElements();

		}
	
		public void endOfAction() {

				// appendOBs takes primitive longs, so the boxed ids are unboxed one by one; it is
				// called even when no id passed.
				Long[] appendIds = new Long[setOBIDs_.size()];
				long[] prmAppendIds = new long[setOBIDs_.size()];
				setOBIDs_.copyInto(appendIds);
				for ( int i =0; i < appendIds.length; i++) {
						prmAppendIds[i]= appendIds[i].longValue();
				}
				view_.appendOBs(prmAppendIds);


				// The report window only opens when at least one id was a duplicate, unreadable,
				// missing or failed verification. Sections follow in that order.
				if (numDuplicated_>0 || objNotFoundBuffer_.length() > 0 ||
						ioErrorBuffer_.length() > 0 || verifyBuffer_.length() > 0) {

					log_.clearTextArea();

					StringBuffer report = new StringBuffer();

					if (numDuplicated_ > 0) {
						report.append("\n\nThe following OBs/CBs have already been added "+
														"to the Execution Sequence:\n\n"+buf_.toString()+"\n\n");
					}

					if (ioErrorBuffer_.length() > 0) {
						report.append("\n\nThe following OBs/CBs have corrupted or missing data \n");
						report.append("thus they cannot be added to the Execution Sequence:\n\n");
						report.append(ioErrorBuffer_.toString());
					}

					if (objNotFoundBuffer_.length() > 0) {
						report.append("\n\nThe following OBS/CBS no longer exist in the database \n");
						report.append("thus they cannot be added to the Execution Sequence:\n\n");
						report.append(objNotFoundBuffer_.toString());
					}

					if (verifyBuffer_.length() > 0) {
						report.append("\n\nThe following OBs/CBs failed verification \n");
						report.append("thus they cannot be added to the Execution Sequence:\n\n");
						report.append(verifyBuffer_.toString());
					}

					if (report.length() > 0) {
						log_.setTextArea(HEADER+report.toString());
						log_.setSize(new Dimension(700, 300));
						log_.setVisible(true);
					}
				}
		}


		public void doAppendOBs( long obIds) {
				
				int returnValue= -1;
			
				// Ids already in the view are only counted and listed as duplicates, never checked
				// again.
				if (!view_.containsOB(obIds)) {

					// The table id is used in every message, while the unique id is used for
					// loading.
					long dbId = Config.getCfg().uniqueToTableId(obIds);
					boolean ioError = false;
					CalibrationBlock cb = null;
					String ioErrorMsg = null;

					try {

						Class c = Config.getCfg().getClassFromId(obIds);
						ObjectManager objMgr= ObjectManager.getObjectManager();
						objMgr.refreshBusObjRecursive(Media.DBASE, obIds, c);
						cb = (CalibrationBlock)objMgr.getBusObj(Media.DBASE, obIds, c);
						
						// A failed first check is recorded as the table id followed directly by
						// the verify text, and the EVM check is skipped.
						if ( cb.verify().length() > 0) {
							verifyBuffer_.append(dbId);
							verifyBuffer_.append(cb.verify());
							return;
						}
						boolean verifyPassed = true;
						String stage2VerifErrors = new String();
						StringBuffer header = new StringBuffer();
						StringBuffer footer = new StringBuffer();
						StringBuffer report = new StringBuffer();

						// Without a configured EVM only the first check applies. With one that is
						// not initialized, the OB fails with no EVM text after its id.
						if ( EvmExecutorImpl.evmConfigured() ) {
							EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
							if ( !evm.isInitialized() ) {
								
								verifyPassed = false;
							} else {
								verifyPassed = evm.verify(cb, report, header, footer);
								// The EVM report is trimmed and wrapped in newlines so each
								// failure sits on its own lines in the report.
								stage2VerifErrors = "\n"+report.toString().trim()+"\n";
							}
						}
						if ( verifyPassed ) {

							Long tmpOBId = new Long(obIds);
							// An id reaching this point twice is added only once.
							if (!setOBIDs_.contains(tmpOBId))
								setOBIDs_.addElement(tmpOBId);
							return;
						} else {
							verifyBuffer_.append("OB/CB ");
							verifyBuffer_.append(dbId);
							verifyBuffer_.append(stage2VerifErrors.toString());
						}

					} catch (ObjectNotFoundException objNotFoundEx) {
						// Each missing object adds a line "id: message"; unreadable data is
						// recorded the same way in ioErrorBuffer_.
						objNotFoundBuffer_.append(dbId+": "+objNotFoundEx.getMessage());
						objNotFoundBuffer_.append("\n");
					} catch (ObjectIOException ioEx) {
						ioErrorBuffer_.append(dbId+": ");
						ioErrorBuffer_.append(ioEx.getMessage());
						ioErrorBuffer_.append("\n");
					}

				} else {
					// The first duplicate adds "17 " and a second adds "\n23 ", so each id after
					// the first starts a new line.
					numDuplicated_ ++;
					if ( numDuplicated_ >=2)
						buf_.append("\n");
					buf_.append(Config.getCfg().uniqueToTableId(obIds)+" ");
				}
		}


	}

}
