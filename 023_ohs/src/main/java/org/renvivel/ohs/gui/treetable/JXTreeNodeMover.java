package org.renvivel.ohs.gui.treetable;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.MoveNodePerformer;
import org.jdesktop.swingx.JXTreeTable;

public class JXTreeNodeMover extends TransferHandler {
	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(JXTreeNodeMover.class);

	private MoveNodePerformer moveNodePerformer;
	/* node used for drag display */
	private JXTreeNodeSchedNode draggedNode;
	/* where we are dragging from */
	private TreePath dragPath;

	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		LOG.debug("TreeTableNodeMover.canImport");
		return super.canImport(comp, transferFlavors);
	}

	/**
	 * Get the JTable and selected rows as a Transferable object
	 * 
	 * We use our own Transferable Object in this case.
	 */
	protected Transferable createTransferable(JComponent c) {
		LOG.debug("TreeTableNodeMover.createTransferable");
		// Returns null for anything that is not a JXTreeTable, and the Transferable carries the
		// TreePath of the selected row.
		Transferable t = null;
		if (c instanceof JXTreeTable) {
			JXTreeTable treeTable = (JXTreeTable) c;
			t = new GenericTransferable(treeTable.getPathForRow(treeTable
					.getSelectedRow()));
			// Kept so getDragImage can render the row being dragged; it is null when no row is
			// selected.
			dragPath = treeTable.getPathForRow(treeTable.getSelectedRow());
			if (dragPath != null) {
				draggedNode = (JXTreeNodeSchedNode) dragPath
						.getLastPathComponent();
			}
		}
		return t;
	}

	/**
	 * Move the dragged node under the currently selected node.
	 */
	protected void exportDone(JComponent source, Transferable data, int action) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("exportDone(" + action + ", " + data + ")");
		}
		// A cancelled drag that produced no data leaves the tree untouched.
		if ((action == NONE) && (data == null)) {
			return;
		}

		boolean isTreeModelChanged = false;

		if (source instanceof JXTreeTable) {
			JXTreeTable treeTable = (JXTreeTable) source;
			ExtendedSchedJXTreeTableModel model = (ExtendedSchedJXTreeTableModel) treeTable
					.getTreeTableModel();
			// The drop target is whatever row is selected when the drag ends, not the drag source.
			TreePath currentPath = treeTable.getPathForRow(treeTable
					.getSelectedRow());
			if (currentPath != null) {
				isTreeModelChanged = addNodes(action, currentPath, model, data);
			}
		}

		// Cleared on every finished drag so a stale node is not reused by the next drag image.
		draggedNode = null;

		// only trigger the super method if the tree model may have changed
		if (isTreeModelChanged) {
			super.exportDone(source, data, action);
		}
		
		source.validate();
	}

	/**
	 * Use the moveNodePerformer to move the transferred JXTreeNodeSchedNode
	 * to the end of the target node's children.
	 * 
	 * @param action
	 * @param currentPath
	 * @param model
	 * @param data
	 * @return true is tree model is changed otherwise return false
	 */
	protected boolean addNodes(int action, TreePath currentPath,
			ExtendedSchedJXTreeTableModel model, Transferable data) {
		JXTreeNodeSchedNode targetNode = (JXTreeNodeSchedNode) currentPath
				.getLastPathComponent();
		boolean modelUpdated = false;
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) moveNodePerformer
				.getInteractor();
		try {
			// The path is read with stringFlavor, which must match the flavor GenericTransferable
			// answers to.
			TreePath movedPath = (TreePath) data
					.getTransferData(DataFlavor.stringFlavor);
			JXTreeNodeSchedNode moveNode = (JXTreeNodeSchedNode) movedPath
					.getLastPathComponent();

			if ((action == COPY) || (moveAllowed(targetNode, moveNode))) {
				boolean timeIntervals = moveNodePerformer
						.checkForTimeIntervals(
								new JXTreeNodeSchedNode[] { moveNode },
								targetNode);
				if (timeIntervals) {
					// If the user declines losing the time intervals, nothing is moved and false
					// is returned.
					if (!moveNodePerformer.confirmDeleteTimeIntervals()) {
						return modelUpdated;
					}
				}
				modelUpdated = moveNodePerformer.moveNode(targetNode, moveNode,
						targetNode.getChildCount());
				if (timeIntervals) {
					SchedNode schedNode = targetNode.getSchedEdge()
							.getSchedNode();
					TimeLink timeLink;
					// The intervals belong to the target itself if it is a TimeLink, otherwise to
					// its parent, which must then be a TimeLink.
					if (schedNode instanceof TimeLink) {
						timeLink = (TimeLink) schedNode;
					} else {
						timeLink = (TimeLink) targetNode.getParent()
								.getSchedEdge().getSchedNode();
					}
					moveNodePerformer.getPhase2Service()
							.deleteTimeLinkTimeIntervals(timeLink);
					// Reloading replaces the target node, so the fresh instance is the one
					// expanded.
					JXTreeNodeSchedNode[] newTargetNode = moveNodePerformer
							.reloadNodes(new JXTreeNodeSchedNode[] { targetNode });
					interactor.expandNode(newTargetNode[0]);
				}
			}
		} catch (UnsupportedFlavorException e) {
			LOG.error(e);
			interactor.displayErrorMessage(e);
		} catch (IOException e) {
			LOG.error(e);
			interactor.displayErrorMessage(e);
		} catch (ServiceException e) {
			LOG.error(e);
			interactor.displayErrorMessage(e);
		}
		return modelUpdated;
	}

	/**
	 * Move is allowed if its not the root node and the locking states of both
	 * the source and the destination node is not locked.
	 */
	private boolean moveAllowed(JXTreeNodeSchedNode targetNode,
			JXTreeNodeSchedNode moveNode) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> moveAllowed(" + targetNode + ", " + moveNode + ")");
		}

		boolean moveAllowed = false;

		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) moveNodePerformer
				.getInteractor();

		// Rejects root children, locked nodes, dropping a node on itself, and dropping onto its
		// own descendant, which would create a cycle.
		if (!interactor.isRootChild(moveNode) && !targetNode.isLocked()
				&& !moveNode.isLocked() && !targetNode.equals(moveNode)
				&& !targetNode.isNodeAncestor(moveNode)) {
			Integer targetSchedRepId = targetNode.getSchedEdge().getSchedNode()
					.getSchedRepId();
			Integer moveNodeSchedRepId = moveNode.getSchedEdge()
					.getSchedNode().getSchedRepId();

			// Both runs must use the same instrument and the target must have one.
			if (moveNodePerformer.hasSameInstrument(targetSchedRepId,
					moveNodeSchedRepId) && 
					moveNodePerformer.hasAnInstrument(targetSchedRepId)) {
				/*
				 * move OKAY, but ask for confirmation if target/move schedRepIds
				 * are different
				 */
				moveAllowed = true;
				// Moving between different observing runs needs the user's confirmation; declining
				// cancels the move.
				if (! targetSchedRepId.equals(moveNodeSchedRepId)) {
					String confirmMsg = "Do you wish to move the object to a different Observing Run? \n (OBs will eventually be converted to the new Instrument Package version).";
					moveAllowed = interactor.confirm(confirmMsg);
				}
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- moveAllowed: " + moveAllowed);
		}

		return moveAllowed;
	}

	/**
	 * Source can be one of the following
	 * 
	 * - DnDConstants.ACTION_COPY - DnDConstants.ACTION_MOVE -
	 * DnDConstants.ACTION_COPY_OR_MOVE
	 */
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	/**
	 * Create a buffered image of the node being dragged or null to let java2d
	 * decide on the default one.
	 */
	public BufferedImage getDragImage(JXTreeTable tree) {
		BufferedImage image = null;
		try {
			if (dragPath != null) {
				int row = tree.getRowForPath(dragPath);
				Rectangle pathBounds = tree.getCellRect(row, 0, false);
				TableCellRenderer r = tree.getCellRenderer(row, 0);
				JComponent lbl = (JComponent) r.getTableCellRendererComponent(
						tree, draggedNode.toString(), false, false, row, 0);
				lbl.setBounds(pathBounds);
				image = new BufferedImage((int) pathBounds.getWidth(),
						(int) pathBounds.getHeight(),
						BufferedImage.TYPE_INT_ARGB_PRE);
				Graphics2D graphics = image.createGraphics();
				// Paints the row at 50% opacity so the tree stays visible under the drag image.
				graphics.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.5f));
				lbl.setOpaque(false);
				lbl.paint(graphics);
				graphics.dispose();
			}
		} catch (RuntimeException re) {
			// no drag image could be built; use the default one
		}
		return image;
	}

	public MoveNodePerformer getMoveNodePerformer() {
		return moveNodePerformer;
	}

	public void setMoveNodePerformer(MoveNodePerformer moveNodePerformer) {
		this.moveNodePerformer = moveNodePerformer;
	}
}
