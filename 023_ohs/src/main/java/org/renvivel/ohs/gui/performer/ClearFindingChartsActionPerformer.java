/*
 * Removes all finding charts from the selected observation blocks after confirmation. perform
 * checks only the lock of the focused node, then for each selected block loads it, clears its
 * chart set, saves it, deletes the charts now orphaned and refreshes its summary. canPerform
 * enables the action only for a non-empty selection of unlocked obs block tree nodes.
 */
package org.renvivel.ohs.gui.performer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class ClearFindingChartsActionPerformer extends SchedJXTreeActionPerformer {

	private static Logger LOG = Logger.getLogger(ClearFindingChartsActionPerformer.class);

	public Object perform() {

		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		try {
			// get the selected node
			JXTreeNodeSchedNode treeNode = interactor.getSelectedNode();
			if (treeNode == null) {
				// no need to do anything
				return null;
			}

			if (!treeNode.isLocked()) {

				// get the obId to delete which could be from a node which is
				// not a JXTreeNodeObsBlock
				Collection<ObsBlockNode> obNodes = interactor.getSelectedObsBlockNodes();

				boolean confirm = false;
				// A block without charts is skipped, with a warning only when it is the sole
				// selected block. Confirmation is asked at the first block that has charts and
				// again at later ones while the answer stays no; once the user says yes, the
				// remaining blocks are cleared without asking.
				for (ObsBlockNode obNode : obNodes) {
					ObsBlock ob = getObsBlockService().findById(obNode.getObId());
					if (ob != null) {
						if (ob.getFindingCharts().size() <= 0) {
							if (obNodes.size() == 1)
								interactor.displayTitledWarning("Finding Charts not found",
										"There are no Finding Charts to be detached.");
						} else {

							if (!confirm)
								confirm = interactor
								.confirm("Are you sure you wish to clear the Finding Charts for the selected OB(s) ?");

							if (confirm) {
	
								// Copies the charts before clear() empties the collection, so the
								// removed charts can still be passed to deleteOrphanFindingCharts
								// after the save.
								Set<FindingChart> clearedFCs = new HashSet<FindingChart>();
								clearedFCs.addAll(ob.getFindingCharts());
								interactor.waitCursor();
								ob.getFindingCharts().clear();
								getPhase2Service().saveOrUpdate(ob); 
								getObsBlockService().deleteOrphanFindingCharts(
										ob, clearedFCs.toArray(new FindingChart[clearedFCs.size()]));

	
								SummaryObsBlock summary = getObsBlockService().findSummaryObsBlock(
										ob.getObId(), true);
								interactor.updateObsBlockSummary(summary);
							}
							interactor.normalCursor();
						}
					}

				}
			} else {
				interactor.displayTitledWarning("Invalid operation", "Object is not editable.");
			}
		} catch (Throwable ex) {
			LOG.error(ex, ex);
			ErrorHandler.handleThrowable(ex);
			interactor.normalCursor();
		}

		return null;
	}

	/**
	 * Enable ClearFindingCharts if all the selected nodes are obsBlocks
	 */

	public boolean canPerform() {

		boolean canClear = true;
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
		JXTreeNodeSchedNode[] treeNodes = interactor.getSelectedNodes();

		// An empty selection disables the action; any node that is not a JXTreeNodeObsBlock, or is
		// locked, disables it and stops the scan.
		if (treeNodes.length==0)
			return false;
		for (JXTreeNodeSchedNode treeNode : treeNodes) {
			if (!(treeNode instanceof JXTreeNodeObsBlock)) {
				canClear = false;
				break;
			}
			if (treeNode.isLocked()) {

				canClear = false;
				if (LOG.isDebugEnabled())
					LOG.debug("Invalid operation. Object is locked.");
				break;
			}
		}

		return canClear;
	}

}
