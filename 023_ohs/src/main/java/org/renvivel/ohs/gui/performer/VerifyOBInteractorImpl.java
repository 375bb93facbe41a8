package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Performer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.interactor.VerifyOBInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.TreeTableUtils;
import org.renvivel.ohs.report.VerificationReportFormatter;

/**
 * The verification of the OBs selected in the runs tree: the nodes, the progress and the dialogs
 * come from the tree's interactor; one report is kept per run.
 */
public class VerifyOBInteractorImpl implements VerifyOBInteractor {

    private SchedJXTreeTableInteractor delegate;

    private Map<String, VerificationReport> reports = new LinkedHashMap<String, VerificationReport>();

    public void setDelegate(final SchedJXTreeTableInteractor delegate) {
        this.delegate = delegate;
    }

    public JXTreeNodeSchedNode[] getSelectedSchedNodes() {
        return delegate.getSelectedNodes();
    }

    public void showReport() {
        delegate.displayTextDialog("Verification Report", getReport());
    }

    public void startLongRunningTask(String title, int min, int max) {
        delegate.startLongRunningTask(title, min, max);
    }

    public void startLongRunningTask(String title) {
        delegate.startLongRunningTask(title, 0, 0);
    }

    public void setProgressComplete() {
        delegate.setProgressComplete();
    }

    public String getReport() {
        VerificationReportFormatter formatter = new VerificationReportFormatter();
        for (Map.Entry<String, VerificationReport> entry : reports.entrySet()) {
            formatter.add(entry.getValue(), entry.getKey());
        }
        return formatter.toString();
    }

    public void add(String runName, VerificationReport report) {
        if (reports.containsKey(runName)) {
            reports.get(runName).appendReport(report);
        } else {
            reports.put(runName, report);
        }
    }

    public Collection<VerificationReport> getReports() {
        return reports.values();
    }

    public boolean isCancelled() {
        return delegate.isOperationCancelled();
    }

    public Map<String, Set<SchedNode>> gatherAllSchedNodes() {
        return TreeTableUtils.gatherAllSchedNodes(getSelectedSchedNodes());
    }

    public Map<String, Set<SchedNode>> gatherAllSchedNodes(boolean reportSelectedOnly) {
        return gatherAllSchedNodes();
    }

    public void clearReports() {
        reports.clear();
    }

    public ProgressMon getProgressMonitor() {
        return delegate.getProgressMonitor();
    }

    public boolean isGUI() {
        return true;
    }

    public void setPerformer(Performer performer) {
    }
}
