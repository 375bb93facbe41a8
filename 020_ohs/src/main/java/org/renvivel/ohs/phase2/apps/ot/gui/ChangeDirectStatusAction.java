/*
 * Swing action that moves selected OBs straight from a given old status to ACCEPTED.
 * actionPerformed loads light OB objects for the stored ids and checks that they are all loose and
 * all in the old status. It then asks the user to confirm and starts a SwingWorker. The worker
 * sets the new status on the loaded objects, persists it through QueueManager, sends an update
 * notification and reports the outcome in a progress display. Problems before the worker starts
 * are shown as warning or error dialogs.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.ProgressInfoImpl;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.interactor.ObReportData;

public final class ChangeDirectStatusAction extends AbstractAction {

    static Logger LOG = Logger.getLogger(ChangeDirectStatusAction.class);

    /**
     * The same id array is used to load the OBs, to save their status and to send the
     * notification.
     */
    private Integer[] obIdsArray;

    /**
     * Only EXECUTED and COMPLETED trigger a status check. For any other value verification stays
     * false, and only the loose-OB rule applies.
     */
    private OBStatus.Status oldStatus;

    private static final long serialVersionUID = 1L;

    /**
     * The constructor of the class
     */
    public ChangeDirectStatusAction(String actionname, Integer[] obIdsArray, OBStatus.Status oldStatus) {

        super(actionname);

        this.obIdsArray = obIdsArray;
        this.oldStatus = oldStatus;

    }

    /**
     * Checks the selected OBs and changes their status to (+)Accepted
     */
    @Override
    public void actionPerformed(final ActionEvent ae) {

        LOG.debug("-> run");
        try {
            // The time is taken before the confirmation dialog and handed to the task, so the
            // notification carries the moment the action was triggered.
            Date time = CalendarWrapper.getCalendarTime();
            // 1. check executed status of OBs
            boolean verification = false;
            List<ObsBlock> obLightList = QueueManager.getObController().loadObLightList(obIdsArray);
            if (oldStatus.equals(OBStatus.Status.EXECUTED)) {
                // verification becomes true when QueueManager.areAllExec reports false for the
                // list, and that true value later turns into a violation message.
                verification = !QueueManager.areAllExec(obLightList);
            } else if (oldStatus.equals(OBStatus.Status.COMPLETED)) {
                verification = !QueueManager.areAllCompleted(obLightList);
            }

            // This label appears in the confirmation text, the violation messages and the internal
            // comment.
            String statusString = OBStatus.getMarkLabels(oldStatus.toString());

            List<String> preconditionViolations = getPreconiditionViolations(obLightList, statusString, verification);
            if (preconditionViolations.isEmpty()) {
                // 1. modify status
                int opt = JOptionPane.showConfirmDialog(null, "Are you sure you wish to change the status from " + statusString
                        + " to (+)Accepted for selected object(s)?");
                // 0 equals JOptionPane.YES_OPTION. No, Cancel or closing the dialog leaves
                // everything unchanged.
                if (opt == 0) {
                    // The task reads the new status from this report, and the notification carries
                    // the report with its comment naming the old status.
                    ObReportData obReportData = new ObReportData();
                    obReportData.setInternalComment("Direct Status Change " + statusString + " to (+)Accepted");
                    obReportData.setStatus(OBStatus.Status.ACCEPTED);

                    // 1. modify status of OBs
                    // 2. save via QueueManager
                    SwingWorker<Void, Void> task = new ChangeStatusTask(obLightList, obIdsArray, obReportData, time, false);
                    // execute runs doInBackground on a worker thread, so this method returns at
                    // once and the final debug log is written before the save finishes.
                    task.execute();
                }
            } else {
                // Only the first violation is shown. When both apply, the loose-OB message is
                // shown because it is added first.
                JOptionPane.showMessageDialog(null, preconditionViolations.get(0), "Warning message",
                        JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
            // Any exception from loading, checking or the dialogs ends here. Failures inside the
            // task are handled by the task itself.
            ErrorMessages.announceError(null, "", e);
        }

        LOG.debug("<- run");
    }

    /**
     * Returns the violations in a fixed order, loose-OB first and status second. An empty list
     * means the change may go ahead.
     */
    private List<String> getPreconiditionViolations(List<ObsBlock> obs, String statusString, boolean verification) {

        List<String> errorMessage = new ArrayList<String>();

        try {
            // 2. check no container
            if (!QueueManager.areAllLooseObs(obs)) {
                errorMessage
                        .add("Changing OB Status from " + statusString
                                + " to (+)Accepted is only allowed for loose OBs. " + "Please unselect all container OBs");
            }
            if (verification) {
                errorMessage.add("To successfully complete your request all selected OB must have the status "
                        + statusString);
            }

        } catch (ServiceException e) {
            // When the loose OB check throws, a violation is added so the change does not go ahead.
            LOG.error(e, e);
            errorMessage.add("The selected OBs could not be checked: " + e.getMessage());
        }
        return errorMessage;
    }

    /**
     * Implementation of abstract SwingWorker class.
     */
    class ChangeStatusTask extends SwingWorker<Void, Void> {

        /**
         * Stores references only, so the loop in doInBackground changes the same ObsBlock objects
         * that actionPerformed loaded.
         */
        public ChangeStatusTask(List<ObsBlock> obsBlockArray, Integer[] obIdArray, ObReportData obReportData, Date time,
                boolean removeFromQueue) {

            this.obsBlockArray = obsBlockArray;
            this.obIdArray = obIdArray;
            this.obReportData = obReportData;
            this.time = time;
        }

        List<ObsBlock> obsBlockArray = null;

        Integer[] obIdArray = null;

        ObReportData obReportData = null;

        Date time = null;

        /**
         * Run the long running task in the background
         * 
         * @return the result
         */
        @Override
        public Void doInBackground() {

            // The progress display is opened before any work and is closed with a message through
            // setProgressComplete on both success and failure.
            ProgressInfoImpl progress = new ProgressInfoImpl(); // ohs.gui
            progress.startLongRunningTask("Change status progress", 0, 0);

            // 1. update components
            for (int i = 0; i < obsBlockArray.size(); i++) {
                // Only the loaded objects change here. The stored status is written by saveData
                // below.
                ObsBlock obsBlock = obsBlockArray.get(i);
                obsBlock.setStatus(obReportData.getStatus());
            }

            // 2. save data to dfs
            try {
                saveData(obIdArray, obReportData, time);
                // For example, with three OBs the message starts "Number selected OBs:3." and then
                // names the mark label of the new status.
                progress.setProgressComplete("Number selected OBs:" + obsBlockArray.size() + ".\n"
                        + " Status changed successfully to '" + OBStatus.getMarkLabels(obReportData.getStatus().toString())
                        + "'");

            }
            catch (Exception e) {
                // The failure is logged and shown in the progress display instead of being thrown,
                // and doInBackground still returns null.
                String msg = "OB data not saved:\n" + e.getMessage();
                LOG.warn(msg, e);
                progress.setProgressComplete(msg);
            }
            return null;
        }
    }

    /**
     * Saving comes before notifying, so a notification is sent only after saveStatus returns
     * without throwing. The notification uses the obIdsArray field, which the task's array was
     * copied from.
     */
    private void saveData(Integer[] obIntList, ObReportData obReport, Date time) throws ServiceException, ObjectIOException {

        OBStatus.Status newStatus = obReport.getStatus();
        // If this throws, the notification is skipped and the exception reaches the task's catch
        // block.
        QueueManager.saveStatus(obIntList, newStatus);

        QueueManager.notifyUpdateChangeOBStatus(obIdsArray, newStatus.toString(), obReport, time);
    }

}
