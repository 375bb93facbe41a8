package org.renvivel.ohs.p2pp.gui.performer;

import java.util.Collection;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.CheckInReport;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.DbbInteractor;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.interactor.VerifyOBInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.springframework.richclient.application.Application;

/**
 * Performer that knows how to check objects in. It checks for wrong
 * object selection and call the two services to perform the checkin
 * and lock the object.
 */
public class CheckInActionPerformer extends CheckInOutPerformer {

    /** A Log4j. */
    private static final Logger LOG = Logger.getLogger(CheckInActionPerformer.class);

    /**
     * The interactor for verification.
     */
    private VerifyOBInteractor verifyInteractor;

    /**
     * The Service for ohsVerification.
     */
    private VerificationService verificationService;

    /**
     * {@inheritDoc}
     */
    public Object perform() {
        // Order: check instrument package, verify, confirm or ask about waivers, check in, then
        // reload the tree and restore expansion and selection.
        SchedJXTreeTableInteractor tableInteractor = (SchedJXTreeTableInteractor) getInteractor();
        DbbInteractor dbbInteractor = getDbbInteractor();

        boolean showReport = true;
        // Report keeps track of checked items
        // to present to the user

        CheckInReport report = new CheckInReport();
        // No check-in while the OB edit panel is open.
        if (OBMainView.obMainViewActive) {
            tableInteractor.displayTitledWarning("Invalid operation", "Edit OB panel is open.");
            return null;
        }

        try {
            JXTreeNodeSchedNode[] selectedRootNodes = tableInteractor.getSelectedRootNodes();
            // If a newer SchedRep exists the user must refresh the Obs Run
            checkSchedRep(report, selectedRootNodes);
            // Check report to see whether we can continue
            if (!report.hasErrors()) {
                // check whether all chosen OBs pass the verification
                boolean valid = checkValidity(report, selectedRootNodes);

                // Let the user know that the operation has started, but only if there are no
                // failed verifications
                if (valid) {
                    valid = tableInteractor.confirm("Are you sure you would like to check-in the selected object(s)?");
                } else {
                    // When verification failed, the check-in goes ahead only if the user confirms
                    // that a waiver was granted.
                    valid = validate(selectedRootNodes, false) && askAboutWaivers(report);
                }
                if (!valid) {
                    // When the user declines, no report is shown.
                    showReport = false;
                }
                if (valid) {
                    // The progress range counts each selected root and all of its descendants,
                    // matching the notches given by the check-in service.
                    int totalNodes = calculateTotalNodes(selectedRootNodes);

                    tableInteractor.onChangesFinished();
                    tableInteractor.startLongRunningTask("Checking-in...", 0, totalNodes);
                    // The report is replaced, so the earlier verification errors are not shown
                    // after a successful check-in.
                    report = checkInNodes(selectedRootNodes);
                    // After check-in, we refresh the tree
                    // 1. get the expended nodes (this is recursive)
                    JXTreeNodeSchedNode[] expandedNodes = tableInteractor.getExpandedNodes(selectedRootNodes);

                    // 2. get the selection
                    int[] indexes = tableInteractor.getSelectedRows();

                    // 3. reload the root nodes. This will collapse the tree
                    reloadNodes(selectedRootNodes);

                    // 4. expand the nodes which where selected by the user before the reload
                    if (expandedNodes != null && expandedNodes.length > 0) {
                        tableInteractor.expandNodes(expandedNodes);
                    }

                    // 5. restore the selection
                    tableInteractor.forceRowSelection(indexes[indexes.length - 1]);
                    dbbInteractor.refresh();
                }

            }
            // if there was an exception let's notify the user..
        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        } finally {
            tableInteractor.setProgressComplete();
            // Actions are re-enabled even after an error.
            dbbInteractor.setActionsEnabled(true);
        }
        if (showReport) {
            // Display the resulting report...
            tableInteractor.displayTextDialog("Check-in", report.toString());
        }
        tableInteractor.refreshTriggerActions();
        return null;
    }

    /*
     * Not possible to check-in an object if a newer Instrument Package version exists for that same run.
     * If there is, an error is added to the report telling the user to refresh the Obs Run
     */
    private boolean checkSchedRep(CheckInReport report, JXTreeNodeSchedNode[] selectedRootNodes)
            throws ServiceException {
        boolean sameSchedRep = true;
        // Stops at the first root whose OB uses an older instrument package than the latest one
        // for its run.
        for (JXTreeNodeSchedNode node : selectedRootNodes) {
            Integer schedRepId = node.getSchedEdge().getSchedNode().getSchedRepId();
            // schedRep used by the OB
            SchedRep obSchedRep = getPhase2Service().findSchedRep(schedRepId);
            // If the IDs differ, a newer package exists and check-in is refused until the run is
            // refreshed.
            SchedRep runSchedRep = getPhase2Service().findLatestSchedRepForRun(obSchedRep.getObsRun());
            sameSchedRep = obSchedRep.getId().equals(runSchedRep.getId());
            if (!sameSchedRep) {
                // There is a newer Sched Rep. The user must refresh the run.
                report.addError("It's not possible to check-in. The Observing run has a new Instrument Package version. \n"
                        + "Please Download/Refresh obs. runs and edit the OBs.");
                break;
            }
        }
        return sameSchedRep;

    }

    /**
     * Shows the failed verification reports and asks the user whether a waiver was granted.
     * 
     * @param report
     *            the report holding the verification reports
     * @return true if the user confirmed the waiver
     */
    private boolean askAboutWaivers(CheckInReport report) {
        SchedJXTreeTableInteractor tableInteractor = (SchedJXTreeTableInteractor) getInteractor();

        // Names the active frame so the waiver dialog can be found by that name.
        JFrame frame = Application.instance().getActiveWindow().getControl();
        frame.setName("askAboutWaivers");
        List<VerificationReport> reports = report.getVerificationReports();
        Formatter formatter = new Formatter(new StringBuilder(), Locale.UK);
        boolean first = true;
        for (VerificationReport nextReport : reports) {
            // Only failed, non-empty reports are listed, with a separator line between them.
            if (nextReport.passedVerification()) {
                continue;
            }
            if (nextReport.toString().trim().isEmpty()) {
                continue;
            }
            if (!first) {
                formatter.format("%s%n%n", "-----------------------------------------------");
            }
            formatter.format("%s%n%n", nextReport.toString());
            first = false;
        }
        // Only "Yes" (0) counts as granted; "No" (1) and closing the dialog (-1) do not.
        int option = tableInteractor.displayConfirmDialog("Waiver Granted?", formatter.toString());
        // Returns option = 0: Yes (grant the waiver), 1: No (don't grant waiver), -1: Cancelled (Close)
        return option == 0;

    }

    /**
     * Validates the selection and verifies the OBs, adding the failed verification reports to the report.
     */
    private boolean checkValidity(CheckInReport report, JXTreeNodeSchedNode[] selectedRootNodes)
            throws ServiceException {
        // Selection problems show warnings here, but verification still runs and can add failed
        // reports.
        boolean valid = validate(selectedRootNodes, true);

        if (!verify()) {
            Collection<VerificationReport> verificationReports = verifyInteractor.getReports();
            report.addError("Verification failed. Errors must be corrected before a check-in is possible.");
            for (VerificationReport nextReport : verificationReports) {
                report.addVerificationReport(nextReport);
            }
            valid = false;

        }

        return valid;

    }

    /**
     * Verifies the gathered sched nodes of each run and shows the verification report.
     */
    private boolean verify() {
        boolean allVerified = true;
        // The flag is passed to the verification service with every call.
        boolean updateTime = true;
        try {
            // Do the OB verification
            verifyInteractor.clearReports();

            verifyInteractor.startLongRunningTask("Verifying");

            // false is passed so gatherAllSchedNodes does not apply to all nodes.
            boolean applyToAll = false;
            Map<String, Set<SchedNode>> reachableSchedNodes = verifyInteractor.gatherAllSchedNodes(applyToAll);

            Set<String> keySet = reachableSchedNodes.keySet();

            for (String runCode : keySet) {

                Set<SchedNode> nodeSet = reachableSchedNodes.get(runCode);

                VerificationReport report = verificationService.verify(nodeSet, updateTime);
                // One failed run makes the whole result false, but the remaining runs are still
                // verified and reported.
                allVerified &= report.passedVerification();
                verifyInteractor.add(runCode, report);
                LOG.info("run code verification " + runCode);
                // Cancelling marks the result as failed, so a partly verified selection never
                // counts as passed.
                if (verifyInteractor.isCancelled()) {
                    allVerified = false;
                    break;
                }
            }

            verifyInteractor.showReport();

            return allVerified;
        } catch (Throwable e) {
            allVerified = false;
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        } finally {
            verifyInteractor.setProgressComplete();
        }
        // Reached only after a throwable; whatever allVerified holds at that point is returned.
        return allVerified;
    }

    /**
     * Counts each node plus all its descendants: a container with 3 OBs gives 4.
     */
    private int calculateTotalNodes(JXTreeNodeSchedNode[] rootNodes) {

        int totalNodes = 0;
        for (JXTreeNodeSchedNode treeNode : rootNodes) {
            totalNodes++;
            JXTreeNodeSchedNode[] children = treeNode.getChildrenList().toArray(
                    new JXTreeNodeSchedNode[treeNode.getChildrenList().size()]);
            totalNodes += calculateTotalNodes(children);
        }

        return totalNodes;

    }

    /**
     * Validates the selected elements of the tree to see whether they can be checked in.
     * 
     * @param selectedRootNodes
     *            The selected JXTreeNodeSchedNodes
     * @param showWarning
     *            Should we display warnings on the interactor.
     * @return true if valid, otherwise false.
     */
    private boolean validate(JXTreeNodeSchedNode[] selectedRootNodes, boolean showWarning) {

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

        if (!isServerReachable()) {
            if (showWarning) {
                interactor.displayTitledWarning("Network error", "The p2pp server is not reachable");
            }
            return false;
        }

        // An empty selection is rejected before the loop, which would otherwise return true.
        if (selectedRootNodes.length == 0) {
            if (showWarning) {
                interactor.displayTitledWarning("input error", "nothing has been selected");
            }
            return false;
        }

        for (JXTreeNodeSchedNode treeNodeSchedNode : selectedRootNodes) {
            SchedEdge edge = treeNodeSchedNode.getSchedEdge();
            SchedNode node = edge.getSchedNode();
            if (node instanceof FolderNode) {
                if (showWarning) {
                    interactor.displayTitledWarning("Invalid selection", "Cannot check-in folders.");
                }
                return false;
            }
            // --------------------------------
            // case my root element already checked in
            if (allLocked(treeNodeSchedNode)) {
                if (showWarning) {
                    interactor.displayTitledWarning("Invalid selection",
                            "Object(s) already checked-in or the check-out is in progress");
                }
                return false;
            }

            // --------------------------------
            SchedNode parent = edge.getParentNode();
            // making sure that the root elements are always a container
            if (!(parent instanceof FolderNode)) {
                if (showWarning) {
                    interactor.displayTitledWarning("Invalid selection",
                            "Cannot check-in OBs that belong to containers. Please check-in the container instead");
                }
                return false;
            }
            // A non-OB node with no children is an empty container and is rejected.
            if (!(node instanceof ObsBlockNode) && treeNodeSchedNode.getChildCount() == 0) {
                if (showWarning) {
                    interactor.displayTitledWarning("Invalid selection", "Cannot check-in empty containers");
                }
                return false;
            }

            // Checking that verification has been passed.
            if (!passVerification(treeNodeSchedNode, showWarning)) {
                return false;
            }

            if (!hasRunPermission(treeNodeSchedNode, showWarning)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the OB of the given node, or of its first descendant, has passed verification.
     * 
     * @param treeNodeSchedNode
     *            the node to check
     * @param showWarning
     *            Should we display warnings on the interactor.
     * @return true if verification has been passed, otherwise false.
     */
    private boolean passVerification(JXTreeNodeSchedNode treeNodeSchedNode, boolean showWarning) {
        SchedEdge edge = treeNodeSchedNode.getSchedEdge();
        SchedNode node = edge.getSchedNode();
        if (node instanceof ObsBlockNode) {
            JXTreeNodeObsBlock treeNodeObsBlock = (JXTreeNodeObsBlock) treeNodeSchedNode;
            SummaryObsBlock summary = treeNodeObsBlock.getSummaryObsBlock();

            if (summary.getVerified()) {
                return true;
            } else {
                if (showWarning) {
                    SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
                    interactor.displayTitledWarning("Invalid selection", "OB " + summary.getObId()
                            + " doesn't pass verification.");
                }
                return false;
            }
        } else {
            List<JXTreeNodeSchedNode> children = treeNodeSchedNode.getChildrenList();
            Iterator<JXTreeNodeSchedNode> childIterator = children.iterator();
            // Only one node is needed to figure out if it grandchild is an OB
            if (childIterator.hasNext()) {
                JXTreeNodeSchedNode child = childIterator.next();
                return passVerification(child, showWarning);
            }
        }
        // A container that has no OB below it fails verification.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canPerform() {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        JXTreeNodeSchedNode[] selectedRootNodes = interactor.getSelectedRootNodes();
        // Validation is done silently here because this runs on every action refresh.
        boolean valid = validate(selectedRootNodes, false);
        return valid;
    }

    /**
     * Check in a collection of selected nodes.
     * 
     * @param nodes
     *            the collection of selected nodes
     * @return a CheckinReport containing the status of each checked-in OB
     */
    private CheckInReport checkInNodes(JXTreeNodeSchedNode[] nodes) throws ServiceException {
        CheckInReport checkInReport = new CheckInReport();
        for (JXTreeNodeSchedNode treeNodeSchedNode : nodes) {
            SchedEdge edge = treeNodeSchedNode.getSchedEdge();
            getCheckInOutService().checkInSchedNode(checkInReport, edge, getProgressMon());
            // Cancelling stops before the next root, while roots already checked in stay checked
            // in.
            if (getProgressMon().isOperationCancelled()) {
                break;
            }
        }
        return checkInReport;
    }

    /**
     * Set the VerifyInteractor by Spring.
     * 
     * @param verifyInteractor
     *            The VerifyInteractor to set.
     */
    public void setVerifyInteractor(VerifyOBInteractor verifyInteractor) {
        this.verifyInteractor = verifyInteractor;
    }

    /**
     * Setter for VerificationService.
     * 
     * @param verificationService
     *            The VerificationService to set.
     */
    public void setVerificationService(VerificationService verificationService) {
        this.verificationService = verificationService;
    }

}
