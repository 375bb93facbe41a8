/*
 * Computes execution times for everything reachable from the selected tree nodes and shows them as
 * one text report. Nodes are grouped by program id, and each group is passed to the verification
 * service separately. Each result is added to a shared formatter, and the progress monitor is
 * advanced once per program. The interactor must be an ExecutionTimeInteractor.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.dal.phase2.verification.ExecutionTimeReport;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.TreeTableUtils;
import org.renvivel.ohs.report.ExecutionReportFormatter;

public class ExecutionTimeActionPerformer implements Performer {

    private static final Logger LOG = Logger.getLogger(ExecutionTimeActionPerformer.class);

    private VerificationService verificationService;

    private ExecutionTimeInteractor interactor;

    @Override
    public Object perform() {

        try {

            final JXTreeNodeSchedNode[] treeNodes = interactor.getSelectedNodes();
            final Map<String, Set<SchedNode>> reachableSchedNodes = TreeTableUtils.gatherAllSchedNodes(treeNodes);
            final Set<String> programIdList = reachableSchedNodes.keySet();
            // The task size is the number of programs, matching one showProgress call per loop
            // pass.
            interactor.startLongRunningTask("calculating execution times", reachableSchedNodes.size());

            final ExecutionReportFormatter finalReport = new ExecutionReportFormatter();
            for (final String programId : programIdList) {
                final ExecutionTimeReport report = verificationService.calculateETCS(
                        reachableSchedNodes.get(programId), Boolean.valueOf(true));
                finalReport.add(report, programId);
                interactor.showProgress();
            }
            interactor.display(finalReport.toString());
        } catch (final Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        } finally {
            // Runs even on failure, so the progress monitor is always marked complete.
            interactor.finished();
        }
        // Returns TRUE whether or not the calculation succeeded.
        return Boolean.TRUE;
    }

    public void setVerificationService(final VerificationService verificationService) {
        this.verificationService = verificationService;
    }

    public void setInteractor(final Interactor interactor) {
        // Casts at injection time, so a plain Interactor fails here with ClassCastException rather
        // than later in perform.
        this.interactor = (ExecutionTimeInteractor) interactor;

    }

    public Interactor getInteractor() {
        return interactor;
    }

}
