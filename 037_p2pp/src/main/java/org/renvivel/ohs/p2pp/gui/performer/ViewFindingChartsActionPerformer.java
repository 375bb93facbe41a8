package org.renvivel.ohs.p2pp.gui.performer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.findingchart.UIFindingChartBrowser;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Performer that displays the finding chart that is associated to the OB that has been selected. This is
 * the performer called by the P2PP interactor when the view finding chart action is selected.
 */
public class ViewFindingChartsActionPerformer extends SchedJXTreeActionPerformer {

    /** The finding chart display utility */
    private UIFindingChartBrowser uiFindingChartBrowser;

    public void setUiFindingChartBrowser(UIFindingChartBrowser uiFindingChartBrowser) {
        this.uiFindingChartBrowser = uiFindingChartBrowser;
    }

    /** Whether the viewer needs a chart to show (VOT's does): an OB without charts is then only told of. */
    private boolean chartRequired;

    public void setChartRequired(boolean chartRequired) {
        this.chartRequired = chartRequired;
    }

    /** The log4j logger */
    private static Logger LOG = Logger.getLogger(ViewFindingChartsActionPerformer.class);

    /**
     * Constructor.
     */
    public ViewFindingChartsActionPerformer() {
    }

    /**
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
     */
    public Object perform() {

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();
        try {
            // An open OB edit panel blocks the viewer before the wait cursor is set.
            if (OBMainView.obMainViewActive) {
                interactor.displayTitledWarning("Invalid operation", "Edit OB panel is open.");
                return null;
            }
            // The finally block restores the normal cursor even if the lookup or display fails.
            interactor.waitCursor();

            // obtain the selected ob node
            ObsBlockNode obNode = interactor.getSelectedObsBlockNode();
            // obtain the ob
            ObsBlock ob = getObsBlockService().findById(obNode.getObId());
            JXTreeNodeSchedNode node = interactor.getSelectedNode();
            // display the finding chart in a pop up viewer
            if (ob != null && chartRequired && ob.getFindingCharts().isEmpty()) {
                interactor.displayTitledWarning("Finding Charts not found", "There are no finding charts for this ob.");
            } else if (ob != null) {
                // When the node is fully locked the chart is shown with the flag false, otherwise
                // with true.
                if (super.allLocked(node)) {
                    uiFindingChartBrowser.show(ob, false, interactor);
                } else
                    uiFindingChartBrowser.show(ob, true, interactor);
            }

        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        } finally {
            interactor.normalCursor();
        }
        return null;
    }

    /**
     * The view finding chart action should only be enabled if exactly one node is selected and it is an OB.
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer#canPerform()
     */
    public boolean canPerform() {

        boolean res = true;
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        // Requires exactly one selected node and that it is an OB; getSelectedNodes is assumed not
        // to be null here.
        if (interactor.getSelectedNodes().length != 1) {
            res = false;
        } else if (!areObsObsBlockType(interactor.getSelectedNodes())) {
            res = false; // they are not all OBs
        }
        return res;
    }
}
