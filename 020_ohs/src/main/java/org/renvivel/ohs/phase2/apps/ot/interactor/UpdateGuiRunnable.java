/*
 * For each NodeContainer, rebuilds the node's subtree from current service data and swaps the
 * rebuilt tree node into the run view at the old node's position, then expands the row for the
 * container's OB id. The first exception ends the loop and is shown as a warning; replacements
 * made before it stay in the view.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import java.util.List;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFactory;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;

public class UpdateGuiRunnable implements Runnable {

    SchedTreeModel schedTreeModel;
    JXTreeNodeFactory jxTreeNodeFactory;
    SchedJXTreeTableContext runView;
    private Phase2Service phase2Service;
    private List<ChangeStatusInRunViewInteractorGui.NodeContainer> nodeContainerList;
    
    
    public UpdateGuiRunnable(Phase2Service phase2Service,
                                List<ChangeStatusInRunViewInteractorGui.NodeContainer> nodeContainerList,                                 
                                JXTreeNodeFactory jxTreeNodeFactory, 
                                SchedJXTreeTableContext runView ) {      
        this.phase2Service = phase2Service;
        this.nodeContainerList = nodeContainerList;
        this.jxTreeNodeFactory = jxTreeNodeFactory;
        this.runView = runView;                
    }

    
    @Override
    public void run()   {
        try {           
            // Rebuild the tree a second time using new status'
            for (ChangeStatusInRunViewInteractorGui.NodeContainer nodeCon : nodeContainerList ) {
                Integer obId = nodeCon.getObId();
                JXTreeNodeSchedNode updateNode = nodeCon.getUpdateNode();
                JXTreeNodeSchedNode updateParent = nodeCon.getUpdateParent();
                SchedNode node = updateNode.getSchedEdge().getSchedNode();
                
                SchedTreeModel schedTreeModel = null;                                
                // No progress monitor is passed for the rebuild.
                schedTreeModel = phase2Service.buildTreeModel(node, null, false);
                            
                // Use the root to rebuild the tree with the latest database values                
                int index = updateParent.getIndex(updateNode);
                // The factory receives updateParent, so the new node is created for that parent.
                JXTreeNodeSchedNode newNode = jxTreeNodeFactory.getSchedJXTreeNode(schedTreeModel,updateParent);
                // Replace the old node with the rebuilt one at the same position
                runView.removeNodeFromParent(updateNode);
                runView.insertNodeInto(newNode, updateParent, index);           
                runView.expandRow(obId);
            }
         
        } catch (Exception e) {
            ErrorMessages.announceWarn(e.getMessage());  
        }      
    }
}
