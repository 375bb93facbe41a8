package org.renvivel.ohs.gui.performer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Abstract implementation of the ActionPerformer. Use the methods
 * canPerform() and setInteractor() to see if the ActionPerformer is able to be
 * invoked and perform() to do something. The purpose of this performer is to
 * make a new container to be added to the schedule tree
 * 
 */
public abstract class NewContainerActionPerformer extends
		SchedJXTreeActionPerformer {

	private static Logger LOG = Logger
			.getLogger(NewContainerActionPerformer.class);

	public NewContainerActionPerformer() {
		super();

	}


    /**
     * Creates the container in the given sched rep; execute() then adds it under the selected
     * node.
     */
    public abstract SchedNode makeContainer(Integer schedRepId) throws ServiceException;

	public void execute() {
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		JXTreeNodeSchedNode parent = interactor.getSelectedNode();

		if (parent.isLocked()) {
			interactor.displayTitledWarning("Invalid operation",
					"Parent node is locked.");
			return;
		}

		Integer schedRepId = parent.getSchedEdge().getSchedNode()
				.getSchedRepId();

		// The cast assumes the selected node holds a FolderNode; any other kind fails here with a
		// ClassCastException, outside the try block.
		FolderNode parentNode = (FolderNode) parent.getSchedEdge()
				.getSchedNode();

		try {

			SchedNode newContainer = makeContainer(schedRepId);

			// add this node to the parent as the last node
			int index = parent.getChildCount();
			// The index is the child count, so the new container goes last, in the database and in
			// the tree alike.
			SchedEdge edge = getPhase2Service().addChild(newContainer,
					parentNode, index);

			// create a new node model
			SchedTreeModel newModel = new SchedTreeModel(edge);

			JXTreeNodeSchedNode newNode = getJxTreeNodeFactory()
					.getSchedJXTreeNode(newModel, parent);

			// insert the node into the interactor into the tree
			interactor.insertNodeInto(newNode, parent, index);

			interactor.expandCurrentRow();
		} catch (Throwable t) {
			LOG.error(t,t);
			ErrorHandler.handleThrowable(t);
		}

	}

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
     */
	public Object perform() {
		execute();
		return null;
	}


	/**
	 * A container can only be made if a parent node is selected and it is not
	 * locked.
	 */
	@Override
	public boolean canPerform() {
		// Only the selection and the lock are checked here; a failed creation is reported by
		// execute().
		boolean canCreate = true;

		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
		JXTreeNodeSchedNode parent = interactor.getSelectedNode();

		if (parent == null) {
			canCreate = false;
		} else if (parent.isLocked()) {
			LOG.debug("Invalid operation. Parent node is locked");
			canCreate = false;
		}

		return canCreate;
	}

}
