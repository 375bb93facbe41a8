/*
 * Changes the status of a selection of OBs after checking that the change is allowed, then saves
 * the change off the event thread. perform reads the selected ids from the interactor and loads
 * the OBs through the Phase2Service. It runs obValidated, lets the user pick a target status in
 * the interactor's dialog, and hands the result to a ChangeStatusTask. The task sets the chosen
 * status on each loaded OB and saves them through QueueManager, which notifies listeners. For
 * Rejected or Revisioned it also removes the saved OBs from all queues. The Phase2Service must be
 * set before perform runs, because retrieveOB reads it without a null check.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import alma.obops.perfint.AbstractPerformer;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ProgressInfoImpl;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.interactor.ChangeStatusInteractor;
import org.renvivel.ohs.phase2.apps.ot.interactor.ObReportData;

public class ChangeStatusSciOpsPerformer extends AbstractPerformer {

	private JFrame frame;

	public static final String NAME = "Change Status...";

	private Phase2Service phase2Service;

	private String name = NAME;

	public ChangeStatusSciOpsPerformer() {
	}

	/**
	 * Background worker that holds the loaded OB list for the save. It reports its outcome only
	 * through its progress window, and perform does not wait for it, so perform returns before the
	 * save finishes.
	 */
	class ChangeStatusTask extends SwingWorker<Void, Void> {

		/**
		 * True only for Rejected or Revisioned after the user confirmed, so those OBs are taken
		 * out of every queue once they are saved.
		 */
		private boolean removeFromQueue;

		public ChangeStatusTask(List<ObsBlock> obsBlockArray, Integer[] obIdArray, ObReportData obReportData,
				Status oldOBStatus, ChangeStatusInteractor interactor, boolean removeFromQueue) {
			this.obsBlockArray = obsBlockArray;
			this.obIdArray = obIdArray;
			this.obReportData = obReportData;
			this.oldOBStatus = oldOBStatus;
			this.interactor = interactor;
			this.removeFromQueue = removeFromQueue;
		}

		List<ObsBlock> obsBlockArray = null;

		Integer[] obIdArray = null;

		ObReportData obReportData = null;

		OBStatus.Status oldOBStatus = null;

		ChangeStatusInteractor interactor = null;

		@Override
		public Void doInBackground() {
			ProgressInfoImpl progress = new ProgressInfoImpl();
			progress.startLongRunningTask("Change status progress", 0, 0);

			// The new status is set on the in-memory OBs before saving, while the old status is
			// passed to saveData separately so the update can refer to it.
			for (int index = 0; index < obsBlockArray.size(); index++) {
				ObsBlock obsBlock = obsBlockArray.get(index);
				obsBlock.setStatus(obReportData.getStatus());
			}

			try {
				List<Integer> obIdArrayResult = saveData(obsBlockArray, obIdArray, oldOBStatus, interactor);
				// An empty id list means nothing was saved, so queue removal and the GUI reload
				// are skipped.
				if (obIdArrayResult.size() > 0) {
					if (removeFromQueue) {
						// Only the ids the save reported are removed from the queues, not the
						// whole selection.
						Integer[] array2 = obIdArrayResult.toArray(new Integer[obIdArrayResult.size()]);
						QueueManager.removeOBsFromAllQueues(array2);
						interactor.reloadGui();
					}
					progress.setProgressComplete("Number selected OBs:" + obsBlockArray.size() + ".\n Status "
							+ " changed successfully \n to '" + OBStatus.getMarkLabels(obReportData.getStatus().toString())
							+ "'");
				} else {
					progress.setProgressComplete("OB data not saved.");
				}
			} catch (ServiceException e) {
				String msg = "OB data not saved:\n" + e.getMessage();
				LOG.warn("Exception saving to DB: " + e.getMessage());
				progress.setProgressComplete(msg);
			} catch (Exception e) {
				String msg = "OB data not saved:\n" + e.getMessage();
				LOG.warn(msg, e);
				progress.setProgressComplete(msg);
			}

			return null;
		}
	}

	/**
	 * Target statuses that getNewStatus offers for each current status; from Defined the only
	 * choice is Accepted.
	 */
	public static final OBStatus.Status availableStatusFromDefined[] = { OBStatus.Status.ACCEPTED };

	public static final OBStatus.Status availableStatusFromAborted[] = { OBStatus.Status.REJECTED,
			OBStatus.Status.REVISIONED };

	public static final OBStatus.Status availableStatusFromAccepted[] = { OBStatus.Status.REJECTED,
			OBStatus.Status.REVISIONED };

	public static final OBStatus.Status availableStatusFromMustRepeat[] = { OBStatus.Status.REJECTED,
			OBStatus.Status.REVISIONED };

	private static Logger LOG = Logger.getLogger(ChangeStatusSciOpsPerformer.class);

	/**
	 * When true, the dialog offers only Must Repeat, whatever the current status is.
	 */
	private boolean allOBsMustRepeatFlag;

	public ChangeStatusSciOpsPerformer(JFrame frame, boolean allOBsMustRepeatFlag) {
		setTopFrame(frame);
		this.allOBsMustRepeatFlag = allOBsMustRepeatFlag;
	}

	public Object perform() {

		ChangeStatusInteractor interactor = (ChangeStatusInteractor) getInteractor();
		interactor.setTitle("PARANAL Change Status");

		Integer[] obIdArray = interactor.getObIds();
		if (obIdArray == null || obIdArray.length == 0) {
			interactor.warnUser("no OB in selection");
			return null;
		}
		List<ObsBlock> obsBlockArray = null;
		try {
			obsBlockArray = retrieveOB(obIdArray);
		} catch (ServiceException e) {
			LOG.error("OB list not retrieved", e);
			interactor.warnUser("OB list not retrieved");
			return null;
		}
		StringBuffer results = new StringBuffer();
		ObReportData obReportData = null;
		if (obValidated(obsBlockArray, results)) {
			// Validation has already ensured that all OBs share this status, so the first OB
			// stands for the whole selection.
			OBStatus.Status oldOBStatus = obsBlockArray.get(0).getStatus();

			if (allOBsMustRepeatFlag) {
				interactor.openDialog(obsBlockArray.get(0), new Status[] { Status.MUST_REPEAT }, true);

			} else {
				interactor.openDialog(obsBlockArray.get(0), getNewStatus(oldOBStatus), false);
			}
			// A null report means the dialog produced no choice; nothing is saved and null is
			// returned.
			obReportData = interactor.getReportData();

			if (obReportData != null) {
				if (obReportData.getStatus().equals(OBStatus.Status.REJECTED)
						|| obReportData.getStatus().equals(OBStatus.Status.REVISIONED)) {

					int showConfirmDialog = JOptionPane.showConfirmDialog(null,
							"Setting OBs to status '(-)Rejected'\n" + "will remove them from all queues.\n"
									+ "Do you wish to continue?",
							"Setting Status", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
					// 0 is JOptionPane.OK_OPTION; cancelling or closing the dialog leaves the OBs
					// unchanged, though the report data is still returned to the caller.
					if (showConfirmDialog == 0) {
						SwingWorker<Void, Void> task = new ChangeStatusTask(obsBlockArray, obIdArray, obReportData,
								oldOBStatus, interactor, true);
						task.execute();
					}
				} else {
					SwingWorker<Void, Void> task = new ChangeStatusTask(obsBlockArray, obIdArray, obReportData,
							oldOBStatus, interactor, false);
					task.execute();
				}
			}

		} else {
			interactor.warnUser(results.toString());
		}

		return obReportData;
	}

	/**
	 * Maps the current status to the array of allowed targets, and any status other than the four
	 * tested gets an empty array; for example ABORTED gives {REJECTED, REVISIONED}. The shared
	 * static array itself is returned, so a caller that changes it changes the result of later
	 * calls.
	 */
	public OBStatus.Status[] getNewStatus(OBStatus.Status origstatus) {
		Status[] comboList = new Status[0];
		if (origstatus.equals(OBStatus.Status.DEFINED)) {
			comboList = availableStatusFromDefined;
		} else if (origstatus.equals(OBStatus.Status.ABORTED)) {
			comboList = availableStatusFromAborted;

		} else if (origstatus.equals(OBStatus.Status.ACCEPTED)) {
			comboList = availableStatusFromAccepted;

		} else if (origstatus.equals(OBStatus.Status.MUST_REPEAT)) {
			comboList = availableStatusFromMustRepeat;

		}

		return comboList;
	}

	/**
	 * Checks in three stages, each run only if the previous one passed, and appends readable
	 * reasons to report. First, all OBs must be non-null and have the first OB's status. Second,
	 * that status must be Accepted, Aborted, Defined or Must Repeat. Third, each OB must be
	 * outside any container and belong to a technical run.
	 */
	private boolean obValidated(List<ObsBlock> obList, StringBuffer report) {
		boolean verificationOk = true;
		if (obList.size() > 0) {
			if (obList.get(0) != null) {
				Status originalStatus = obList.get(0).getStatus();
				// Starts at 1 because every OB is compared with the first; the loop stops at the
				// first mismatch or null entry.
				for (int i = 1; i < obList.size(); i++) {
					ObsBlock ob = obList.get(i);
					if (ob != null) {
						if (!ob.getStatus().equals(originalStatus)) {
							verificationOk = false;
							report.append("To successfully completed your request "
									+ "all selected OB must have the same status\n" + "The OB " + ob.getObId()
									+ " has status " + ob.getStatus() + ".\nThe OB " + obList.get(0).getObId()
									+ " has status " + obList.get(0).getStatus());
							break;
						}
					} else {
						report.append("\nThe ob in list index " + i + " is null\n");
						verificationOk = false;
						break;
					}
				}

			} else {
				verificationOk = false;
				report.append("The first ob is null\n");
			}
		} else {
			report.append("The ob list is empty");
			verificationOk = false;
		}
		if (verificationOk) {
			ObsBlock ob = obList.get(0);
			if (!((ob.getStatus().equals(OBStatus.Status.ACCEPTED)) || (ob.getStatus().equals(OBStatus.Status.ABORTED))
					|| (ob.getStatus().equals(OBStatus.Status.DEFINED))
					|| (ob.getStatus().equals(OBStatus.Status.MUST_REPEAT)))) {

				// Executed and Completed get their own message, which points to the report action
				// that changes those statuses.
				if ((ob.getStatus().equals(OBStatus.Status.EXECUTED)) || (ob.getStatus().equals(OBStatus.Status.COMPLETED))) {

					report.append("The OB " + ob.getObId() + " has status " + ob.getStatus() + ".\nStatus change is"
							+ " triggered by '" + "Create Report..." + "' action.\n");
					verificationOk = false;

				} else {

					report.append("The OB " + ob.getObId() + " has status " + ob.getStatus() + ".\n"
							+ "The status cannot be manually changed.\n");
					verificationOk = false;
				}
			} else {
				verificationOk = true;
			}
		}

		if (verificationOk) {
			// check is not part of a container
			for (ObsBlock ob : obList) {
				try {
					// A non-null parent means the OB sits in a container, and that rejects the
					// whole selection.
					SchedNode parent = QueueManager.getObController().loadParent(ob.getObId());
					if (parent != null) {
						verificationOk = false;
						report.append("OB belongs to Container. OB id: " + ob.getObId() + " OB name: "
								+ ob.getItemName() + ".\n");
						break;
					} else {
						// the status may only be changed for OBs of a technical run
						SchedRep schedRep = QueueManager.getObController().getPhase2Service()
								.findSchedRepLight(ob.getSchedRepId());
						String runCode = schedRep.getProgid();
						// Takes the three characters after the first dot of the program id. For
						// example, "X1.ABCDE" has its dot at index 2, so substring(3, 6) gives
						// "ABC", which must contain ObsRun.TECHNICAL_SUBNAME.
						int positionDot = runCode.indexOf('.');

						runCode = runCode.substring(positionDot + 1, positionDot + 4);
						// check if it is a technical run
						int periodTechRun = 60;
						// The period must equal the constant and the run code must match; failing
						// either one ends the loop.
						if (schedRep.getPeriod() != periodTechRun || !runCode.contains(ObsRun.TECHNICAL_SUBNAME)) {
							verificationOk = false;
							report.append("Run not technical. OB id: " + ob.getObId() + " Run Name: "
									+ schedRep.getProgid() + ".\n");
							break;
						} else {
							verificationOk = true;
						}
					}
				} catch (ServiceException e) {
					report.append("Error retrieving program with sched rep id " + ob.getSchedRepId() + ".\n");
					verificationOk = false;
				}
			}
		}
		return verificationOk;
	}

	private List<ObsBlock> retrieveOB(Integer[] obIds) throws ServiceException {
		List<ObsBlock> obList = getPhase2Service().findObsBlockLights(obIds);
		return obList;
	}

	/**
	 * Returns the ids that QueueManager.updateOBData reports as saved. The notification uses the
	 * first OB's status, which doInBackground has already set to the new status on every OB.
	 */
	private List<Integer> saveData(List<ObsBlock> obList, Integer[] obIntList, Status oldStatus,
			ChangeStatusInteractor interactor) throws ServiceException, ObjectIOException {

		// The result of interactor.validate() is passed unchanged as the validate flag of the
		// update.
		Boolean validate = interactor.validate();
		List<Integer> report = QueueManager.updateOBData(obList, oldStatus, validate);

		if (report.size() > 0) {
			Integer[] obIdArray = report.toArray(new Integer[report.size()]);
			QueueManager.notifyUpdateChangeOBStatus(obIdArray, obList.get(0).getStatus().toString());
		}
		return report;
	}

	public Phase2Service getPhase2Service() {
		return phase2Service;
	}

	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

	public String getName() {
		return name;
	}

	/**
	 * Delegates to Phase2Service.buildTreeModel for the given node, with null and false as the
	 * remaining arguments.
	 */
	public SchedTreeModel loadTreeModel(SchedNode node) throws ServiceException {
		SchedTreeModel schedTreeModel = getPhase2Service().buildTreeModel(node, null, false);
		return schedTreeModel;
	}

	/**
	 * The two-argument constructor sets the frame through here, while the no-argument constructor
	 * leaves it null.
	 */
	public void setTopFrame(JFrame frame) {
		this.frame = frame;
	}

	public JFrame getTopFrame() {
		return frame;
	}

}
