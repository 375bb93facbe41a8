package org.renvivel.ohs.phase2.apps.ot.actions;

import alma.obops.perfint.AbstractPerformer;

import java.util.Date;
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
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ProgressInfoImpl;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.interactor.ChangeStatusInteractor;
import org.renvivel.ohs.phase2.apps.ot.interactor.ObReportData;

/**
 * The ChangeStatusAction is the command performer for the change status action. It retrieve list of selected ob from tree and update
 * throw QueueManager.updateOBData call. It build an ob list from the list of ob ids provided as parameter. It returns the
 * ObReportData entered by the user.
 * 
 */

public class ChangeStatusPerformer extends AbstractPerformer {

    private JFrame frame;
    static public final String NAME = "Change Status...";
    // The Phase2Service object that brings java server calls
    private Phase2Service phase2Service;
    private String name = NAME;

    // Do nothing constructor
    public ChangeStatusPerformer() {
    }

    class ChangeStatusTask extends SwingWorker<Void, Void> {

        private Date time;
        private boolean removeFromQueue;

        public ChangeStatusTask(List<ObsBlock> obsBlockArray, Integer[] obIdArray, ObReportData obReportData, Status oldOBStatus,
                ChangeStatusInteractor interactor, boolean removeFromQueue, Date time) {
            this.obsBlockArray = obsBlockArray;
            this.obIdArray = obIdArray;
            this.obReportData = obReportData;
            this.oldOBStatus = oldOBStatus;
            this.interactor = interactor;
            this.removeFromQueue = removeFromQueue;
            this.time = time;
        }

        List<ObsBlock> obsBlockArray = null;
        Integer[] obIdArray = null;
        ObReportData obReportData = null;
        OBStatus.Status oldOBStatus = null;
        ChangeStatusInteractor interactor = null;

        /**
         * This runs off the event thread, so the interactor and progress window are called from
         * the worker thread.
         */
        @Override
        public Void doInBackground() {
            // Get the related instance in ProgressInfo
            ProgressInfoImpl progress = new ProgressInfoImpl();
            // starts the progress popup window
            progress.startLongRunningTask("Change status progress", 0, 0);

            // The new status is set on the in-memory OBs before saving, so they already carry it
            // even if the save later fails.
            for (int t = 0; t < obsBlockArray.size(); t++) {
                ObsBlock obsBlock = obsBlockArray.get(t);
                obsBlock.setStatus(obReportData.getStatus());
            }
            try {

                List<Integer> obIdArrayResult = saveData(obsBlockArray, obIdArray, oldOBStatus, obReportData, interactor, time);
                // An empty result means no OB was updated; queues and the GUI are left unchanged.
                if (obIdArrayResult.size() > 0) {
                    Integer[] a = obIdArrayResult.toArray(new Integer[obIdArrayResult.size()]);
                    // remove the changed OBs from all queues
                    if (removeFromQueue) {
                        QueueManager.removeOBsFromAllQueues(a);
                    }

                    interactor.updateGui(obReportData.getStatus());

                    progress.setProgressComplete("Number selected OBs:" + obsBlockArray.size() + ".\n Status  changed successfully \n to '"
                            + OBStatus.getMarkLabels(obReportData.getStatus().toString()) + "'");

                } else {
                    progress.setProgressComplete("OB data not saved.");

                }

            } catch (ServiceException e) {
                String msg = "OB data not saved:\n" + e.getMessage();
                LOG.warn("Service exception saving to DB" + e.getMessage());
                progress.setProgressComplete(msg);

            } catch (Exception e) {
                String msg = "OB data not saved:\n" + e.getMessage();
                LOG.warn("Error saving to DB", e);
                progress.setProgressComplete(msg);

            }
            return null;
        }
    };

    /**
     * Array const to be used for populate the choice when a defined ob is required to change its status.
     */
    public static final OBStatus.Status[] availableStatusFromDefined = new OBStatus.Status[] { Status.REJECTED, Status.REVISIONED,
            Status.ACCEPTED, Status.CANCELLED, Status.TERMINATED };
    public static final OBStatus.Status[] availableStatusFromAborted = new OBStatus.Status[] { Status.REJECTED, Status.REVISIONED,
            Status.CANCELLED, Status.TERMINATED };
    public static final OBStatus.Status[] availableStatusFromRejected = new OBStatus.Status[] { Status.ACCEPTED, Status.CANCELLED,
            Status.TERMINATED };
    public static final OBStatus.Status[] availableStatusFromRevisioned = new OBStatus.Status[] { Status.ACCEPTED, Status.REJECTED,
            Status.CANCELLED, Status.TERMINATED };
    public static final OBStatus.Status[] availableStatusFromAccepted = new OBStatus.Status[] { Status.REJECTED, Status.REVISIONED,
            Status.CANCELLED, Status.TERMINATED };
    public static final OBStatus.Status[] availableStatusFromMustRepeat = new OBStatus.Status[] { Status.REJECTED, Status.REVISIONED,
            Status.CANCELLED, Status.TERMINATED };

    // The logger
    private static Logger LOG = Logger.getLogger(ChangeStatusPerformer.class);

    private boolean allOBsMustRepeatFlag;

    public ChangeStatusPerformer(JFrame frame, boolean allOBsMustRepeatFlag) {
        this.setTopFrame(frame);
        this.allOBsMustRepeatFlag = allOBsMustRepeatFlag;

    }

    /**
     * Performs the action for this dialog give the parameters provided in the interactor.
     */
    public Object perform() {
        ChangeStatusInteractor interactor = (ChangeStatusInteractor) getInteractor();

        Date time = interactor.getTime();

        // Set the dialog title

        interactor.setTitle("USD Change Status");

        Integer[] obIdArray = interactor.getObIds();
        List<ObsBlock> obsBlockArray = null;
        ObReportData obReportData = null;

        if (obIdArray == null || obIdArray.length == 0) {
            interactor.warnUser("no OB in selection");
            return null;
        }

        try {
            obsBlockArray = retrieveOB(obIdArray);

        } catch (ServiceException e) {
            LOG.error("OB list not retrieved", e);
            interactor.warnUser("OB list not retrieved");
            return null;
        }

        StringBuffer stringBuffer = new StringBuffer();

        // validate return true if the OB list provided by the first parameter is not empty, null free and it share the a same status
        boolean obValidated = true;

        // When validation is turned off, the list is not checked for emptiness, nulls or mixed
        // status, and the get(0) calls below rely on a non-empty list.
        if (interactor.validate()) {
            obValidated = obValidated(obsBlockArray, stringBuffer);
        }

        if (obValidated) {

            // save original status for queue manager
            Status oldOBStatus = (obsBlockArray.get(0)).getStatus();
            boolean timeLinkObInList;
            if (allOBsMustRepeatFlag) {
                // OBs that all must repeat are offered only MUST_REPEAT, and no time-link lookup
                // is made.
                interactor.openDialog(obsBlockArray.get(0), new Status[] { Status.MUST_REPEAT }, true);
            } else {
                try {
                    timeLinkObInList = isAnyTimeLinkOB(obIdArray);
                    // The time-link flag is passed on but does not currently change the options
                    // getNewStatus returns.
                    interactor.openDialog(obsBlockArray.get(0), getNewStatus(timeLinkObInList, oldOBStatus), false);
                } catch (ServiceException e) {
                    LOG.error("timeLinkObInList not retrieved", e);
                    interactor.warnUser("timeLink Ob check error");
                    return null;
                }

            }

            // A null report means the dialog was cancelled; nothing is saved and null is returned.
            obReportData = interactor.getReportData();
            if (obReportData != null) {
                // Only REJECTED and REVISIONED ask for confirmation; cancelling the confirmation
                // skips the save, but the entered report data is still returned.
                if (obReportData.getStatus().equals(Status.REJECTED) || obReportData.getStatus().equals(Status.REVISIONED)) {

                    // ask for confirmation before the OBs get removed from the queues
                    int answer = JOptionPane.showConfirmDialog(null, "Setting OBs to status '" + obReportData.getStatus()
                            + "'\nwill remove them from all queues." + "\nDo you wish to continue?", "Setting Status",
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                    if (answer == JOptionPane.OK_OPTION) {

                        // start as long running task
                        ChangeStatusTask task = new ChangeStatusTask(obsBlockArray, obIdArray, obReportData, oldOBStatus,
                                interactor, true, time);
                        // The task runs asynchronously, so this method returns before the save has
                        // finished.
                        task.execute();

                    }
                } else {
                    // start as long running task

                    ChangeStatusTask task = new ChangeStatusTask(obsBlockArray, obIdArray, obReportData, oldOBStatus, interactor, false,
                            time);
                    task.execute();

                }

            }
        } else {
            interactor.warnUser(stringBuffer.toString());
        }
        // The returned report data does not mean that the save has succeeded.
        return obReportData;
    }

    private boolean isAnyTimeLinkOB(Integer[] obIdArray) throws ServiceException {
        boolean result = false;
        List<Integer> timeLinkObIds = getPhase2Service().findTimeLinkObs(obIdArray);
        if (timeLinkObIds.size() > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the OB status options offered for the given original status.
     * 
     * @param timeLinkObInList
     *            whether any of the selected OBs is time linked
     * @param origstatus
     *            the current status of the selected OBs
     */
    public Status[] getNewStatus(boolean timeLinkObInList, Status origstatus) {
        // A status with no entry leaves the list empty, so the dialog offers no choice.
        Status comboList[] = {};

        if (origstatus.equals(Status.DEFINED)) {
            comboList = availableStatusFromDefined;
        } else if (origstatus.equals(Status.ABORTED)) {
            comboList = availableStatusFromAborted;
        } else if (origstatus.equals(Status.ACCEPTED)) {
            comboList = availableStatusFromAccepted;
        } else if (origstatus.equals(Status.REJECTED)) {
            comboList = availableStatusFromRejected;
        }
        // This is a separate if rather than else-if; this works only because the earlier branches
        // never match REVISIONED or MUST_REPEAT.
        if (origstatus.equals(Status.REVISIONED)) {
            comboList = availableStatusFromRevisioned;
        } else if (origstatus.equals(Status.MUST_REPEAT)) {
            comboList = availableStatusFromMustRepeat;
        }
        return comboList;
    }

    /**
     * Check if the OB in the list are valid for status validation
     * 
     * @param obsBlockArray
     *            the list array do check
     * @param report
     *            a StringBuffer where to put report of verification if validation fails
     * @return true if all OB share same status and are not null, as first condition, and also if the status is neither COMPLETED
     *         ,EXECUTED, as second condition
     */
    private boolean obValidated(List<ObsBlock> obsBlockArray, StringBuffer report) {
        boolean verificationOk = true;

        if (obsBlockArray.size() > 0) {

            if (obsBlockArray.get(0) != null) {
                OBStatus.Status originalStatus = (obsBlockArray.get(0)).getStatus();

                // Starts at 1 because the first OB's status is the reference; the first null or
                // mismatch stops the scan.
                for (int i = 1; i < obsBlockArray.size(); i++) {

                    ObsBlock block = obsBlockArray.get(i);
                    if (block == null) {
                        report.append("\nThe ob in list index " + i + " is null\n");
                        verificationOk = false;
                        break;
                    }
                    // A null status on any OB would throw here.
                    if (!block.getStatus().equals(originalStatus)) {
                        verificationOk = false;
                        report.append("To successfully completed your request all selected OB must have the same status\n"
                                + "The OB " + block.getObId() + " has status " + block.getStatus() + ".\n" + "The OB "
                                + obsBlockArray.get(0).getObId() + " has status " + obsBlockArray.get(0).getStatus());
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
            ObsBlock ob = obsBlockArray.get(0);

            // Only these statuses can be changed by hand; EXECUTED and COMPLETED get a separate
            // message pointing to the report action.
            if (ob.getStatus().equals(OBStatus.Status.ACCEPTED)
                    || ob.getStatus().equals(OBStatus.Status.ABORTED)
                    || ob.getStatus().equals(OBStatus.Status.REJECTED)
                    || ob.getStatus().equals(OBStatus.Status.REVISIONED)
                    || ob.getStatus().equals(OBStatus.Status.DEFINED)
                    || ob.getStatus().equals(OBStatus.Status.MUST_REPEAT)) {
                verificationOk = true;
            } else {
                if (ob.getStatus().equals(OBStatus.Status.EXECUTED) || ob.getStatus().equals(OBStatus.Status.COMPLETED)) {
                    report.append("The OB " + ob.getObId() + " has status " + ob.getStatus() + ".\n"
                            + "Status change is triggered by '" + "Create Report..." + "' action.\n");
                    verificationOk = false;
                } else {
                    report.append("The OB " + ob.getObId() + " has status " + ob.getStatus() + ".\n"
                            + "The status cannot be manually changed.\n");
                    verificationOk = false;
                }
            }
        }
        return verificationOk;
    }

    /**
     * Retrieve the list of OB according to list of ob ids
     * 
     * @param obIds
     *            the list of ob ids to be selected from DB
     * @return the list of ObsBlock successfully selected from DB
     * @throws ServiceException
     *             when any error happens
     */
    private List<ObsBlock> retrieveOB(Integer[] obIds) throws ServiceException {
        // The service decides which of the ids come back, so the list may be shorter than the id
        // array.
        return getPhase2Service().findObsBlocksForStatusChange(obIds);

    }

    /**
     * Saves the status change through the queue manager and notifies the change for the updated OBs.
     */
    private List<Integer> saveData(
            List<ObsBlock> obsBlockArray,
            Integer[] obIntList,
            OBStatus.Status oldStatus,
            ObReportData obReportData,
            ChangeStatusInteractor interactor,
            Date time)
            throws ServiceException, ObjectIOException {
        List<Integer> report;

        // When validation is off, the queue manager is told so and may update OBs with mixed
        // status.
        Boolean validate = ((interactor).validate());
        report = QueueManager.updateOBData(obsBlockArray, oldStatus, validate);
        if (report.size() > 0) {
            Integer[] obIdArray = report.toArray(new Integer[report.size()]);

            // The status string comes from the first OB, which holds the new status set in the
            // worker.
            QueueManager.notifyUpdateChangeOBStatus(obIdArray, obsBlockArray.get(0).getStatus().toString(), obReportData, time);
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

    public SchedTreeModel loadTreeModel(SchedNode node) throws ServiceException {
        SchedTreeModel schedTreeModel = this.getPhase2Service().buildTreeModel(node, null, false);

        return schedTreeModel;
    }

    public void setTopFrame(JFrame frame) {
        this.frame = frame;
    }

    public JFrame getTopFrame() {
        return frame;
    }

}
