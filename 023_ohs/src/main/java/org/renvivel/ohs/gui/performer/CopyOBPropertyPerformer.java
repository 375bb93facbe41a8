/*
 * Copies one property of a selected observation or calibration block to the clipboard, with the
 * kind of property set by the type field. perform shows a titled warning for any other selection.
 * canPerform enables the action only when a single block node is selected.
 */
package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.Clipboard;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class CopyOBPropertyPerformer extends SchedJXTreeActionPerformer {

    /**
     * Kind of property to copy, passed to copyToClipboard; it stays null until setType is called.
     */
    private Clipboard.CopyType type;

    public Object perform() {
        SchedJXTreeTableInteractor interactor =
                (SchedJXTreeTableInteractor) getInteractor();
        JXTreeNodeSchedNode treeNodeSchedNode = interactor.getSelectedNode();
        // A null selection also fails the instanceof test, so an empty or non-block selection gets
        // the warning.
        if ((treeNodeSchedNode != null) && 
            (treeNodeSchedNode instanceof JXTreeNodeObsBlock)) {
            interactor.copyToClipboard(treeNodeSchedNode, type);
        } else {
            interactor.displayTitledWarning("Invalid Selection", 
                "Please select an Observation/Calibration Block");
        }
        return null;
    }

    /**
     * @return Returns the type.
     */
    public Clipboard.CopyType getType() {
        return type;
    }

    /**
     * @param type
     *            The type to set.
     */
    public void setType(Clipboard.CopyType type) {
        this.type = type;
    }

    /**
     * @see org.renvivel.ohs.gui.performer.ConditionalPerformer#canPerform()
     */
    public boolean canPerform() {
        SchedJXTreeTableInteractor interactor =
                (SchedJXTreeTableInteractor) getInteractor();
        // With several nodes selected this returns false even if all of them are blocks, so the
        // action needs exactly one.
        if (interactor.getSelectedNodes().length == 1) {
            JXTreeNodeSchedNode treeNodeSchedNode = interactor.getSelectedNode();
            return (treeNodeSchedNode instanceof JXTreeNodeObsBlock);
        } else {
            return false;
        }
    }
}
