/*
 * Collects objects edited in the GUI through advice methods that receive an AspectJ JoinPoint, and
 * saves them later. Edited OBs, OB documents, schedule nodes, schedule edges and readme documents
 * go into injected concurrent queues, and deletions go into id maps. A single-thread scheduler
 * started by init drains the queues every secsDelay seconds, and flush runs the same drain at once
 * on the caller's thread. Both drains hold the same lock, so they never run at the same time. Any
 * queued item whose id is in a deletion map is dropped instead of saved, and each save of an OB
 * refreshes its summary row in the tree table and the verified flag in the editor.
 */
package org.renvivel.ohs.gui.performer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.gui.readme.ReadmeDocument;
import org.renvivel.ohs.gui.treetable.ExtendedSchedJXTreeTableModel;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableModel;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class ObjectSaver {

	private static final Logger LOG = Logger.getLogger(ObjectSaver.class);

	/**
	 * Used as both the initial delay and the period of the scheduled save, in seconds. It must be
	 * set through setSecsSleep before init runs, because unboxing a null here throws.
	 */
	private Integer secsDelay;

	private ScheduledExecutorService scheduler;

	/**
	 * None of the queues or maps are created in this class. All of them must be injected through
	 * the setters before any advice fires or a drain runs.
	 */
	private ConcurrentLinkedQueue<ObsBlock> obsBlockQueue;
	private ConcurrentLinkedQueue<ObsBlockDocument> obsBlockDocQueue;
	private ConcurrentLinkedQueue<SchedEdge> schedEdgeQueue;
	private ConcurrentLinkedQueue<SchedNode> schedNodeQueue;
	private ConcurrentLinkedQueue<ReadmeDocument> readmeDocumentQueue;

	/**
	 * Used as sets of ids, each key mapped to itself. Entries are only ever added here, so a
	 * deleted id stays skipped for the life of this object.
	 */
	private ConcurrentMap<Integer, Integer> deletedNodesMap;
	private ConcurrentMap<Integer, Integer> deletedEdgesMap;
	private ConcurrentMap<Integer, Integer> deletedObsBlocksMap;

	private Phase2Service phase2Service;

	private ObsBlockService obsBlockService;

	private SchedJXTreeTableModel schedJXTreeTableModel;

	private OBMainView descriptionEditor;

	/**
	 * Held for a whole drain, so a scheduled run and a flush never poll the same queues at once.
	 */
	private final Object lock = new Object();

	/**
	 * Starts the periodic drain. With secsDelay 30, the first run starts 30 s after init and
	 * repeats every 30 s. The executor has a single thread, so runs never overlap, and
	 * SaveTask.run catches Exception, so one failed run does not stop later runs.
	 */
	private void init() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		LOG.debug("Starting autosaver...");
		scheduler.scheduleAtFixedRate(new SaveTask(), secsDelay, secsDelay, TimeUnit.SECONDS);
	}

	/**
	 * Queues the advised document itself, so the next drain saves its state as it is then, and
	 * returns it to the advised call.
	 */
	public Object obsBlockDocumentChanged(final JoinPoint call) {
		ObsBlockDocument doc = (ObsBlockDocument) call.getTarget();
		obsBlockDocQueue.add(doc);
		return doc;
	}

	public Object readmeDocumentChanged(final JoinPoint call) {
		ReadmeDocument doc = (ReadmeDocument) call.getTarget();
		readmeDocumentQueue.add(doc);
		return doc;
	}

	private JFrame getTopLevelFrame() {
		return Application.instance().getActiveWindow().getControl();
	}

	/**
	 * This is the advice executed when a "objectDeleted" pointcut is reached.
	 * 
	 * @param call
	 *            (automatically generated)
	 * @return always null
	 */
	public Object objectDeleted(final JoinPoint call) {
		SchedNode schedNode = null;

		// The deleted object is the first argument of the advised call. Deleting an edge also
		// marks the node that edge holds as deleted.
		Object deleted = call.getArgs()[0];
		if (deleted instanceof SchedEdge) {
			SchedEdge edge = (SchedEdge) deleted;
			deletedEdgesMap.put(edge.getEdgeId(), edge.getEdgeId());

			schedNode = edge.getSchedNode();
		} else if (deleted instanceof SchedNode) {
			schedNode = (SchedNode) deleted;
		} else {
			// Objects of any other type are only logged, and none of their ids is recorded.
			LOG.error("attempt to delete a " + deleted.getClass().getName() + " is not allowed.");
		}

		// remember the deleted ids so that queued saves for them are skipped
		if (schedNode != null) {

			// For an OB node, the OB id is recorded as well, so pending OB and OB-document saves
			// for it are skipped too.
			if (schedNode instanceof ObsBlockNode) {
				ObsBlockNode obNode = (ObsBlockNode) schedNode;
				deletedObsBlocksMap.put(obNode.getObId(), obNode.getObId());
			}
			deletedNodesMap.put(schedNode.getNodeId(), schedNode.getNodeId());
		}
		return null;
	}

	/**
	 * This is the advice executed when a "treeModelChanged" pointcut is reached. Advises the setValueAt method on ExtendedSchedJXTreeTableModel.
	 * 
	 * @param call
	 *            (automatically generated)
	 * @return the target tree table model
	 */
	public Object treeModelChanged(final JoinPoint call) {

		ExtendedSchedJXTreeTableModel model = (ExtendedSchedJXTreeTableModel) call.getTarget();

		try {

			// The second argument of the advised setValueAt call is the edited tree node. Its edge
			// and the edge's node are what get saved.
			JXTreeNodeSchedNode node = (JXTreeNodeSchedNode) call.getArgs()[1];

			SchedEdge schedEdge = node.getSchedEdge();
			SchedNode schedNode = schedEdge.getSchedNode();

			if ((Object) schedEdge instanceof TimeLinkEdge) {
				// the latest time after previous may never be before the earliest
				TimeLinkEdge te = (TimeLinkEdge) (Object) schedEdge;
				// For example, earliest 10 and latest 5 leave both at 10. This change is made in
				// memory before the edge is queued.
				if (te.getLatestAfterPrevious() < te.getEarliestAfterPrevious()) {
					te.setLatestAfterPrevious(te.getEarliestAfterPrevious());
				}
			}

			if (node instanceof JXTreeNodeObsBlock) {

				JXTreeNodeObsBlock obsBlockNode = (JXTreeNodeObsBlock) node;
				SummaryObsBlock summary = obsBlockNode.getSummaryObsBlock();
				final String name = summary.getName();

				// use the latest edited OB if it is the same one, otherwise fetch it from the service
				ObsBlock ob = ObsBlockDocument.getObsBlockLatest();
				// ObsBlockDocument.getObsBlockLatest is static, so it can hold a different OB or
				// none at all. In that case the service loads a copy by id.
				if (ob == null || !ob.getObId().equals(summary.getObId())) {
					ob = obsBlockService.findById(summary.getObId());
				}

				// name can also be changed in the treetable, ob title has to match
				if (!ob.getItemName().equals(name)) {
					ob.setItemName(name);

					ApplicationContext ctx = Application.instance().getApplicationContext();
					final OBMainView obMainView = (OBMainView) ctx.getBean("obViewWindow");
					// The title is changed only while the shared obViewWindow bean is on screen.
					if (obMainView != null && obMainView.isShowing()) {
						obMainView.setTitle(name);

					}
					// The OB is queued only when its name changed. The edge and node below are
					// queued after every edit, even for nodes that are not OBs.
					obsBlockQueue.add(ob);
				}
			}
			schedEdgeQueue.add(schedEdge);
			schedNodeQueue.add(schedNode);

		} catch (ServiceException e) {
			LOG.error(e, e);
			UiUtils.displayErrorMessage(getTopLevelFrame(), "Unexpected error", e.getMessage(), e);
		}
		return model;
	}

	/**
	 * This is the advice executed when a "flushObjects" pointcut is reached. Saves all queued objects immediately.
	 * 
	 * @param call
	 *            (automatically generated)
	 * @return always null
	 */
	public Object flush(final JoinPoint call) {
		// Blocks while a scheduled drain holds the lock, then saves everything still queued before
		// it returns.
		new SaveTask().run();
		return null;
	}

	// getters and setters
	public Integer getSecsSleep() {
		return secsDelay;
	}

	public void setSecsSleep(Integer secsSleep) {
		this.secsDelay = secsSleep;
	}

	public Phase2Service getPhase2Service() {
		return phase2Service;
	}

	public void setPhase2Service(Phase2Service phase2Service) {
		this.phase2Service = phase2Service;
	}

	private class SaveTask implements Runnable {

		@Override
		public void run() {
			try {
				synchronized (lock) {
					// Each pass takes at most one entry from each queue, in this fixed order, and
					// the loop ends only when all five queues are empty, including entries added
					// during the drain. A node is therefore saved before its edge in the same
					// pass.
					while (workToBeDone()) {
						saveNextObsBlock();
						saveNextObsBlockDoc();
						saveNextSchedNode();
						saveNextSchedEdge();
						saveNextReadmeDocument();
					}
				}
			}

			catch (ServiceException e) {
				LOG.error(e, e);
				// On a scheduled run this executes on the scheduler thread, not the Swing event
				// thread.
				UiUtils.displayErrorMessage(getTopLevelFrame(), "Unexpected error", e.getMessage(), e);
			} catch (Exception e) {
				LOG.error(e, e);
				UiUtils.displayErrorMessage(getTopLevelFrame(), "Unexpected error", e.getMessage(), e);
			}
		}

		private boolean workToBeDone() {
			return !obsBlockQueue.isEmpty() || !obsBlockDocQueue.isEmpty() || !schedEdgeQueue.isEmpty() || !schedNodeQueue.isEmpty() || !readmeDocumentQueue.isEmpty();
		}

		private void saveNextObsBlockDoc() throws ServiceException {

			ObsBlockDocument ob = getDocumentToSave();
			// The deletion check uses the id of the document's OB, so a document for an OB removed
			// from the tree is dropped without saving.
			if (ob != null && !wasObsBlockDeleted(ob.getObsBlock().getObId())) {
				// the edited templates are saved together with the OB
				ObsBlock obsBlock = ob.getObsBlock();
				List<TemplateSignature> allTempsList = new ArrayList<TemplateSignature>();
				// The acquisition template is left out for calibration blocks. All edited science
				// templates are saved with the OB.
				if (!ob.isCalibBlock()) {
					TemplateSignature acqTemplate = ob.getAcqEditedTemplate();
					if (acqTemplate != null) {
						allTempsList.add(acqTemplate);
					}
				}
				TemplateSignature[] scienceTemplates = ob.getEditedScienceTemplates();
				if (scienceTemplates != null) {
					Collections.addAll(allTempsList, scienceTemplates);
				}

				// An OB with an id but a null status takes the without-status save path. Any other
				// OB takes the normal save path.
				if (obsBlock != null && obsBlock.getObId() != null && obsBlock.getStatus() == null) {
					obsBlockService.saveWithNewTemplatesWithoutStatus(obsBlock, allTempsList.toArray(new TemplateSignature[allTempsList.size()]));
				} else {
					obsBlockService.saveWithNewTemplates(obsBlock, allTempsList.toArray(new TemplateSignature[allTempsList.size()]));
				}

				if (ob.isTimeIntervalsModified() || ob.isSidTimeIntervalsModified()) {
					// The edited interval lists are copied before updateTimeIntervals runs. The
					// copies are then appended to the OB's own intervals, and the OB is saved a
					// second time.
					List<TimeInterval> tis = new ArrayList<TimeInterval>(ob.getEditedTimeIntervals());
					List<TimeInterval> stis = new ArrayList<TimeInterval>(ob.getEditedSidTimeIntervals());
					ob.updateTimeIntervals();
					obsBlock.getTimeIntervals().addAll(tis);
					obsBlock.getTimeIntervals().addAll(stis);
					if (obsBlock != null && obsBlock.getObId() != null && obsBlock.getStatus() == null) {
						obsBlockService.updateWithoutState(obsBlock);

					} else {
						obsBlockService.saveOrUpdate(obsBlock);
					}

				}

				// The summary is read back after the save, so the tree row and the editor show the
				// stored verification result.
				SummaryObsBlock summaryObsBlock = obsBlockService.findSummaryObsBlock(obsBlock.getObId(), true);
				schedJXTreeTableModel.updateSummaryObsBlock(summaryObsBlock);

				descriptionEditor.setObsBlockVerified(summaryObsBlock.getVerified());

				LOG.info(new Date() + ": Saved OB id = " + ob.getObId() + " : " + obsBlock.getObsDescription().getTemplateSignatures().size() + " templates. "
						+ summaryObsBlock.getSimpleVerificationReport());
			}

		}

		private boolean wasObsBlockDeleted(Integer obId) {
			return deletedObsBlocksMap.containsKey(obId);
		}

		/**
		 * Saves through phase2Service but reads the summary through obsBlockService. It picks the
		 * without-status path under the same null-status rule used for documents.
		 */
		private void saveNextObsBlock() throws ServiceException {

			ObsBlock ob = getOBToSave();
			if (ob != null && !deletedObsBlocksMap.containsKey(ob.getObId())) {
				if (ob != null && ob.getObId() != null && ob.getStatus() == null) {
					phase2Service.updateWithoutState(ob);
				} else {
					phase2Service.saveOrUpdate(ob);
				}
				LOG.info("Saved OB id = " + ob.getObId());
				SummaryObsBlock summaryObsBlock = obsBlockService.findSummaryObsBlock(ob.getObId(), true);
				schedJXTreeTableModel.updateSummaryObsBlock(summaryObsBlock);
				LOG.info("Updating obs block summary for OB id = " + ob.getObId());

				descriptionEditor.setObsBlockVerified(summaryObsBlock.getVerified());

			}

		}

		private void saveNextSchedEdge() throws ServiceException {

			SchedEdge edge = getEdgeToSave();
			if (edge != null && !wasEdgeDeleted(edge.getEdgeId())) {

				phase2Service.saveOrUpdateEdge(edge);
				LOG.info("Saved edge id = " + edge.getEdgeId());
			}

		}

		private boolean wasEdgeDeleted(Integer edgeId) {

			return deletedEdgesMap.containsKey(edgeId);

		}

		/**
		 * Collapses only adjacent entries with the same id. A repeat that sits behind another edge
		 * in the queue stays queued and is saved in a later pass.
		 */
		private SchedEdge getEdgeToSave() {

			SchedEdge edge = schedEdgeQueue.poll();

			if (edge != null) {
				// skip consecutive entries with the same id, keeping the last one
				while (schedEdgeQueue.peek() != null && schedEdgeQueue.peek().getEdgeId() == edge.getEdgeId()) {
					edge = schedEdgeQueue.poll();
				}
			}

			return edge;

		}

		private void saveNextSchedNode() throws ServiceException {

			SchedNode node = getNodeToSave();
			// Nodes recorded by objectDeleted, including the node of a deleted edge, are dropped
			// here without saving.
			if (node != null && !deletedNodesMap.containsKey(node.getNodeId())) {
				phase2Service.saveOrUpdateNode(node);
				LOG.info("Saved node id = " + node.getNodeId());
			}

		}

		private SchedNode getNodeToSave() {

			SchedNode node = schedNodeQueue.poll();

			if (node != null) {
				// skip consecutive entries with the same id, keeping the last one
				while (schedNodeQueue.peek() != null && schedNodeQueue.peek().getNodeId() == node.getNodeId()) {
					node = schedNodeQueue.poll();
				}
			}

			return node;

		}

		private ObsBlock getOBToSave() {

			ObsBlock ob = obsBlockQueue.poll();

			if (ob != null) {
				// skip consecutive entries with the same id, keeping the last one
				while (obsBlockQueue.peek() != null && obsBlockQueue.peek().getObId() == ob.getObId()) {
					ob = obsBlockQueue.poll();
				}
			}

			return ob;
		}

	}

	/**
	 * Same adjacent-collapse rule as the other queues, keyed by OB id. It sits on the outer class
	 * but is only called from SaveTask.
	 */
	private ObsBlockDocument getDocumentToSave() {

		ObsBlockDocument ob = obsBlockDocQueue.poll();

		if (ob != null) {
			// skip consecutive entries with the same id, keeping the last one
			while (obsBlockDocQueue.peek() != null && obsBlockDocQueue.peek().getObId() == ob.getObId()) {
				ob = obsBlockDocQueue.poll();
			}
		}

		return ob;
	}

	/**
	 * Readme documents are never checked against the deletion maps.
	 */
	private void saveNextReadmeDocument() throws ServiceException {

		ReadmeDocument document = getReadmeDocumentToSave();
		if (document != null) {
			phase2Service.saveOrUpdate(document.getReadmeData());
			LOG.info("Saved readme for run = " + document.getReadmeData().getRunId());
		}

	}

	private ReadmeDocument getReadmeDocumentToSave() {

		// Collapses neighbouring documents whose readme data carry the same run id, keeping the
		// later one.
		ReadmeDocument document = readmeDocumentQueue.poll();

		if (document != null) {
			// skip consecutive documents of the same run, keeping the last one
			while (readmeDocumentQueue.peek() != null && readmeDocumentQueue.peek().getReadmeData().getRunId() == document.getReadmeData().getRunId()) {
				document = readmeDocumentQueue.poll();
			}
		}

		return document;
	}

	/**
	 * Returns obsBlockDocQueue, the document queue set through setObsBlockDocQueue.
	 */
	public ConcurrentLinkedQueue<ObsBlockDocument> getObsBlockQueue() {
		return obsBlockDocQueue;
	}

	public void setObsBlockDocQueue(ConcurrentLinkedQueue<ObsBlockDocument> obsBlockQueue) {
		this.obsBlockDocQueue = obsBlockQueue;
	}

	public ConcurrentLinkedQueue<SchedEdge> getSchedEdgeQueue() {
		return schedEdgeQueue;
	}

	public void setSchedEdgeQueue(ConcurrentLinkedQueue<SchedEdge> schedEdgeQueue) {
		this.schedEdgeQueue = schedEdgeQueue;
	}

	public ConcurrentLinkedQueue<SchedNode> getSchedNodeQueue() {
		return schedNodeQueue;
	}

	public void setSchedNodeQueue(ConcurrentLinkedQueue<SchedNode> schedNodeQueue) {
		this.schedNodeQueue = schedNodeQueue;
	}

	public SchedJXTreeTableModel getSchedJXTreeTableModel() {
		return schedJXTreeTableModel;
	}

	public void setSchedJXTreeTableModel(SchedJXTreeTableModel schedJXTreeTableModel) {
		this.schedJXTreeTableModel = schedJXTreeTableModel;
	}

	public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;
	}

	public void setObsBlockQueue(ConcurrentLinkedQueue<ObsBlock> obsBlockQueue) {
		this.obsBlockQueue = obsBlockQueue;
	}

	/**
	 * The three deletion maps are filled by objectDeleted and read by the drain. They must be
	 * injected before either one runs.
	 */
	public void setDeletedNodesMap(ConcurrentMap<Integer, Integer> deletedNodesMap) {
		this.deletedNodesMap = deletedNodesMap;
	}

	public void setDeletedEdgesMap(ConcurrentMap<Integer, Integer> deletedEdgesMap) {
		this.deletedEdgesMap = deletedEdgesMap;
	}

	public void setDeletedObsBlocksMap(ConcurrentMap<Integer, Integer> deletedObsBlocksMap) {
		this.deletedObsBlocksMap = deletedObsBlocksMap;
	}

	public void setDescriptionEditor(OBMainView descriptionEditor) {
		this.descriptionEditor = descriptionEditor;
	}

	public ConcurrentLinkedQueue<ReadmeDocument> getReadmeDocumentQueue() {
		return readmeDocumentQueue;
	}

	public void setReadmeDocumentQueue(ConcurrentLinkedQueue<ReadmeDocument> readmeDocumentQueue) {
		this.readmeDocumentQueue = readmeDocumentQueue;
	}

}
