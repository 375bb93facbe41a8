package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionNoSwingUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObIdType;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditInterface;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;

/**
 * Appends the selected OBs (with their concatenations) to the Execution
 * Sequence.
 */
public class ExecutionSequenceAction extends ActionSuperclass implements
		DbbQueryTerminatedListener {

	private static final long serialVersionUID = 1L;

	private ObjectContainer folderView_;

	private boolean finished_ = false;

	private static TextDisplayWidget log_ = new TextDisplayWidget(
			"Execution Sequence Report");

	private static final String HEADER = "EXECUTION MESSAGE LOG "
			+ TextUtils.currentISODateTime() + "(UT)\n"
			+ "==================================================\n";

	public ExecutionSequenceAction(ObjectContainer folderView,
			JComponent comp, String name) {
		super(comp, name);
		setFolderView(folderView);
		initView();
	}

	protected void initView() {
		ExecutionSequenceBView.getInstance().addQueryTerminatedListener(this);
	}
	
	public ExecutionSequenceAction(JComponent comp, String name) {
		super(comp, name);
	}

	public void actionPerformedImpl(ActionEvent ev) {

		// The action stays disabled until a query ends; with nothing selected it is enabled again
		// at once, while the return on a load error below leaves it disabled.
		setEnabled(false);

		Integer[] idLongs = getFolderView().getSelectedIds();
		if (idLongs == null || idLongs.length == 0) {
			// checked if there are selected ids
			ErrorMessages.announceError(null, "There are no selected OBs");
			setEnabled(true);
			return;
		}

		Integer[] obIdIntegers = new Integer[0];

		obIdIntegers = new Integer[idLongs.length];
		for (int i = 0; i < idLongs.length; i++) {
			obIdIntegers[i] = idLongs[i];
		}

		TreeSet<ObIdType> allObs = null;
		try {
			// The selected OBs are expanded with their concatenations; the sorted set removes
			// duplicates.
			allObs = QueueManager.loadConcatenationOBs(obIdIntegers);
		} catch (Exception e) {
			ErrorMessages.announceError(null, "cannot load concatenation obs.", e);
			return;
		}
		QueueManager
				.getAudit()
				.record(AuditInterface.AuditCategory.EXEC_SEQ_CATEGORY.getName(),
						getFolderView().getCurrentInfo());

		IncrementalExecution iaux = new IncrementalExecution(allObs);

		new IncrementalActionNoSwingUtils(iaux,
				(JFrame) getFolderView().getTopLevelAncestor(),
				"Adding to Execution Sequence...");
	}

	public void unsubscribe() {

		ExecutionSequenceBView.getInstance().removeQueryTerminatedListener(this);
	}

	public void setFolderView(ObjectContainer folderView) {
		folderView_ = folderView;
	}

	public ObjectContainer getFolderView() {
		return folderView_;
	}

	protected boolean appendOBs(ObIdType[] prmAppendIds) {
		boolean bs = ExecutionSequenceBView.getInstance().appendOBs(
				prmAppendIds);
		// Starts a query on the execution sequence; its end re-enables registered actions.
		ExecutionSequenceBView.getInstance().sqlStartAction();
		return bs;
	}

	public class IncrementalExecution implements IncrementalAction {
		private ObIdType[] obIdTypeArray;

		int numDuplicated_ = 0;
		StringBuffer buf_;
		StringBuffer ioErrorBuffer_;
		StringBuffer objNotFoundBuffer_;
		StringBuffer verifyBuffer_;

		List<ObIdType> setOBIDsList = new ArrayList<ObIdType>();

		public IncrementalExecution(TreeSet<ObIdType> allObs) {
			obIdTypeArray = allObs.toArray(new ObIdType[allObs.size()]);
		}

		public int getNumStepsRemaining(int counter) {
			int stepRemaining = 0;

			if (!finished_) {
				// Steps equal the number of OBs not yet processed, or zero once finished_ is set.
				stepRemaining = obIdTypeArray.length - counter;
			}

			return stepRemaining;
		}

		public void startOfAction() {
			// Resets all buffers so a reused instance starts each run with an empty report.
			numDuplicated_ = 0;
			buf_ = new StringBuffer();
			ioErrorBuffer_ = new StringBuffer();
			objNotFoundBuffer_ = new StringBuffer();
			verifyBuffer_ = new StringBuffer();

			setOBIDsList.clear();

		}

		public void endOfAction() {
			// Append to the list the obs to be appended
			ObIdType[] appendIds = setOBIDsList
					.toArray(new ObIdType[setOBIDsList.size()]);

			// A report is shown if anything was skipped, but the OBs that passed are still
			// appended.
			if (numDuplicated_ > 0 || objNotFoundBuffer_.length() > 0
					|| ioErrorBuffer_.length() > 0
					|| verifyBuffer_.length() > 0) {
				log_.clearTextArea();
				StringBuffer report = new StringBuffer(verifyBuffer_);

				if (numDuplicated_ > 0) {
					report
							.append("\n\nThe following OBs/CBs have already been added to the Execution Sequence:\n\n"
									+ buf_.toString() + "\n\n");
				}
				if (ioErrorBuffer_.length() > 0) {
					report
							.append("\n\nThe following OBs/CBs have corrupted or missing data \nthus they cannot be added to the Execution Sequence:\n\n"
									+ ioErrorBuffer_.toString());
				}
				if (objNotFoundBuffer_.length() > 0) {
					report
							.append("\n\nThe following OBS/CBS no longer exist in the database \nthus they cannot be added to the Execution Sequence:\n\n"
									+ objNotFoundBuffer_.toString());
				}

				log_.setTextArea(HEADER + "\n  OPERATION FAILED \n"
						+ report.toString());
				log_.setSize(new Dimension(700, 300));
				log_.setVisible(true);

			}

			appendOBs(appendIds);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.renvivel.ohs.core.gui.baseaction.IncrementalAction#performStep(int)
		 */
		public void performStep(int counter) {
			if (!finished_) {

				try {
					doAppendOBs(obIdTypeArray[counter]);
				} catch (Exception e) {
					ErrorMessages.announceError(null, "cannot append obs: " + e.getMessage(), e);
				}

			}
		}

		/**
		 * Collects the obs/cb to be appended to the execution Sequence
		 */

		public void doAppendOBs(ObIdType obIdType) {

			// OBs already in the execution sequence are counted and listed, not appended again.
			if (ExecutionSequenceBView.getInstance().containsOB(obIdType.getId().intValue())) {
				numDuplicated_++;

				// Example: ids 5, 7 and 9 are listed as "5 ", then on new lines "7 " and "9 ".
				if (numDuplicated_ >= 2)
					buf_.append("\n");

				buf_.append(obIdType.getId() + " ");

			} else {

				try {
					// get the ob from the id
					ObsBlock ob = null;

					ob = QueueManager.getObController().loadOB(
							obIdType.getId().intValue());

					// Only OBs with status aborted, accepted or must-repeat are accepted for
					// appending.
					if (ob.getStatus().equals(OBStatus.Status.ABORTED)
							|| ob.getStatus()
									.equals(OBStatus.Status.ACCEPTED)
							|| ob.getStatus().equals(
									OBStatus.Status.MUST_REPEAT)) {

						if (!setOBIDsList.contains(obIdType)) {
							setOBIDsList.add(obIdType);
						}

					} else {

						verifyBuffer_
								.append(" Only OB with status A,+,M can be appended to Execution Sequence.\n OB "
										+ ob.getObId()
										+ " has status "
										+ ob.getStatus() + ".\n");

					}

				} catch (ServiceException e) {
					LOG.error("ob error: " + obIdType.getId(), e);
					ioErrorBuffer_.append(obIdType.getId() + ": ");

					ioErrorBuffer_.append(e.getMessage());
					ioErrorBuffer_.append("\n");

					// A load error discards every OB collected so far, so nothing from this run is
					// appended.
					setOBIDsList.clear();

				}

			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener#queryTerminatedAction
	 * (org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated)
	 */
	public void queryTerminatedAction(DbbQueryTerminated ev) {
		setEnabled(true);

	}

}
