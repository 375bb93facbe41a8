/*
 * Asks the interactor for the scheduling nodes grouped by run, verifies each run's set through the
 * verification service, files each report under its run key, and shows them all at the end. The
 * result is the AND of every run's pass flag. A cancel or any Throwable forces it to false, and
 * the progress display is completed in every case.
 */
package org.renvivel.ohs.gui.performer;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.VerifyOBInteractor;

/**
 * Verifies the OBs of the selected runs (of all the runs shown, with apply
 * to all), run by run, collects each run's verification report in the
 * interactor and shows them. The result is true when every run passed.
 */
public class VerifyOBActionPerformer extends ActionPerformer {

    private static final Logger LOG = Logger.getLogger(VerifyOBActionPerformer.class);

    private VerificationService verificationService;

    private boolean applyToAll;

    /** passed to the verification service: whether execution times are calculated */
    private boolean updateTime = true;

    public Object perform() {
        VerifyOBInteractor interactor = (VerifyOBInteractor) getInteractor();
        // Starts true, so an empty map of runs gives true.
        boolean allVerified = true;
        try {
            // Reports from an earlier call are dropped before the new ones are added.
            interactor.clearReports();
            interactor.startLongRunningTask("Verifying");
            Map<String, Set<SchedNode>> runNodes = interactor.gatherAllSchedNodes(applyToAll);
            for (Map.Entry<String, Set<SchedNode>> run : runNodes.entrySet()) {
                VerificationReport report = verificationService.verify(run.getValue(), updateTime);
                // Once a run fails the flag stays false, but the remaining runs are still verified
                // and reported.
                allVerified &= report.passedVerification();
                interactor.add(run.getKey(), report);
                LOG.info("run code verification " + run.getKey());
                // Checked after the run's report has been added, so a cancel keeps the reports
                // made so far. It also makes the result false even when all of them passed.
                if (interactor.isCancelled()) {
                    allVerified = false;
                    break;
                }
            }
            // Reached only when no exception was thrown.
            interactor.showReport();
        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
            allVerified = false;
        } finally {
            // Pairs with startLongRunningTask on both normal and exceptional exit.
            interactor.setProgressComplete();
        }
        return Boolean.valueOf(allVerified);
    }

    public void setVerificationService(VerificationService verificationService) {
        this.verificationService = verificationService;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    public void setUpdateTime(boolean updateTime) {
        this.updateTime = updateTime;
    }
}
