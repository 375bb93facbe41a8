package org.renvivel.ohs.p2pp.gui.performer;

import org.acegisecurity.Authentication;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.phase2.service.CheckInOutServiceClient;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.security.ApplicationSecurityManager;

/**
 * The Class CheckInOutPerformer is a common base class for the check-in and check-out
 * performers. It provides a couple of tool methods that are common to them, and bean setters
 * which are common too.
 */
abstract class CheckInOutPerformer extends SchedJXTreeActionPerformer implements ServerDependentPerformer {

    /** A Log4j. */
    private static final Logger LOG = Logger.getLogger(CheckInOutPerformer.class);

    /**
     * Base for the check-in and check-out performers, holding the service, the progress monitor
     * and the server-reachable flag.
     */
    private CheckInOutServiceClient checkInOutService;

    /**
     * The progress monitor for displaying progress for long tasks.
     */
    private ProgressMon progressMon;

    /** A flag for the server is reachable or not */
    private boolean isServerReachable = true;

    @Override
    protected String getCurrentUserName() {
        ApplicationSecurityManager sm = (ApplicationSecurityManager) Application.services().getService(
                ApplicationSecurityManager.class);
        Authentication auth = sm.getAuthentication();
        String currentUserName = null;
        // Returns null if there is no authentication or it is not authenticated.
        if (auth != null && auth.isAuthenticated()) {
            currentUserName = auth.getName();
        }
        return currentUserName;
    }

    /**
     * @return the checkInOutService
     */
    protected CheckInOutServiceClient getCheckInOutService() {
        return checkInOutService;
    }

    /**
     * Sets the check in out service.
     * 
     * @param checkInOutService
     *            the checkInOutService to set
     */
    public void setCheckInOutService(CheckInOutServiceClient checkInOutService) {
        this.checkInOutService = checkInOutService;
    }

    /**
     * Sets the progress monitor.
     * 
     * @param progressMon
     *            the progressMon to set
     */
    public void setProgressMon(ProgressMon progressMon) {
        this.progressMon = progressMon;
    }

    /**
     * Gets the progress monitor.
     * 
     * @return the progressMon
     */
    protected ProgressMon getProgressMon() {
        // Logs at info level on every call, including from loops.
        LOG.info("getProgressMon()");
        return progressMon;
    }

    /**
     * Checks if the server is reachable.
     * 
     * @return true if the server is reachable otherwise false.
     */
    protected boolean isServerReachable() {
        return isServerReachable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setServerReachable(boolean isServerReachable) {
        this.isServerReachable = isServerReachable;
    }

    /**
     * Checks whether the PI has rights over a run to perform an action on the given node.
     * 
     * @param treeNodeSchedNode
     *            the node on which we want to perform an action.
     * @param showWarning
     *            true if warnings should be displayed on the interactor.
     * @return true if the PI has run permission to perform the action, otherwise false.
     */
    protected boolean hasRunPermission(JXTreeNodeSchedNode treeNodeSchedNode, boolean showWarning) {
        SchedEdge edge = treeNodeSchedNode.getSchedEdge();
        SchedNode node = edge.getSchedNode();
        // A revoked permission on any folder up to the tree root blocks the action.
        if (node instanceof FolderNode
                && ((FolderNode) node).getPermissionType().equals(FolderNode.PermissionType.REVOKED)) {
            if (showWarning) {
                SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
                interactor.displayTitledWarning("Invalid selection",
                        "Cannot check-in/check-out OBs that belong to a Revoked Run.");
            }
            return false;
        }

        // Walks the parents recursively; reaching the root without finding a revoked folder means
        // the action is allowed.
        if (treeNodeSchedNode.getParent() != null) {
            JXTreeNodeSchedNode parent = treeNodeSchedNode.getParent();
            return hasRunPermission(parent, showWarning);
        }
        return true;
    }
}
