/*
 * Refreshes a run-view tree table after a night report is created for the OB selected there, on
 * top of the report dialog it inherits. getObId and reloadGui both read the run view's current
 * selection. reloadGui asks the performer given to setPerformer to load a fresh tree model, then
 * swaps the rebuilt node into the view at the old position. runView, the node factory and the
 * performer must all be set before reloadGui runs.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Performer;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFactory;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFolder;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.phase2.apps.ot.actions.CreateNightReportPerformer;

public class CreateNightReportInRunViewInteractorGui extends CreateNightReportInteractorGui {
SchedJXTreeTableContext runView;
private CreateNightReportPerformer performer;
/**
 * @return the jxTreeNodeFactory
 */
public JXTreeNodeFactory getJxTreeNodeFactory() {
	return jxTreeNodeFactory;
}

/**
 * @param jxTreeNodeFactory the jxTreeNodeFactory to set
 */
public void setJxTreeNodeFactory(JXTreeNodeFactory jxTreeNodeFactory) {
	this.jxTreeNodeFactory = jxTreeNodeFactory;
}

JXTreeNodeFactory jxTreeNodeFactory;
	/**
	 * @return the runView
	 */
	public SchedJXTreeTableContext getRunView() {
		return runView;
	}

	/**
	 * @param runView the runView to set
	 */
	public void setRunView(SchedJXTreeTableContext runView) {
		this.runView = runView;
	}
	
	/**
	 * Gives the OB id behind the selected run-view node, or 0 when the selection is not an OB
	 * node. Casting through Object lets the instanceof check and the cast compile whatever the
	 * static relation between the two node types.
	 */
	public Integer getObId() {
		JXTreeNodeSchedNode selectedNode = runView.getSelectedNode();
		Integer obId;
		if ((Object) selectedNode instanceof JXTreeNodeObsBlock) {
			JXTreeNodeObsBlock node = (JXTreeNodeObsBlock) (Object) selectedNode;
			ObsBlockNode obsBlockNode = (ObsBlockNode) node.getSchedEdge().getSchedNode();
			obId = obsBlockNode.getObId();
		}else{
			obId = 0;
		}
		return obId;
	}

	@Override
	public void reloadGui() {
		JXTreeNodeSchedNode selectedNode = runView.getSelectedNode();
		JXTreeNodeSchedNode parent = selectedNode.getParent();
		Integer obId = 0;
		if ((Object) selectedNode instanceof JXTreeNodeObsBlock) {
			JXTreeNodeObsBlock obTreeNode = (JXTreeNodeObsBlock) (Object) selectedNode;
			ObsBlockNode obNode = (ObsBlockNode) obTreeNode.getSchedEdge().getSchedNode();
			obId = obNode.getObId();
			
			JXTreeNodeSchedNode updateNode;
			JXTreeNodeSchedNode updateParent;
			// An OB under a non-folder parent is refreshed together with that parent, so the whole
			// parent subtree is reloaded. An OB with no parent, or one directly under a folder, is
			// reloaded on its own.
			if (parent != null && !((Object) parent instanceof JXTreeNodeFolder)) {
				updateNode = parent;
				updateParent = parent.getParent();
			}else{
				updateNode = selectedNode;
				updateParent = parent;
			}
			SchedNode node = getSelectedNode(updateNode);
			try {
				SchedTreeModel schedTreeModel = performer.loadTreeModel(node);
				// The index is read before removal so the rebuilt node goes back into the same
				// slot among its siblings.
				int index = updateParent.getIndex(updateNode);
				JXTreeNodeSchedNode newNode = getJxTreeNodeFactory().
						getSchedJXTreeNode(schedTreeModel, updateParent);
				runView.removeNodeFromParent(updateNode);	
				runView.insertNodeInto(newNode, updateParent, index);	
				runView.expandRow(obId);
			} catch (ServiceException e) {
				warnUser("RunView Not updated");
			}
			
		}else{
			warnUser("No Ob selected");
		}
		
	}

	private SchedNode getSelectedNode(JXTreeNodeSchedNode selectedNode) {
		SchedNode node = selectedNode.getSchedEdge().getSchedNode();
		return node;
	}

	/**
	 * Any performer passed here must be a CreateNightReportPerformer, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void setPerformer(Performer performer) {
		this.performer = (CreateNightReportPerformer) performer;
	}

}
