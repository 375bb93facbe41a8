/*
 * Pastes one property of a single copied observation block from the clipboard onto every selected
 * block in the schedule tree. perform checks the clipboard and the selection, collects the
 * destination blocks and passes them to paste. paste reloads the source block, uses the clipboard
 * copy type to choose the matching service copy call, then refreshes each destination's tree
 * summary and view. canPerform makes the same checks in advance and adds type-specific rules:
 * plain OB targets only, first child of a time link only, no open OB view, and same run. perform
 * clears the clipboard in its finally block, so a copy is pasted at most once.
 */
package org.renvivel.ohs.gui.performer;

import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.FindingChartAttachReport;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.treetable.Clipboard.CopyType;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeTimeLink;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

/**
 * Every method here casts getInteractor() to SchedJXTreeTableInteractor, so this performer only
 * works with that interactor.
 */
public class PasteOBPropertyPerformer extends SchedJXTreeActionPerformer {

	private static Logger LOG = Logger.getLogger(PasteActionPerformer.class);

	@Override
	public Object perform() {

		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		try {
			// The finally block restores the cursor on every exit, including the invalid-selection
			// return inside the loop below, which does not call normalCursor itself.
			interactor.waitCursor();

			// A null array means nothing was copied; perform then returns null, and the finally
			// block still runs.
			final JXTreeNodeSchedNode[] copiedNodes = interactor.getClipboardCopiedNodes();

			if (copiedNodes != null) {
				// only a single copied node can be pasted
				if (copiedNodes.length > 1) {
					interactor.normalCursor();
					return null;
				}

				JXTreeNodeSchedNode[] dest = interactor.getSelectedNodes();
				// Locked destinations are rejected before the node type is checked.
				if (areLocked(dest)) {
					interactor.displayTitledWarning("Invalid operation", "Node is checked-in or check-in is in progress.");
					interactor.normalCursor();
					return null;
				}

				// With an empty selection nothing is pasted and no warning is shown.
				if (dest.length > 0) {
					// Check that only OBs are being selected
					for (JXTreeNodeSchedNode treeNodeSchedNode : dest) {
						SchedNode node = treeNodeSchedNode.getSchedEdge().getSchedNode();
						if (!(node instanceof ObsBlockNode)) {
							interactor.displayTitledWarning("Invalid selection", "Please select only Observation/Calibration Blocks");
							return null;
						}
					}
					Collection<ObsBlock> destObs = getObsFromSelectedNodes(dest);
					// Only the first copied node is used; the length check above leaves exactly
					// one.
					paste(copiedNodes[0], destObs, dest);
				}
			}
			return null;
		} catch (Throwable e) {
			LOG.error(e, e);
			ErrorHandler.handleThrowable(e);
			return null;
		} finally {
			// The clipboard is emptied here whether the paste succeeded, was refused or failed.
			interactor.clearClipboard();
			interactor.refreshTriggerActions();
			interactor.expandCurrentRow();
			interactor.normalCursor();
		}
	}

	/**
	 * The copied node must hold an ObsBlockNode, or the cast below throws.
	 */
	private void paste(JXTreeNodeSchedNode node, Collection<ObsBlock> destObs, JXTreeNodeSchedNode[] destNodes)
			throws ServiceException {
		FindingChartAttachReport attachReport = new FindingChartAttachReport();

		ObsBlockNode obsBlockNode = (ObsBlockNode) node.getSchedEdge().getSchedNode();
		// The source block is reloaded by id, so the copied values come from the service rather
		// than from the tree node.
		ObsBlock ob = getObsBlockService().findById(obsBlockNode.getObId());

		ObsBlock[] destObArray = destObs.toArray(new ObsBlock[destObs.size()]);

		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		CopyType copyType = interactor.getClipboardCopyType();
		// Only one branch runs. A copy type that matches no branch copies nothing, but the
		// summaries and views below are still refreshed.
		if (copyType.equals(CopyType.OB_COMMENTS)) {
			getObsBlockService().copyComments(ob.getUserComments(), destObArray);
		} else if (copyType.equals(CopyType.OB_INSTR_COMMENTS)) {
			// sameInstrument shows its own warning on a mismatch; the copy is then skipped, but
			// the refresh below still runs.
			if (sameInstrument(ob, destObArray)) {
				getObsBlockService().copyInstrumentComments(ob.getInstComments(), destObArray);
			}
		} else if (copyType.equals(CopyType.OB_ACQUISITON)) {
			if (sameInstrument(ob, destObArray)) {
				getObsBlockService().copyAquisitionTemplate(ob, destObArray);
			}
		} else if (copyType.equals(CopyType.OB_TARGET)) {
			// Targets, finding charts and both kinds of time intervals are copied only from a
			// source of type OBS_BLOK; other sources are skipped without a message.
			if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
				getObsBlockService().copyTarget(ob.getTargetPackage(), destObArray);
			}
		} else if (copyType.equals(CopyType.OB_CONSTR_SET)) {
			if (sameInstrument(ob, destObArray) && ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
				getObsBlockService().copyConstraintSet(ob.getConstraintSet(), destObArray);
			}

		} else if (copyType.equals(CopyType.OB_OBS_DESC)) {
			if (sameInstrument(ob, destObArray)) {
				getObsBlockService().copyObservationDescription(ob.getObsDescription(), ob.getUserComments(),
						ob.getInstComments(), destObArray);
			}
		} else if (copyType.equals(CopyType.OB_FCHARTS)) {
			if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
				// The service returns the charts that may be attached and writes its explanations
				// into attachReport; a non-empty report is shown before the allowed subset is
				// copied.
				Set<FindingChart> findingChartToAttach = getObsBlockService().getAllowedCopiedFindingChart(destObArray,
						ob.getFindingCharts(), attachReport);
				if (attachReport.getReport().length() > 0) {
					interactor.displayTextDialog("Attach Finding Chart Report", attachReport.getReport());
				}
				getObsBlockService().copyFindingCharts(findingChartToAttach, destObArray);
			}
		} else if (copyType.equals(CopyType.OB_TIME_INTS)) {
			if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
				getObsBlockService().copyTimeIntervals(ob.getListTimeIntervals(), destObArray);
			}
			// The time-link fix runs even when the source is not OBS_BLOK and nothing was copied.
			fixParentTimeLinkIntegrity(destNodes);
		} else if (copyType.equals(CopyType.OB_SID_TIME_INTS)) {
			if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
				getObsBlockService().copySiderealTimeIntervals(ob.getListSTTimeIntervals(), destObArray);
			}
			fixParentTimeLinkIntegrity(destNodes);
		}

		// refresh tree node summary
		for (ObsBlock obsBlock : destObs) {
			// The summary is fetched again for each destination so the tree shows the stored
			// values after the copy.
			SummaryObsBlock summary = getObsBlockService().findSummaryObsBlock(obsBlock.getObId(), true);
			interactor.updateObsBlockSummary(summary);
		}

		// if in obs block mode refresh fields
		for (ObsBlock dest : destObs) {
			displayObsBlockView(dest.getObId());
		}

	}

	@Override
	public boolean canPerform() {
		// This starts as true, so an empty clipboard or an empty selection leaves the action
		// enabled; perform then does nothing in those cases.
		boolean canPerform = true;

		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();

		JXTreeNodeSchedNode[] copiedNodes = interactor.getClipboardCopiedNodes();

		if (copiedNodes != null) {
			// only a single copied node can be pasted
			if (copiedNodes.length == 1) {
				JXTreeNodeSchedNode[] selectedNodes = interactor.getSelectedNodes();
				if (selectedNodes.length > 0) {
					CopyType copyType = interactor.getClipboardCopyType();
					for (JXTreeNodeSchedNode selectedNode : selectedNodes) {
						// If any one selected node fails a check, the whole action is disabled.
						if (selectedNode.isLocked()) {
							return canPerform = false;
						}
						if (!(selectedNode instanceof JXTreeNodeObsBlock)) {
							return canPerform = false;
						}

						if (copyType.equals(CopyType.OB_TARGET) || copyType.equals(CopyType.OB_CONSTR_SET)
								|| copyType.equals(CopyType.OB_FCHARTS) || copyType.equals(CopyType.OB_TIME_INTS)
								|| copyType.equals(CopyType.OB_SID_TIME_INTS) || copyType.equals(CopyType.OB_ACQUISITON)) {
							// these properties can only be pasted onto OBs
							JXTreeNodeObsBlock nodeObsBlock = (JXTreeNodeObsBlock) selectedNode;
							// The summary stores its type as a string, so it is compared with the
							// enum constant's toString().
							if (!nodeObsBlock.getSummaryObsBlock().getType().equals(ObsBlock.Type.OBS_BLOK.toString())) {
								return canPerform = false;
							}

							// On a time link, only the child whose edge index is 0 may receive
							// time intervals.
							if (copyType.equals(CopyType.OB_TIME_INTS) || copyType.equals(CopyType.OB_SID_TIME_INTS)) {
								// If the paste target is a Time Link and I am not the first child, then paste is not available.
								if (selectedNode.getParent() instanceof JXTreeNodeTimeLink
										&& selectedNode.getSchedEdge().getIndex().intValue() > 0) {
									return canPerform = false;
								}

								// If the target OB is displayed, the paste is not available.
								Application app = Application.instance();
								ApplicationContext ctx = app.getApplicationContext();
								OBMainView obMainView = (OBMainView) ctx.getBean("obViewWindow");
								if (obMainView != null && obMainView.isShowing()) {
									return canPerform = false;
								}

							}
						} else if (copyType.equals(CopyType.OB_ACQUISITON) || copyType.equals(CopyType.OB_INSTR_COMMENTS)
								|| copyType.equals(CopyType.OB_OBS_DESC)) {
							// must be of the same Run
							JXTreeNodeSchedNode copiedNode = copiedNodes[0];
							// Here, the same run means both nodes' sched nodes have an equal
							// schedRep id.
							if (!sameRun(selectedNode, copiedNode)) {
								return canPerform = false;
							}
						}
					}

				}
			} else {
				return canPerform = false;
			}
		}
		return canPerform;
	}

	/**
	 * Method returns true if both selected nodes have the same schedRep id
	 */
	private boolean sameRun(JXTreeNodeSchedNode selectedNode, JXTreeNodeSchedNode copiedNode) {
		// equals is called on the copied node's id, so that id must be non-null; a null
		// destination id gives false.
		Integer copiedSchedRepId = copiedNode.getSchedEdge().getSchedNode().getSchedRepId();
		Integer destSchedRepId = selectedNode.getSchedEdge().getSchedNode().getSchedRepId();
		boolean sameRun = copiedSchedRepId.equals(destSchedRepId);

		return sameRun;
	}

	/**
	 * Each destination's instrument is compared with the source's. The first mismatch shows a
	 * warning and returns false; an empty array returns true.
	 */
	private boolean sameInstrument(ObsBlock ob, ObsBlock[] destObs) {
		for (ObsBlock destOb : destObs) {
			if (!ob.getObsDescription().getInstrument().equals(destOb.getObsDescription().getInstrument())) {
				SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
				interactor.displayTitledWarning("Invalid selection", "Please select destination OBs from the same instrument");
				return false;
			}
		}

		return true;
	}

}
