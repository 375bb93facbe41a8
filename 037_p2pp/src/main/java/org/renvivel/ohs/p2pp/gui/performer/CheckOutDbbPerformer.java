package org.renvivel.ohs.p2pp.gui.performer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.CheckOutReport;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.DbbInteractor;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;

/**
 * Action performer to check-out schedulable objects.
 *
 */
public class CheckOutDbbPerformer extends CheckInOutPerformer {
  /** Logger object */
  private static Logger LOG = Logger.getLogger(CheckOutDbbPerformer.class);

  /**
   * perform the action/command.
   * @return null
   */
  public Object perform() {
    SchedJXTreeTableInteractor tableInteractor = (SchedJXTreeTableInteractor) this.getInteractor();

    DbbInteractor dbbInteractor = this.getDbbInteractor();

    if (OBMainView.obMainViewActive) {
      tableInteractor.displayTitledWarning("Invalid operation", "Edit OB panel is open.");
      return null;
    }

    try {
      // get selected node id's

      Integer[] remoteIds = this.getDbbInteractor().getSelectedNodeIds();
      // An empty selection does nothing and shows no message.
      if (remoteIds.length > 0) {
        boolean userConfirmed = UiUtils.confirmYesNo(this.getDbbInteractor().getComponent(),
            "Are you sure you would like to check-out the selected object(s)?");

        if (userConfirmed) {
          // The range is 0..0 and the monitor is indeterminate because the amount of work is not
          // known in advance. The frame stays on top until the finally block clears it.
          tableInteractor.startLongRunningTask("Checking-out...", 0, 0);
          tableInteractor.getProgressMonitor().showIndeterminate("Checking-out...");
          tableInteractor.getTopLevelFrame().requestFocus();
          tableInteractor.getTopLevelFrame().setAlwaysOnTop(true);
          dbbInteractor.setActionsEnabled(false);

          String username = this.getCurrentUserName();

          CheckOutReport report = this.checkOutNodes(remoteIds, username);

          if (report != null) {
            tableInteractor.displayTextDialog("Check-out", report.toString());

            // Check-out works on remote ids, while the tree is reloaded by local ids. Remote ids
            // without an association are dropped.
            Integer[] localNodeIds = findLocalIds(remoteIds);
            reloadNodes(localNodeIds);
            dbbInteractor.refresh();
          }

        }

      }

    } catch (Throwable e) {
      CheckOutDbbPerformer.LOG.error(e, e);
      // The finally block still completes the progress, re-enables actions and turns off
      // always-on-top.
      tableInteractor.handleThrowable(this.getDbbInteractor().getComponent(), e);
      return null;
    } finally {
      tableInteractor.setProgressComplete();
      dbbInteractor.setActionsEnabled(true);
      tableInteractor.getTopLevelFrame().setAlwaysOnTop(false);
    }
    return null;
  }

  /**
   * Can this context menu item be performed
   * @return return true if the item can be performed.
   */
  public boolean canPerform() {
    Integer[] remoteIds = this.getDbbInteractor().getSelectedNodeIds();

    return remoteIds.length > 0;
  }

  /**
   * The result is at most as long as the input and keeps input order. It is an empty array when no
   * remote id is known locally.
   */
  private Integer[] findLocalIds(Integer[] remoteIds) throws ServiceException {
    List<Integer> idsFound = new ArrayList<Integer>();
    for (Integer remoteId : remoteIds) {
      AssociationId assId = this.getPhase2Service().findAssociationID(remoteId);
      if (assId != null) {
        idsFound.add(assId.getLocalId());
      }
    }
    return idsFound.toArray(new Integer[idsFound.size()]);
  }

  /**
   * Checkout all the selected nodes given as parameter
   * @param selectedNodeIds The id of the selected nodes
   *
   * @param username the currently logged in user - owner of  the check
   * @return The report containing the processing status of each Scheduling objects check-out.
   * @throws ServiceException if the issue that occurs cannot be handled automatically by this program.
   */
  private CheckOutReport checkOutNodes(Integer[] selectedNodeIds, String username)
      throws ServiceException {
    CheckOutReport checkOutReport = new CheckOutReport();
    for (Integer nodeId : selectedNodeIds) {

      this.getProgressMon().showIndeterminate("check-out (ID: " + nodeId + ")");
      this.getCheckInOutService().checkOutSchedNode(checkOutReport, nodeId, null);

      Integer[] localNodeIds = this.findLocalIds(selectedNodeIds);
      if (localNodeIds != null) {
        for (Integer localId : localNodeIds) {
          this.getPhase2Service().updateSchedRepForNodeId(localId);
        }
      }

      // Cancellation is checked only after a node finishes. The current node is therefore
      // completed and kept in the report.
      if (this.getProgressMon().isOperationCancelled()) {
        break;
      }
    }
    return checkOutReport;
  }

}
