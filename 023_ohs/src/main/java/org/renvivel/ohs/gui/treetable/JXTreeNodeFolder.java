/*
 * Tree node for a folder, reading and writing its name on the FolderNode behind its edge. The node
 * always allows children and never reports itself locked, so every column is editable. It returns
 * null for both remote and local ids. toString renders a debug summary of the folder and its
 * direct children.
 */
package org.renvivel.ohs.gui.treetable;

import javax.swing.tree.TreeNode;

import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.FolderNode;

public class JXTreeNodeFolder extends JXTreeNodeSchedNode {

    /* The SchedRep associated with this Phase2 folder node */
    protected SchedRep schedRep;

    public JXTreeNodeFolder() {
    }

    public JXTreeNodeFolder(JXTreeNodeFactory jxTreeNodeFactory, SchedTreeModel model) {
        super(jxTreeNodeFactory, model);
    }

    public JXTreeNodeFolder(JXTreeNodeFactory jxTreeNodeFactory, SchedTreeModel model, JXTreeNodeSchedNode parent) {
        super(jxTreeNodeFactory, model, parent);
    }

    public String getName() {
        // The cast relies on the edge holding a FolderNode, which is the only case in which the
        // factory builds this class.
        FolderNode f = (FolderNode) getSchedEdge().getSchedNode();
        return f.getName();
    }

    public void setName(String name) {
        FolderNode f = (FolderNode) getSchedEdge().getSchedNode();
        f.setName(name);
    }

    /**
     * Since isLocked is fixed to false here, this always returns true.
     */
    public boolean isEditable(int column) {
        return !isLocked();
    }

    /**
     * Folders always allow children
     */
    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * Stringify for debug
     */
    public String toString() {
        // The output has a header with the folder's name and node id, then one line per direct
        // child indented four spaces. Child folders expand recursively, observation blocks get ":
        // ObsBlock", and others show their class name. For example, folder "A" with id 5 and one
        // group child gives "A: FolderNode (5 {", a newline, "    " plus the group class name,
        // then "}" and a line separator.
        String eol = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        FolderNode f = (FolderNode) getSchedEdge().getSchedNode();
        String name = f.getName();
        sb.append(name).append(": FolderNode (").append(f.getNodeId()).append(" {");
        int numKids = super.getChildCount();
        for (int i = 0; i < numKids; i++) {
            sb.append(eol);
            TreeNode nextNode = super.getChildAt(i);
            sb.append("    ");
            if (nextNode instanceof JXTreeNodeFolder) {
                sb.append(nextNode.toString());
            } else if (nextNode instanceof JXTreeNodeObsBlock) {
                sb.append(nextNode.toString()).append(": ObsBlock");
            } else {
                sb.append(nextNode.getClass().getName());
            }
        }
        sb.append("}").append(eol);
        return sb.toString();
    }

    /**
     * Folder nodes carry neither a remote nor a local id, so both getters return null.
     */
    @Override
    public Integer getRemoteId() {
        return null;
    }

    @Override
    public Integer getLocalId() {
        return null;
    }

    public void setSchedRep(SchedRep schedRep) {
        this.schedRep = schedRep;
    }

    /**
     * A fixed false means the drag-and-drop move check in JXTreeNodeMover never rejects a folder
     * for being locked.
     */
    @Override
    public boolean isLocked() {
        return false;
    }

}
