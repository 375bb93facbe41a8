package org.renvivel.ohs.p2pp.gui.performer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.CheckOutReport;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.DbbInteractor;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Action performer to check-out schedulable objects.
 *
 */
public class CheckOutActionPerformer extends CheckInOutPerformer {
  /** Logger object */
  private static final Logger LOG = Logger.getLogger(CheckOutActionPerformer.class);

  /**
   * perform the action/command.
   * @return null
   */
  public Object perform() {
    SchedJXTreeTableInteractor tableInteractor = (SchedJXTreeTableInteractor) this.getInteractor();

    DbbInteractor dbbInteractor = this.getDbbInteractor();

    CheckOutReport report = null;

    // Check-out is refused while an OB is being edited, before the selection is even looked at.
    if (OBMainView.obMainViewActive) {
      tableInteractor.displayTitledWarning("Invalid operation", "Edit OB panel is open.");
      return null;
    }

    try {
      JXTreeNodeSchedNode[] selectedRootNodes = tableInteractor.getSelectedRootNodes();

      // These are the same rules as canPerform, but here each failure also shows its warning.
      boolean valid = this.validate(selectedRootNodes, true);
      if (valid) {
        boolean userConfirmed = tableInteractor
            .confirm("Are you sure you would like to check-out the selected object(s)?");

        if (userConfirmed) {
          // The progress maximum counts only CHECKED_IN nodes across the whole selected subtrees.
          // For example, a checked-in root with two checked-in children and one other child gives
          // 3.
          int totalNodes = this.calculateTotalNodes(selectedRootNodes);
          tableInteractor.startLongRunningTask("Checking-out...", 0, totalNodes);

          // Actions stay disabled until the finally block re-enables them, whatever the outcome.
          dbbInteractor.setActionsEnabled(false);

          String username = this.getCurrentUserName();

          report = checkOutNodes(selectedRootNodes, username);

          // by updating the expanded tree we eliminate the
          // complete refresh of the tree and thus avoid expandig
          // and collapsing the tree from the root.
          if (report != null) {
            // Expanded nodes and selected rows are read before reloadNodes replaces the tree
            // nodes, so the previous view can be restored afterwards. The last of the earlier
            // selected rows is selected again.
            JXTreeNodeSchedNode[] expandedNodes = tableInteractor.getExpandedNodes(selectedRootNodes);
            int[] indexes = tableInteractor.getSelectedRows();

            reloadNodes(selectedRootNodes);

            if (expandedNodes != null && expandedNodes.length > 0) {
              tableInteractor.expandNodes(expandedNodes);
            }

            tableInteractor.forceRowSelection(indexes[indexes.length - 1]);
            dbbInteractor.refresh();
          }

        }

      }

    } catch (Throwable e) {
      CheckOutActionPerformer.LOG.error(e, e);
      tableInteractor.setProgressComplete();
      // Once a report exists, a later failure is appended to it and shown in the report dialog
      // below instead of a separate error dialog.
      if (report == null) {
        ErrorHandler.handleThrowable(e);
      } else {
        report.addError(e.getMessage(), e);
      }
    } finally {
      tableInteractor.setProgressComplete();
      dbbInteractor.setActionsEnabled(true);
    }

    if (report != null) {
      tableInteractor.displayTextDialog("Check-out", report.toString());
    }

    // This runs on every path past the edit-panel check, including rejected selections and
    // failures.
    tableInteractor.refreshTriggerActions();
    return null;
  }

  /**
   * Can this context menu item be performed
   * @return return true if the item can be performed.
   */
  public boolean canPerform() {
    SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();
    JXTreeNodeSchedNode[] selectedRootNodes = interactor.getSelectedRootNodes();

    boolean valid = this.validate(selectedRootNodes, false);

    return valid;
  }

  /**
   * The progress monitor is inited with the total number of elements.
   *
   * @param nodes
   *            The selected nodes
   * @return The total number of checked-in elements.
   */
  private int calculateTotalNodes(JXTreeNodeSchedNode[] nodes) {
    int totalNodes = 0;
    // The recursion enters every child whatever its status, so checked-in nodes below a
    // checked-out one are still counted.
    for (JXTreeNodeSchedNode treeNode : nodes) {
      if (treeNode.getSchedEdge().getSchedNode().getStatus() == SchedNode.SchedNodeStatus.CHECKED_IN) {
        totalNodes++;
      }
      JXTreeNodeSchedNode[] children = treeNode.getChildrenList()
          .toArray(new JXTreeNodeSchedNode[treeNode.getChildrenList().size()]);
      totalNodes = totalNodes + this.calculateTotalNodes(children);
    }
    return totalNodes;
  }

  /**
   * Is the current selection valid?
   * @param selectedRootNodes array containing the selected tree nodes.
   * @param showWarning show warning messages if the validations fails.
   * @return true if the current selection is valid.
   */
  private boolean validate(JXTreeNodeSchedNode[] selectedRootNodes, boolean showWarning) {
    // Checks run in this order and stop at the first failure. They are: server reachable,
    // non-empty selection, then for each node: not a folder, can be checked out, directly under a
    // folder, run permission. With showWarning false, the checks here display nothing.
    SchedJXTreeTableInteractor tableInteractor = (SchedJXTreeTableInteractor) this.getInteractor();
    // nodes are rootnodes

    if (!this.isServerReachable()) {
      if (showWarning) {
        tableInteractor.displayTitledWarning("Network error", "The p2pp server is not reachable");
      }
      return false;
    }
    if (selectedRootNodes.length == 0) {
      if (showWarning) {
        tableInteractor.displayTitledWarning("input error", "nothing has been selected");
      }
      return false;
    }
    for (JXTreeNodeSchedNode treeNodeSchedNode : selectedRootNodes) {
      SchedEdge edge = treeNodeSchedNode.getSchedEdge();
      SchedNode node = edge.getSchedNode();

      if (node instanceof FolderNode) {
        if (showWarning) {
          tableInteractor.displayTitledWarning("Invalid selection", "Cannot check-out folders.");
        }
        return false;
      }
      if (!this.canCheckOut(treeNodeSchedNode)) {
        if (showWarning) {
          tableInteractor.displayTitledWarning("Invalid selection",
              "Object is new, already checked-out or check-in is in progress");
        }
        return false;
      }
      SchedNode parent = edge.getParentNode();
      if (!(parent instanceof FolderNode)) {
        if (showWarning) {
          tableInteractor.displayTitledWarning("Invalid selection",
              "Cannot check-out OBs that belong to containers. Please check-out the container instead");
        }
        return false;
      }

      if (!this.hasRunPermission(treeNodeSchedNode, showWarning)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checkout all the selected nodes given as parameter
   * @param nodes The selected nodes
   * @param username the currently logged in user - owner of  the check
   * @return The report containing the processing status of each Scheduling objects check-out.
   * @throws ServiceException if the issue that occurs cannot be handled automatically by this program.
   */
  private CheckOutReport checkOutNodes(JXTreeNodeSchedNode[] nodes, String username)
      throws ServiceException {
    CheckOutReport checkOutReport = new CheckOutReport();
    for (JXTreeNodeSchedNode treeNodeSchedNode : nodes) {
      SchedEdge edge = treeNodeSchedNode.getSchedEdge();
      this.getCheckInOutService().checkOutSchedNode(checkOutReport, edge, this.getProgressMon());
    }
    return checkOutReport;
  }

}
