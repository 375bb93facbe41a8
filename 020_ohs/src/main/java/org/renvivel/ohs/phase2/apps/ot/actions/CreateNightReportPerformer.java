/*
 * Creates night reports for the OBs selected in the interactor. It checks that the selection's
 * statuses agree, shows one report dialog seeded with the first OB, and then applies the entered
 * grade and comments to each selected OB in turn. Each OB is reloaded inside the loop, because
 * grading an OB that belongs to a Concatenation can rewrite the status of every OB in that
 * concatenation, including ones still waiting in the selection. An OB outside a concatenation gets
 * its status changed from the grade and an event logged. A concatenation member is passed, by its
 * new status, to the abort, complete or must-repeat handler. Events are logged through
 * QueueManager, and errors go both to the log and to the user.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import alma.obops.perfint.AbstractPerformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.obreport.ObIdType;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.interactor.AmbientData;
import org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractor;
import org.renvivel.ohs.phase2.apps.ot.interactor.ObReportData;

/**
 * Performer whose display name is NAME. perform() returns null on every path, so results show only
 * through the interactor, dialogs and the log.
 */
public class CreateNightReportPerformer extends AbstractPerformer {
    public static final String NAME = "Create Report...";
    /**
     * Used by getLastEvent for every OB in the loop and by loadTreeModel. It is only set through
     * setPhase2Service, so it must be injected before perform reaches the per-OB loop.
     */
    private Phase2Service phase2Service;
    private String name = NAME;
    private static Logger LOG = Logger.getLogger(CreateNightReportPerformer.class);

    /**
     * Accepts the selection only if every OB has the same status as the first one and, when more
     * than one OB is selected, that status is EXECUTED. On the first mismatch it announces an
     * error naming that OB and returns false. For example EXECUTED, EXECUTED passes, while
     * EXECUTED, COMPLETED fails at the second OB. get(0) needs at least one OB in the list.
     */
    private boolean validateStatusObs(List<ObsBlock> obLightList) throws ServiceException {
        ObsBlock ob = obLightList.get(0);
        if (obLightList.size() > 1) {
            if (!ob.getStatus().equals(Status.EXECUTED)) {
                ErrorMessages.announceError(null,"More than one OB selected. OBs should have X status. \nOB:" + ob.getObId() + " has status:" + ob.getStatus());
                return false;
            }
        }
        for (ObsBlock obsBlock : obLightList) {
            if (!ob.getStatus().equals(obsBlock.getStatus())) {
                ErrorMessages.announceError(null,"OBs should have X status.\nOB:" + obsBlock.getObId() + " has status:" + obsBlock.getStatus());
                return false;
            }
        }

        return true;
    }


    /**
     * Runs the whole report flow. A failed validation or a cancelled dialog ends it before
     * anything is written. A ServiceException for one OB is reported and the loop moves on. Any
     * other exception, or a failed abort check, stops all remaining OBs.
     */
    public Object perform() {
        CreateNightReportInteractor interactor = (CreateNightReportInteractor) getInteractor();
        // Get the selection
        Integer[] obIdList = interactor.getObIdList();
        // With no selection there is nothing to report, so the user is warned and nothing is
        // loaded.
        if (obIdList == null || obIdList.length == 0) {
            interactor.warnUser("no OB in selection");
            return null;
        }
        try {
            // 0- Get the real status OB
            List<ObsBlock> obLightList = QueueManager.getObController().loadObLightListWithTiList(obIdList);
            if (!validateStatusObs(obLightList)) {
                return null;
            }
            // One timestamp, taken before the dialog opens, is used for every event lookup and
            // every logged event in this report.
            Date currentTime = CalendarWrapper.getCalendarTime();
            AmbientData ambientData = null;

            // The dialog will be set with the status of the first OB
            ObsBlock obFirst = obLightList.get(0);
            // The status the dialog was prepared for. Later, an OB is graded by this report only
            // while its reloaded status still equals this value.
            Status originalStatus = obFirst.getStatus();

            interactor.setSetting(obFirst, ambientData);
            interactor.askForData();
            ObReportData obData = interactor.getReportData();
            // A null report means the user cancelled the dialog, so nothing is changed.
            if (obData == null) { return null; }
            // 1- Loop for each OB
            for (Integer obId : obIdList) {
                ObsBlock ob = QueueManager.getObController().loadOBLight(obId);
                try {
                    // In a multi-OB report, an OB that is no longer EXECUTED is skipped with only
                    // a debug message. This happens, for example, when an earlier OB in the same
                    // concatenation already changed it.
                    if (obLightList.size() > 1) {
                        if (!ob.getStatus().equals(Status.EXECUTED)) {
                            LOG.debug("More than one OB selected. OBs should have X status. \nOB:" + ob.getObId() + " has status:" + ob.getStatus()+". Skip this change");
                            continue;
                        }
                    }

                    Status currentObStatus = ob.getStatus();
                    // 1.1- get the last status event of the ObId

                    ObEvent lastEvent = getLastEvent(ob, currentTime);
                    // 1.2- Validations
                    if (currentObStatus.equals(Status.ABORTED)) {
                        // A failed abort check returns from perform, so the OBs after this one in
                        // the selection are left unprocessed.
                        if (!validateAbortFlow(currentTime, lastEvent)) {
                            return null;
                        }

                    }

                    // Only matters for COMPLETED concatenation members whose status before grading
                    // was EXECUTED.
                    boolean isPropagated = interactor.isPropagated();

                    // 1.3- Create Report
                    SchedNode parentNode = QueueManager.getObController().loadParent(obId);
                    if (parentNode != null && parentNode instanceof Concatenation) {
                        // If the status is unchanged since the dialog, the new status is derived
                        // from the current status and the grade. It is set on the in-memory OB
                        // together with the grade. addReportToConcatenation then branches on that
                        // new status, with currentObStatus passed as the status before grading.
                        if (originalStatus.equals(currentObStatus)) {
                            Status newStatus = QueueManager.statusFromGrade(originalStatus, obData.getGrade());
                            ob.setStatus(newStatus);
                            ob.setObsGrade(obData.getGrade());
                            addReportToConcatenation(interactor, ob, currentTime, currentObStatus, obData, isPropagated, parentNode, obData.getGrade());
                        } else {
                            // If the status was already changed, for example by an earlier
                            // concatenation update, only an event is logged. Its status is derived
                            // from obFirst's status and the grade, and the OB itself is not saved.
                            Status status = QueueManager.statusFromGrade(obFirst.getStatus(), obData.getGrade());
                            notifyUpdateOb(interactor, currentTime, status, ob.getObId(), obData);
                        }
                    } else {
                        if (originalStatus.equals(currentObStatus)) {
                            // A standalone OB is saved only if its status still matches, but its
                            // event is logged in either case, with the status derived from the
                            // first OB.
                            saveObData(interactor, ob, currentObStatus, obData);
                        }
                        Status status = QueueManager.statusFromGrade(obFirst.getStatus(), obData.getGrade());
                        notifyUpdateOb(interactor, currentTime, status, ob.getObId(), obData);
                    }

                } catch (ServiceException e) {
                    // A per-OB service error does not stop the loop, so the next selected OB is
                    // still processed.
                    String msg = "Error adding report for the OB " + ob.getObId() + ": " + e.getMessage();
                    LOG.error(msg);
                    interactor.warnUser(msg);
                }
            }

            return null;
        } catch (Exception e) {
            // Any other failure, including an ObjectIOException from saving, ends the whole
            // report.
            String msg = "Error creating night report: " + e.getMessage();
            LOG.error(msg, e);
            interactor.warnUser(msg);
            return null;
        }
    }

    /**
     * Branches on the OB's status after grading, which perform has already set. ABORTED, COMPLETED
     * and MUST_REPEAT each have a handler. Any other status just gets an event logged with that
     * status.
     */
    private void addReportToConcatenation(CreateNightReportInteractor interactor, ObsBlock ob, Date currentTime, Status originalObStatus, ObReportData obData, boolean isPropagated, SchedNode parentNode, String grade)
            throws ServiceException, ObjectIOException {
        if (ob.getStatus().equals(Status.ABORTED)) {
            createReportForAbortedConcatenationObs(interactor, ob, currentTime, obData, parentNode, grade);
        } else if (ob.getStatus().equals(Status.COMPLETED)) {
            createReportForCompletedConcatenationObs(interactor, ob, currentTime, originalObStatus, obData, isPropagated, parentNode, grade);

        } else if (ob.getStatus().equals(Status.MUST_REPEAT)) {
            createReportForMustRepeatConcatenationObs(interactor, ob, currentTime, originalObStatus, obData, parentNode, grade);
        } else {
            notifyUpdateOb(interactor, currentTime, ob.getStatus(), ob.getObId(), obData);
        }

    }

    /**
     * CreateReportForCompletedConcatenationObs. If the OB was EXECUTED and the grade is propagated, the whole
     * concatenation is modified; otherwise only this OB is updated and its event logged.
     * 
     * @param interactor
     * @param ob
     * @param time
     * @param originalObStatus
     * @param obData
     * @param isPropagated
     * @param parentNode
     * @param grade
     * @throws ObjectIOException
     * @throws ServiceException
     */
    protected void createReportForCompletedConcatenationObs(CreateNightReportInteractor interactor, ObsBlock ob, Date time, Status originalObStatus, ObReportData obData, boolean isPropagated, SchedNode parentNode,
            String grade) throws ServiceException, ObjectIOException {

        // isPropagated only counts when the OB was EXECUTED before grading. In every other case
        // only this OB is saved and logged as COMPLETED.
        if (originalObStatus.equals(Status.EXECUTED) && isPropagated) {
            String privateComment = "Grade " + grade + " of OB " + ob.getObId() + " propagated.";
            modifyConcatenation(interactor, time, ob, obData, parentNode, grade, privateComment);
        } else {
            saveObData(interactor, ob, originalObStatus, obData);
            notifyUpdateOb(interactor, time, Status.COMPLETED, ob.getObId(), obData);
        }
    }

    /**
     * Only an OB that was EXECUTED before grading can affect its concatenation. Grade "C"
     * re-grades the whole concatenation. Grade "X" saves and logs just this OB as MUST_REPEAT. Any
     * other grade only logs an event, with a note put in front of the internal comment. An OB with
     * any other prior status just gets a MUST_REPEAT event.
     */
    protected void createReportForMustRepeatConcatenationObs(CreateNightReportInteractor interactor, ObsBlock ob, Date time, Status originalObStatus, ObReportData obData, SchedNode parentNode, String grade)
            throws ServiceException, ObjectIOException {
        if (originalObStatus.equals(Status.EXECUTED)) {
            // The grade is dereferenced directly here, so it must not be null on this path.
            if (obData.getGrade().equals("C")) {
                String privateComment = "Poor execution of OB " + ob.getObId() + " triggered QC grade and state change.";
                modifyConcatenation(interactor, time, ob, obData, parentNode, grade, privateComment);
            } else if (obData.getGrade().equals("X")) {
                saveObData(interactor, ob, Status.MUST_REPEAT, obData);
                notifyUpdateOb(interactor, time, Status.MUST_REPEAT, ob.getObId(), obData);
            } else {
                obData.setInternalComment("Should never happen: please inform development team. Grade: " + obData.getGrade() + obData.getInternalComment());
                notifyUpdateOb(interactor, time, Status.MUST_REPEAT, ob.getObId(), obData);
            }
        } else {
            notifyUpdateOb(interactor, time, Status.MUST_REPEAT, ob.getObId(), obData);
        }
    }

    protected void createReportForAbortedConcatenationObs(CreateNightReportInteractor interactor, ObsBlock ob, Date time, ObReportData obData, SchedNode parentNode, String grade) throws ServiceException,
            ObjectIOException {
        // The dialog's concatenation-aborted flag decides whether the abort spreads to every OB of
        // the concatenation or stays with this OB.
        if (obData.isConcatenationAborted()) {
            abortConcatenation(interactor, time, ob, obData, parentNode, grade);
        } else {
            saveObData(interactor, ob, Status.ABORTED, obData);
            notifyUpdateOb(interactor, time, Status.ABORTED, ob.getObId(), obData);
        }
    }

    /**
     * Applies the grade through QueueManager.changeStatusFromGrade and refreshes the GUI. Nothing
     * is saved when the given prior status is DEFINED, ACCEPTED, REJECTED, REVISIONED, CANCELLED,
     * TERMINATED or FAILED, or when the grade is null. Returns the grade read from obData.
     */
    private String saveObData(CreateNightReportInteractor interactor, ObsBlock ob, Status originalObStatus, ObReportData obData) throws ServiceException, ObjectIOException {
        String grade = obData.getGrade();
        if (!originalObStatus.equals(Status.DEFINED) && !originalObStatus.equals(Status.ACCEPTED) && !originalObStatus.equals(Status.REJECTED) && !originalObStatus.equals(Status.REVISIONED)
                && !originalObStatus.equals(Status.CANCELLED) && !originalObStatus.equals(Status.TERMINATED) && !originalObStatus.equals(Status.FAILED)) {
            if (grade != null) {
                QueueManager.changeStatusFromGrade(ob, grade);
                interactor.reloadGui();
            } else {
                LOG.info(" Grade is null. OB:" + ob + ".");
            }
        }
        return grade;
    }

    /**
     * Returns the latest event at or before currentTime, comparing in whole seconds. Events are
     * sorted by ObEvent's natural ordering and walked from the end. For example, with times 100,
     * 200 and 300 and a current time of 250, it skips 300 and returns 200. If every event is
     * later, the loop ends on the first sorted event and returns it. With no events it returns
     * null. Callers must therefore recheck the time.
     */
    private ObEvent getLastEvent(ObsBlock ob, Date currentTime) throws ServiceException {
        long timeSeconds = currentTime.getTime() / 1000; // Convert to seconds
        ObEvent lastEvent = null;
        List<ObEvent> eventsByObId = getPhase2Service().findObEventsByObId(ob.getObId());
        Collections.sort(eventsByObId);
        for (int i = eventsByObId.size() - 1; i >= 0; i--) {
            ObEvent obEvent = eventsByObId.get(i);
            lastEvent = obEvent;
            if (obEvent.getEventTime() <= timeSeconds) {
                break;
            }

        }
        return lastEvent;
    }

    /**
     * Returns false, after explaining the problem, only when a last event exists at or before
     * currentTime and its status is not ABORTED. When there is no such event, including null or
     * the later-than-now fallback from getLastEvent, it announces that the event was not found but
     * still returns true, so the report goes ahead.
     */
    private boolean validateAbortFlow(Date currentTime, ObEvent lastEvent) {
        long timeSeconds = currentTime.getTime() / 1000; // Convert to seconds

        if (lastEvent != null && lastEvent.getEventTime() <= timeSeconds) {
            if (!lastEvent.getObEventRegister().getStatus().equals(Status.ABORTED)) {
                ErrorMessages.announceError(null, "The OB was loaded with status  " + Status.ABORTED.name() + ".\n"
                        + " Last event before current time " + currentTime + " has status: " + lastEvent.getObEventRegister().getStatus() + "; time: "
                        + Convert.longToISODate(lastEvent.getEventTime()) + ".\n The status should be " + Status.ABORTED.name() + ".\n"
                        + " The comment associated to this " + Status.ABORTED.name() + " event is not possible.\n Please use NLT to enter the comment.");
                return false;
            }
        } else {
            // it is ok
            ErrorMessages.announceError(null, "Last event before current time " + currentTime + " not found: " + lastEvent);
        }
        return true;
    }

    /**
     * Logs a status-change event for one OB. Failures are logged and shown to the user but never
     * thrown, so the caller carries on as if the call succeeded.
     */
    private void notifyUpdateOb(CreateNightReportInteractor interactor, Date time, Status status, Integer obId, ObReportData obData) {
        try {
            QueueManager.notifyUpdateOBStatus(obId, status.toString(), obData, time);
        } catch (Exception e) {
            String msg = "OB '" + obId + "' event log not saved.\n" + e.getMessage();
            LOG.error(msg, e);
            interactor.warnUser(msg);
        }
    }

    /**
     * Aborts the whole concatenation: all its OBs get the status and grade of the given OB, are removed from the
     * OT exec sequence and get an event logged.
     * 
     * @param interactor
     * @param time
     * @param ob
     * @param obData
     * @param parentNode
     * @param grade
     * @throws ObjectIOException
     * @throws ServiceException
     */
    private void abortConcatenation(CreateNightReportInteractor interactor, Date time, ObsBlock ob, ObReportData obData, SchedNode parentNode, String grade) throws ServiceException, ObjectIOException {
        TreeSet<Integer> otherConcatenationObSet = new TreeSet<Integer>();
        Integer[] otherConcatenationObArray = new Integer[1];

        TreeSet<ObIdType> obTmpSet = null;
        // The returned set is iterated in its sorted order. The triggering OB is told apart only
        // by comparing ids with ob.
        obTmpSet = QueueManager.addConcatenationOBs(parentNode);

        // Each other OB takes the triggering OB's status and grade and is written at once, one by
        // one. The triggering OB itself is not written here.
        for (ObIdType obIdType : obTmpSet) {
            if (!obIdType.getId().equals(ob.getObId())) {
                otherConcatenationObSet.add(obIdType.getId());
                // Update the status and obsGrage for all Abort Concatenation
                // OBs
                ObsBlock obsBlockLight = QueueManager.getObController().getPhase2Service().findObsBlockLight(obIdType.getId());
                obsBlockLight.setStatus(ob.getStatus());
                obsBlockLight.setObsGrade(ob.getObsGrade());
                QueueManager.getObController().updateObLight(obsBlockLight);
            }
        }
        // Copies every id in the set's order, the triggering OB included, for removal from the
        // exec sequence.
        Integer[] allObConcatenationId = new Integer[obTmpSet.size()];
        Iterator<ObIdType> cursor = obTmpSet.iterator();
        int i = 0;
        while (cursor.hasNext()) {
            ObIdType obIdType = cursor.next();
            allObConcatenationId[i] = obIdType.getId();
            i++;
        }

        // toArray replaces the one-element initial array. The result holds only the other OBs.
        otherConcatenationObArray = otherConcatenationObSet.toArray(new Integer[otherConcatenationObSet.size()]);

        // Delete all concatenation from OT exec sequence
        QueueManager.deleteOBFromOTExecSequence(allObConcatenationId);

        try {
            Integer[] obIdAborted = new Integer[] { ob.getObId() };
            // The triggering OB's event is logged first. It carries the user's comments and
            // constraints, plus a note put in front of the internal comment.
            obData.setInternalComment("Concatenation completed; triggering OB " + ob.getObId() + "\n" + obData.getInternalComment());
            QueueManager.notifyUpdateChangeOBStatus(obIdAborted, ob.getStatus().toString(), obData, time);
            // obData is overwritten only after that first event. The other OBs' events therefore
            // get an empty public comment, a fixed internal comment and NA for every weather
            // constraint. obData stays changed after return.
            obData.setPublicComment("");
            obData.setInternalComment("Aborted OB " + ob.getObId() + " triggered state change");
            obData.airmassConstraint(ObReport.WeatherCondition.NA.getType());
            obData.fliConstraint(ObReport.WeatherCondition.NA.getType());
            obData.moonConstraint(ObReport.WeatherCondition.NA.getType());
            obData.seeingConstraint(ObReport.WeatherCondition.NA.getType());
            obData.skyConstraint(ObReport.WeatherCondition.NA.getType());
            obData.twilightConstraint(ObReport.WeatherCondition.NA.getType());
            QueueManager.notifyUpdateChangeOBStatus(otherConcatenationObArray, ob.getStatus().toString(), obData, time);
        } catch (Exception e) {
            String msg = "OB '" + ob.getObId() + "' event log not saved.\n" + e.getMessage();
            LOG.error(msg, e);
            interactor.warnUser(msg);

        }
    }

    /**
     * modifyConcatenation: 1- Modify the status for all concatenation OBs (fails if one of them is started) 2- Delete
     * them from the OT exec sequence 3- Log the status change events
     * 
     * @param interactor
     * @param time
     * @param ob
     * @param obData
     * @param parentNode
     * @param grade
     * @param msg
     *            is the internal comment for the modified OBs
     * @throws ObjectIOException
     * @throws ServiceException
     */
    private void modifyConcatenation(CreateNightReportInteractor interactor, Date time, ObsBlock ob, ObReportData obData, SchedNode parentNode, String grade, String msg) throws ServiceException, ObjectIOException {
        TreeSet<Integer> otherConcatenationObSet = new TreeSet<Integer>();
        Integer[] otherConcatenationObArray = new Integer[1];

        TreeSet<ObIdType> obTmpSet = null;
        obTmpSet = QueueManager.addConcatenationOBs(parentNode);
        List<ObsBlock> concatenationObList = new ArrayList<ObsBlock>();
        // The first pass loads every OB of the concatenation, the triggering OB included. It
        // throws before anything is written if any of them is STARTED. The new status and grade
        // are only applied in memory here.
        for (ObIdType obIdType : obTmpSet) {
            if (!obIdType.getId().equals(ob.getObId())) {
                otherConcatenationObSet.add(obIdType.getId());
            }
            // Update the status and obsGrage for all Concatenation
            // OBs
            ObsBlock obsBlockLight = QueueManager.getObController().getPhase2Service().findObsBlockLight(obIdType.getId());
            if (obsBlockLight.getStatus().equals(Status.STARTED)) {
                throw new ServiceException("OB " + obsBlockLight.toString() + " in status (S)tarted. Cannot modify the Concatenation.");
            }
            obsBlockLight.setStatus(ob.getStatus());
            obsBlockLight.setObsGrade(ob.getObsGrade());
            concatenationObList.add(obsBlockLight);
        }
        // The second pass writes every loaded OB, so the STARTED check has covered the whole
        // concatenation before the first update.
        for (ObsBlock obsBlockLight : concatenationObList) {
            QueueManager.getObController().updateObLight(obsBlockLight);
        }

        Integer[] allObConcatenationId = new Integer[obTmpSet.size()];
        Iterator<ObIdType> cursor = obTmpSet.iterator();
        int i = 0;
        while (cursor.hasNext()) {
            ObIdType obIdType = cursor.next();
            allObConcatenationId[i] = obIdType.getId();
            i++;
        }

        otherConcatenationObArray = otherConcatenationObSet.toArray(new Integer[otherConcatenationObSet.size()]);

        // Delete all concatenation from OT exec sequence
        QueueManager.deleteOBFromOTExecSequence(allObConcatenationId);

        try {
            Integer[] obIdModified = new Integer[] { ob.getObId() };
            // The triggering OB's event keeps the user's comments, with msg put in front of the
            // internal comment.
            obData.setInternalComment(msg + "\n" + obData.getInternalComment());
            QueueManager.notifyUpdateChangeOBStatus(obIdModified, ob.getStatus().toString(), obData, time);
            // For the other OBs' events, every constraint is then set to NA, the internal comment
            // becomes msg alone and the public comment is cleared.
            obData.airmassConstraint(ObReport.WeatherCondition.NA.getType());
            obData.fliConstraint(ObReport.WeatherCondition.NA.getType());
            obData.moonConstraint(ObReport.WeatherCondition.NA.getType());
            obData.seeingConstraint(ObReport.WeatherCondition.NA.getType());
            obData.skyConstraint(ObReport.WeatherCondition.NA.getType());
            obData.twilightConstraint(ObReport.WeatherCondition.NA.getType());
            obData.setInternalComment(msg);
            obData.setPublicComment("");
            QueueManager.notifyUpdateChangeOBStatus(otherConcatenationObArray, ob.getStatus().toString(), obData, time);
        } catch (Exception e) {
            String msg1 = "OB '" + ob.getObId() + "' event log not saved.\n" + e.getMessage();
            LOG.error(msg1, e);
            interactor.warnUser(msg1);

        }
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
     * Builds a scheduling tree model for node through the injected service. perform does not call
     * it.
     */
    public SchedTreeModel loadTreeModel(SchedNode node) throws ServiceException {
        SchedTreeModel schedTreeModel = getPhase2Service().buildTreeModel(node, null, false);
        return schedTreeModel;
    }
}
