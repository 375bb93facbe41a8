package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Contract for verifying selected OBs: gathers nodes, collects one report per item, and drives
 * progress and cancel.
 */
public interface VerifyOBInteractor extends Interactor {

    /**
     * Selected nodes as tree nodes, unlike the SchedNode collections in the gather methods.
     */
    JXTreeNodeSchedNode[] getSelectedSchedNodes();

    /**
     * Shows the collected verification report.
     */
    void showReport();

    /**
     * Starts progress running from min to max.
     */
    void startLongRunningTask(String title, int min, int max);

    /**
     * Ends the progress started by a startLongRunningTask call.
     */
    void setProgressComplete();

    /**
     * Collected report text.
     */
    String getReport();

    /**
     * Stores one report as text together with its structured form.
     */
    void add(String report, VerificationReport verifyReport);

    /**
     * Structured reports gathered by add.
     */
    Collection<VerificationReport> getReports();

    /**
     * Loops should check this and stop when it returns true.
     */
    boolean isCancelled();

    /**
     * Get the collected map of nodes to process.
     *
     * @return the collected map of sched nodes.
     */
    Map<String, Set<SchedNode>> gatherAllSchedNodes();

    /**
     * Get the collected map of nodes to process.
     *
     * @param reportSelectedOnly true collect all of the physical parents
     * @return the collected map of sched nodes.
     */
    Map<String, Set<SchedNode>> gatherAllSchedNodes(boolean reportSelectedOnly);

    /**
     * Clears the reports gathered by add.
     */
    void clearReports();

    /**
     * Monitor behind the progress calls.
     */
    ProgressMon getProgressMonitor();

    /**
     * Starts progress that has only a title and no range.
     */
    void startLongRunningTask(String s);
}
