/*
 * Implements the observing-block edit callbacks on top of a tree table context: ids come from the
 * context's selected node, and errors, confirmations and cursor changes go straight to it.
 * setRunView must be called first, because the context field starts null and every method except
 * isGUI and setPerformer dereferences it.
 */
package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Performer;

import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;

public class EditOBRunViewInteractor implements EditObsBlockInteractor{



    /** Tree table context that the observing block belongs to */
    SchedJXTreeTableContext runView = null;



    /**
     * @return an Integer representing the DB id of the selected Ob in the
     * table.
     */
    public Integer getObId() {

        // Stays -1 when nothing is selected or the selected row is not an observing block node.
        Integer obId = -1;

        JXTreeNodeSchedNode selectedNode = runView.getSelectedNode();
        if (selectedNode != null) {
            if (selectedNode instanceof JXTreeNodeObsBlock) {
                JXTreeNodeObsBlock node = (JXTreeNodeObsBlock)selectedNode;
                // The cast assumes that the edge of an observing block tree node leads to an
                // ObsBlockNode; any other node type there would throw ClassCastException.
                ObsBlockNode obsBlockNode = (ObsBlockNode) node.getSchedEdge().getSchedNode();
                obId=obsBlockNode.getObId();
            }
        }
        return obId;
    }

    public Integer getParentId() {

        // Unlike getObId, the result stays null rather than -1 when there is no selection, no edge
        // or no parent node.
        Integer remoteId = null;
        JXTreeNodeSchedNode selectedNode = runView.getSelectedNode();
        if (selectedNode != null && selectedNode.getSchedEdge() != null
                            && selectedNode.getSchedEdge().getParentNode() != null) {
            remoteId = selectedNode.getSchedEdge().getParentNode().getNodeId();
        }
        return remoteId;

    }

    /**
     * Returns true if this <code>Interactor</code> is running in a GUI.
     *
     * @see alma.obops.perfint.Interactor
     */
    public boolean isGUI() {
        return true;
    }

    /**
     * The given performer is not stored.
     */
    public void setPerformer(Performer performer) {
    }

    public void displayError(String error) {
        runView.displayErrorMessage(error);
    }

    public void normalCursor() {
        runView.normalCursor();
    }


    public boolean confirmYesNo(Object source, String prompt) {
        return runView.confirm(prompt);
    }


    public void waitCursor() {
        runView.waitCursor();
    }

    public SchedJXTreeTableContext getRunView() {
        return runView;
    }

    public void setRunView(SchedJXTreeTableContext runView) {
        this.runView = runView;
    }
}
