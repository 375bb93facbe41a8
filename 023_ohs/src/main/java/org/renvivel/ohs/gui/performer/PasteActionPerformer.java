/*
 * Pastes the clipboard's copied or cut tree nodes into the single selected node. perform runs the
 * precondition checks and, for a cut into a folder, the subfolder check, then calls paste. For a
 * copy, paste clones each node through the phase 2 service, links it under the destination and
 * inserts a new tree node, then clears the clipboard. For a cut, it hands each node to the
 * MoveNodePerformer. In both cases nodes from another observing run need a Yes/No/All/Cancel
 * answer, and OBs take the destination sched rep's obs mode.
 */
package org.renvivel.ohs.gui.performer;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeFolder;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeTimeLink;
import org.renvivel.ohs.instruments.Instrument;

/**
 * Pastes copied or cut OBs/Groups into the tree.
 * 
 */
public class PasteActionPerformer extends SchedJXTreeActionPerformer {

	private static final Logger LOG = Logger.getLogger(PasteActionPerformer.class);
	/**
	 * Used only by the cut branch of paste, so it must be set through setMoveNodePerformer before
	 * a cut is pasted.
	 */
	private MoveNodePerformer moveNodePerformer;

    @Override
	public Object perform() {
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
		JXTreeNodeSchedNode[] copiedNodes = interactor.getClipboardCopiedNodes();

		JXTreeNodeSchedNode[] selectedRootNodes = interactor.getSelectedRootNodes();

		// The progress maximum is the number of clipboard nodes; paste notches it up by one for
		// each node it visits, whether pasted or skipped.
		interactor.startLongRunningTask("pasting", 0, copiedNodes.length);

		// On a violation the progress bar is closed and the trigger actions are re-enabled here,
		// because paste is never reached.
		String validationError = getPreconiditionViolations(selectedRootNodes, copiedNodes);

		if (validationError != null) {
			interactor.displayTitledWarning("Invalid operation",
					validationError);
			interactor.setProgressComplete();
			interactor.enableTriggerActions(interactor.getSelectedNodes());
			return null;
		}

		JXTreeNodeSchedNode dest = interactor.getSelectedNode();

		// Returns a message only for a cut pasted into a folder; copies and other destinations
		// always pass.
		String errorMessage = checkDestinationNode(copiedNodes, dest, interactor.isClipboardCut());
		if (errorMessage != null && !errorMessage.isEmpty()) {
			interactor.displayTitledWarning("Invalid operation", errorMessage);
			interactor.setProgressComplete();
			interactor.enableTriggerActions(interactor.getSelectedNodes());
			return null;
		}

		if (copiedNodes != null) {
			paste(copiedNodes, dest);
		}

		interactor.expandCurrentRow();

		interactor.setProgressComplete();

		return null;
	}

	/**
	 * do the paste. If the clipboard holds a cut the nodes are moved into
	 * dest, otherwise they are cloned and the clipboard is cleared afterwards
	 * 
	 * @param copiedNodes
	 *            The copied nodes to be pasted into dest
	 * @param dest
	 *            The destination paste node
	 */
	protected void paste(JXTreeNodeSchedNode[] copiedNodes, JXTreeNodeSchedNode dest) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> paste");
		}

		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		try {
			// answer of the convert dialog: 0 and 2 (all) proceed, 3 cancels,
			// 1 means not asked yet for the current node
			int convert = 1;

			// The destination's observing run id is compared with each pasted node's run to decide
			// whether the convert dialog is shown.
			Integer destSchedRepId = dest.getSchedEdge().getSchedNode().getSchedRepId();
			SchedRep destSchedRep = getSchedRep(destSchedRepId);
			Integer destRunId = destSchedRep.getObsRun().getId();

			String obsRunConfirmMsg = "Do you wish to paste the object in a different Observing Run? \n (OBs will eventually be converted to the new Instrument Package version).";
			String obsRunConfirmTitle = "Convert";

			// Declining the confirmation returns before any node is pasted.
			boolean timeIntervals = checkForTimeIntervals(copiedNodes, dest);
			if (timeIntervals) {
				boolean proceed = confirmDeleteTimeIntervals();
				if (!proceed)
					return;
			}

			// make a unique name
			String[] names = generateUniqueNames(copiedNodes, dest, interactor
					.isClipboardCut());

			// names is parallel to copiedNodes and is indexed by i, which advances for every node,
			// including skipped ones, so each node keeps its own name.
			if (!interactor.isClipboardCut()) {
				// copy: clone the nodes into the destination
				SchedNode destNode = dest.getSchedEdge().getSchedNode();
				// New children are appended after the existing ones. For example, with 3 stored
				// children, two pasted nodes go to positions 3 and 4, because the index grows
				// after each insert.
				int numDestChildren = getPhase2Service().findChildren(destNode).size();
				int i = 0;

				for (JXTreeNodeSchedNode nextNodeToBeCopied : copiedNodes) {

					SchedEdge edgeToBeCloned = nextNodeToBeCopied.getSchedEdge();
					SchedNode toBeCloned = edgeToBeCloned.getSchedNode();
					Integer toBeCloneSchedRepId = toBeCloned.getSchedRepId();
					SchedRep toBeCloneSchedRep = getSchedRep(toBeCloned.getSchedRepId());
					Integer toBeCloneRunId = toBeCloneSchedRep.getObsRun().getId();

					boolean sameRunId = toBeCloneRunId.equals(destRunId);
					boolean sameSchedRepId = toBeCloneSchedRepId.equals(destSchedRepId);

					// convert starts at 1. A node from the same run sets it to 0 and proceeds. A
					// different run shows the dialog. "All" (2) is kept for the rest of the loop,
					// so later nodes are not asked about. Cancel (3) stops the loop, but the trees
					// are still repainted and the clipboard is still cleared. Any other answer
					// skips only this node.
					if (convert != 2) {
						if (!sameRunId) {
							convert = interactor.confirmYesNoAllCancel(obsRunConfirmMsg,
									obsRunConfirmTitle);
							if (convert == 3)
								break;
						} else {
							convert = 0;
						}
					}
					if (convert == 0
							|| convert == 2) {

						// clone the contents of the object
						SchedNode clonedNode = null;
						// An OB is cloned together with its loaded ObsBlock. Under a Group,
						// TimeLink or Concatenation it takes the container's priority. If the
						// sched rep differs, its stored OB gets the new sched rep id, and its obs
						// mode is then aligned with the destination.
						if (toBeCloned instanceof ObsBlockNode) {
							ObsBlockNode obsBlockNode = (ObsBlockNode) toBeCloned;
							ObsBlock ob = getObsBlockService().findById(obsBlockNode.getObId());
							clonedNode = getPhase2Service().cloneAndSave(obsBlockNode, ob);
							ObsBlockNode clonedObsNode = (ObsBlockNode) clonedNode;
							// inside a container the cloned OB takes the
							// container's priority
							if (destNode instanceof Group || destNode instanceof TimeLink ||
									destNode instanceof Concatenation) {
								clonedObsNode.setUserPriority(getUserPriority(destNode));
								getPhase2Service().saveOrUpdateNode(clonedObsNode);
							}
							// Reloads the cloned OB by the id on the new node, so the sched rep
							// change is saved on the clone and not on the source OB.
							ObsBlock clonedOb = getPhase2Service().findObsBlock(
										clonedObsNode.getObId());
							// this OB has changed ScienceGoal/Run
					       if (!sameSchedRepId) {
						      clonedOb.setSchedRepId(destSchedRepId);
						        getPhase2Service().saveOrUpdate(clonedOb);
					        }
							convertObsMode(clonedObsNode, dest);
						} else {
							// Any non-OB node is cloned along with its whole subtree.
							clonedNode = getPhase2Service().recursiveCloneAndSave(toBeCloned);
						}

						// Reassigns the clone to the destination sched rep, passing that rep's IP
						// version as a float.
						if (!sameSchedRepId) {
							// need to assign a new sched rep id
							SchedRep schedRep = getSchedRep(destSchedRepId);
							BigDecimal ipVersion = schedRep.getIpversion();
							getPhase2Service().assignNewSchedRep(clonedNode, destSchedRepId,
									ipVersion.floatValue());
						}

						// The returned edge is what is given the copied contribution or time
						// relations below and then used to build the tree model.
						SchedEdge newSchedEdge = getPhase2Service().addChild(clonedNode,
								destNode, numDestChildren);

						// copy over the contribution for Groups
						if (edgeToBeCloned instanceof GroupEdge
								&& newSchedEdge instanceof GroupEdge) {
							((GroupEdge) newSchedEdge).setContribution(((GroupEdge) edgeToBeCloned)
									.getContribution());
							getPhase2Service().saveOrUpdateEdge(newSchedEdge);
						}
						// Copy over the time relations for Time Links
						else if (edgeToBeCloned instanceof TimeLinkEdge
								&& newSchedEdge instanceof TimeLinkEdge) {
							((TimeLinkEdge) newSchedEdge).setEarliestAfterPrevious(
									((TimeLinkEdge) edgeToBeCloned).getEarliestAfterPrevious());
							((TimeLinkEdge) newSchedEdge).setLatestAfterPrevious(
									((TimeLinkEdge) edgeToBeCloned).getLatestAfterPrevious());
							getPhase2Service().saveOrUpdateEdge(newSchedEdge);
						}

						// Builds a tree model rooted at the new edge, and the factory turns it
						// into a tree node parented under dest.
						SchedTreeModel model = getPhase2Service().buildTreeModel(newSchedEdge,
								null, true);
						JXTreeNodeSchedNode newNode = getJxTreeNodeFactory()
								.getSchedJXTreeNode(model, dest);

						assignNewName(newNode, names[i]);
						interactor.insertNodeInto(newNode, dest, numDestChildren);

						// the next node goes after this one
						numDestChildren++;
					}

					// Resetting to 1 makes the next different-run node ask again, unless "All" was
					// chosen.
					if (convert != 2)
						convert = 1;
					i++;
					// Progress advances even for a node that was skipped.
					interactor.notchUpProgress(1.0);
				}

				// repaint the trees as inserting the new nodes doesn't do it
				// automatically
				interactor.repaintTrees();

				// clear the clipboard buffers so that we cannot copy again
				// (repeatedly)
				interactor.clearClipboard();
			} else {
				int i = 0;
				// The cut branch counts children on the tree node, while the copy branch counts
				// them through the service.
				int index = dest.getChildCount();

				for (JXTreeNodeSchedNode node : copiedNodes) {

					SchedNode toBeMoved = node.getSchedEdge().getSchedNode();
					SchedRep toBeMovedSchedRep = getSchedRep(toBeMoved.getSchedRepId());
					Integer toBeMovedRunId = toBeMovedSchedRep.getObsRun().getId();

					// Only the run is compared here; the cut branch never changes the sched rep
					// id.
					boolean sameRun = toBeMovedRunId.equals(destRunId);

					if (convert != 2) {
						if (!sameRun) {
							convert = interactor.confirmYesNoAllCancel(obsRunConfirmMsg,
									obsRunConfirmTitle);
							if (convert == 3)
								break;
						} else {
							convert = 0;
						}
					}

					if (convert == 0
							|| convert == 2) {

						// named first: the move shows the node again as the store holds it
						assignNewName(node, names[i]);

						// index and i both advance for every visited node, including skipped ones.
						getMoveNodePerformer().moveNode(dest, node, index);

						convertObsMode(node.getSchedEdge().getSchedNode(), dest);
					}

					if (convert != 2)
						convert = 1;
					i++;
					index++;

					interactor.notchUpProgress(1.0);
				}
			}

			// timeIntervals is only true when dest is a time link, so the cast holds. Its time
			// intervals are deleted once, after all nodes are pasted, and dest is then reloaded
			// and expanded to show the change.
			if (timeIntervals) {
				TimeLink timeLink = (TimeLink) dest.getSchedEdge().getSchedNode();
				getPhase2Service().deleteTimeLinkTimeIntervals(timeLink);
				// reload the parent node
				JXTreeNodeSchedNode[] newNode = reloadNodes(new JXTreeNodeSchedNode[] { dest });
				interactor.expandNode(newNode[0]);
			}
		} catch (Throwable e) {
			LOG.error(e, e);
			ErrorHandler.handleThrowable(e);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- paste");
		}
	}

	/**
	 * Rewrites an OB's obs description mode to the string form of the destination sched rep's obs
	 * mode when the two differ, then saves it. Non-OB nodes are ignored. If the light OB, its
	 * description or its mode is null, sameObsMode stays true and nothing is written. For example,
	 * mode "1" against a rep mode of 2 becomes "2".
	 */
	private void convertObsMode(SchedNode node, JXTreeNodeSchedNode dest) throws ServiceException {
		// give an OB the observing mode of the destination's sched rep
		if (node instanceof ObsBlockNode) {
			ObsBlockNode obNode = (ObsBlockNode) node;
            ObsBlock obLight = getObsBlockService().findObsBlockLight(obNode.getObId());

			Integer destSchedRepId = dest.getSchedEdge().getSchedNode().getSchedRepId();
			SchedRep destSchedRep = getPhase2Service().findSchedRep(destSchedRepId);

			boolean sameObsMode = true;
			if (obLight != null && obLight.getObsDescription() != null && obLight.getObsDescription().getMode() != null) {
				String obMode = obLight.getObsDescription().getMode();
				sameObsMode = obMode.equals(String.valueOf(destSchedRep.getObsMode()));
			}
			if (!sameObsMode) {
				obLight.getObsDescription().setMode(destSchedRep.getObsMode() + "");
				getPhase2Service().saveOrUpdate(obLight);
			}
		}

	}

	/**
	 * Rejects a cut folder, with children, pasted into one of its own subfolders. Each such
	 * folder's subfolders are collected and compared with dest using equals. The first match
	 * produces a message naming that folder and ends both loops.
	 */
	private String checkDestinationNode(JXTreeNodeSchedNode[] copiedNodes,
			JXTreeNodeSchedNode dest, boolean clipboardCut) {

		String errorMessage = null;

		if (!clipboardCut) {
			return errorMessage;
		}
		if (!(dest instanceof JXTreeNodeFolder)) {
			return errorMessage;
		}

		for (JXTreeNodeSchedNode node : copiedNodes) {
			if (node instanceof JXTreeNodeFolder && node.getChildCount() > 0) {
				JXTreeNodeFolder folderTreeNode = (JXTreeNodeFolder) node;

				// A cut and paste of a Folder into a its sub-Folder is not
				// allowed
				List<JXTreeNodeFolder> subFolderList = getAllSubFolderList(folderTreeNode);
				for (JXTreeNodeSchedNode subFolder : subFolderList) {
					if (dest.equals(subFolder)) {
						errorMessage = "Cannot move "
								+ folderTreeNode.getName()
								+ ". The destination folder is a subfolder of the source folder.";
						break;
					}

				}

			}
			if (errorMessage != null) {
				break;
			}
		}

		return errorMessage;
	}

	/**
	 * True only when dest is a time link that already has children and at least one copied OB's
	 * summary reports more than zero time intervals. Other copied node types are ignored.
	 */
	@Override
	public boolean checkForTimeIntervals(JXTreeNodeSchedNode[] copiedNodes,
			JXTreeNodeSchedNode dest) {
		boolean timeIntervals = false;
		if (dest instanceof JXTreeNodeTimeLink) {
			for (JXTreeNodeSchedNode node : copiedNodes) {
				if (dest.getChildrenList().size() > 0) {
					if (node instanceof JXTreeNodeObsBlock) {
						JXTreeNodeObsBlock obTreeNode = (JXTreeNodeObsBlock) node;
						SummaryObsBlock summary = obTreeNode.getSummaryObsBlock();
						if (summary.getNumTimeIntervals().intValue() > 0) {
							timeIntervals = true;
						}
					}
				}
			}
		}
		return timeIntervals;
	}

	/**
	 * Returns the first violation found, or null. A null selected sched rep yields no error. A
	 * ServiceException is logged and whatever message was set so far is returned, usually null, so
	 * canPerform then allows the paste.
	 */
	private String getPreconiditionViolations(JXTreeNodeSchedNode[] selectedRootNodes,
			JXTreeNodeSchedNode[] copiedNodes) {
		String errorMessage = null;

		try {
			if (selectedRootNodes.length != 1) {
				errorMessage = "Can only paste to a single target.";

			} else if (copiedNodes == null || copiedNodes.length == 0) {
				errorMessage = "Nothing to paste";

			} else {
				SchedRep schedRep = getSelectedSchedRep();
				if (schedRep != null) {
					Instrument instrument = getInstrument(schedRep);
					if (instrument != null) {

						SchedNode node = selectedRootNodes[0].getSchedEdge().getSchedNode();

						for (JXTreeNodeSchedNode nextCopiedNode : copiedNodes) {
							// For each copied node the checks run in this order: child type
							// allowed, same instrument, target not locked, target not marked. The
							// first failing node's message is returned at once.
							if (!selectedRootNodes[0].allowsChild(nextCopiedNode)) {
								errorMessage = "Can't paste into an Obs Block";
							} else if (!hasSameInstrument(node.getSchedRepId(),
									nextCopiedNode.getSchedEdge().getSchedNode().getSchedRepId())) {
								errorMessage = "Can't paste from one run into another one that has a different instrument";
							} else if (selectedRootNodes[0].isLocked()) {
								errorMessage = "Can't paste into a locked node";
							} else if (selectedRootNodes[0].isMarked()) {
								errorMessage = "Can't paste into a marked node";
							}

							if (errorMessage != null) {
								return errorMessage;
							}
						}

					} else {
						errorMessage = "Instrument not found";
					}
				} 
			}
		} catch (ServiceException e) {
			LOG.error(e, e);
		}

		return errorMessage;
	}

	/**
	 * @return the moveNodePerformer
	 */
	public MoveNodePerformer getMoveNodePerformer() {
		return moveNodePerformer;
	}

	/**
	 * @param moveNodePerformer
	 *            the moveNodePerformer to set
	 */
	public void setMoveNodePerformer(MoveNodePerformer moveNodePerformer) {
		this.moveNodePerformer = moveNodePerformer;
	}

	/**
	 * Enables the paste action from the precondition checks alone. The subfolder and time-interval
	 * checks happen only in perform and paste.
	 */
	@Override
    public boolean canPerform() {
	    SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
	    JXTreeNodeSchedNode[] copiedNodes = interactor.getClipboardCopiedNodes();
	    JXTreeNodeSchedNode[] selectedRootNodes = interactor.getSelectedRootNodes();
	    return getPreconiditionViolations(selectedRootNodes, copiedNodes) == null;
	}
}
