/*
 * Walks schedule node trees to collect, for verification, the containers (groups, time links,
 * concatenations, folders) and every observation block together with its parent container.
 * prepareForVerification(Collection) must run before the getters, which return the live
 * collections. It recurses depth-first through Phase2Service.findChildren and caches SchedReps by
 * id. Blocks selected directly with no parent get a second pass: their parent node is walked
 * without recording it as a container, which fills in parents only for blocks already known.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockContainer;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;

class ObsBlockContainerFactory {

	/**
	 * Used only to log schedule node types that none of the container branches handle.
	 */
	private static final Logger LOG = Logger
			.getLogger(ObsBlockContainerFactory.class);
	private Phase2Service phase2Service;
	private ObservingRunService observingRunService;

	/**
	 * All ObsBlockContainers traversed, in depth-first order of traversal.
	 */
	private LinkedHashSet<ObsBlockContainer> containers = new LinkedHashSet<ObsBlockContainer>();

	/**
	 * Map of <Obsblock, parent ObsBlockContainer>. parent ObsBlockContainer can
	 * be null if that Ob is at the root of the sched.
	 */
	private Map<ObsBlock, ObsBlockContainer> obParents = new LinkedHashMap<ObsBlock, ObsBlockContainer>();

	/**
	 * Cache keyed by SchedRep id, filled lazily by getSchedRepForSchedNode so that each id is
	 * fetched from the observing run service at most once per factory.
	 */
	private Map<Integer, SchedRep> schedReps = new HashMap<Integer, SchedRep>();

	public ObsBlockContainerFactory(Phase2Service phase2Service,
			ObservingRunService observingRunService) {
		this.phase2Service = phase2Service;
		this.observingRunService = observingRunService;
	}

	/**
	 * Prepare for verification.
	 * 
	 * @param schedNodes
	 * @throws ServiceException
	 */
	public void prepareForVerification(Collection<SchedNode> schedNodes)
			throws ServiceException {

		// Each selected node is walked as destined for scripts, which records its containers and
		// blocks.
		for (SchedNode schedNode : schedNodes) {

			SchedRep schedRep = getSchedRepForSchedNode(schedNode);

			prepareForVerification(schedNode, schedRep, true);
		}

		// check to see if parent was found. If not go find it now!
		for (Iterator<ObsBlock> iterator = obParents.keySet().iterator(); iterator
				.hasNext();) {

			ObsBlock nextOb = iterator.next();

			if (obParents.get(nextOb) == null) {
				SchedNode parentNode = phase2Service.findParent(nextOb
						.getObId());
				// Folder parents are skipped, and a block with no parent keeps null, marking it as
				// a root block.
				if (parentNode != null && !(parentNode instanceof FolderNode)) {
					SchedRep schedRep = getSchedRepForSchedNode(parentNode);
					prepareForVerification(parentNode, schedRep, false);
				}
			}
		}
	}

	/**
	 * Throws a ServiceException when the id matches no SchedRep, so later steps never see a null
	 * SchedRep.
	 */
	private SchedRep getSchedRepForSchedNode(SchedNode schedNode)
			throws ServiceException {
		Integer schedRepId = schedNode.getSchedRepId();
		SchedRep schedRep = schedReps.get(schedRepId);
		if (schedRep == null) {
			schedRep = observingRunService.findSchedRepById(schedRepId);
			if (schedRep == null) {
				throw new ServiceException("No SchedRep found for "
						+ schedNode);
			}
			schedReps.put(schedRepId, schedRep);
		}
		return schedRep;
	}

	/**
	 * A block node only adds its block with a null parent, and only in the script pass. Any other
	 * node becomes a container whose type matches the node class; folders are built without a user
	 * priority. Its children are then walked.
	 */
	private void prepareForVerification(SchedNode schedNode,
			SchedRep schedRep, boolean destinedForScripts)
			throws ServiceException {

		if (schedNode instanceof ObsBlockNode) {
			ObsBlockNode obsBlockNode = (ObsBlockNode) schedNode;
			ObsBlock obsBlock = phase2Service
					.findObsBlockWithoutFCData(obsBlockNode.getObId());
			if (destinedForScripts) {
				obParents.put(obsBlock, null);
			}

		} else {

			ObsBlockContainer container = null;

			if (schedNode instanceof Group) {
				Group groupNode = (Group) schedNode;
				container = new ObsBlockContainer(SchedEdge.ContainerType.GROUP,
						groupNode.getNodeId(), groupNode.getName(), schedRep,
						groupNode.getUserPriority());
			} else if (schedNode instanceof TimeLink) {
				TimeLink timeLinkNode = (TimeLink) schedNode;
				container = new ObsBlockContainer(
						SchedEdge.ContainerType.TIME_LINK,
						timeLinkNode.getNodeId(), timeLinkNode.getName(),
						schedRep, timeLinkNode.getUserPriority());
			} else if (schedNode instanceof Concatenation) {
				Concatenation concatenationNode = (Concatenation) schedNode;
				container = new ObsBlockContainer(
						SchedEdge.ContainerType.CONCATENATION,
						concatenationNode.getNodeId(),
						concatenationNode.getName(), schedRep,
						concatenationNode.getUserPriority());
			} else if (schedNode instanceof FolderNode) {
				// no priority for these.
				FolderNode folderNode = (FolderNode) schedNode;
				container = new ObsBlockContainer(
						SchedEdge.ContainerType.FOLDER, folderNode.getNodeId(),
						folderNode.getName(), schedRep);
			} else {

				LOG.error("can't handle unknown SchedNode type: "
						+ schedNode.getClass().getName());
			}

			// Only containers reached from the selected nodes are recorded; parents walked in the
			// second pass just gain children.
			if (destinedForScripts) {
				containers.add(container);
			}

			prepareContainerObsblocks(schedNode, container, destinedForScripts);
		}
	}

	/**
	 * Block children are added to the container with their edge. A block's parent is set in the
	 * script pass, or when the block is already known, which attaches root blocks to their parent.
	 * Other children are recursed with their own SchedRep and the same flag, so each block
	 * attaches to its innermost container.
	 */
	private void prepareContainerObsblocks(SchedNode schedNodeContainer,
			ObsBlockContainer container, boolean destinedForScripts)
			throws ServiceException {

		List<SchedEdge> edges = phase2Service.findChildren(schedNodeContainer);

		for (SchedEdge nextEdge : edges) {
			SchedNode nextChildNode = nextEdge.getSchedNode();

			if (nextChildNode instanceof ObsBlockNode) {
				ObsBlockNode childNode = (ObsBlockNode) nextChildNode;
				ObsBlock childObsBlock = phase2Service
						.findObsBlockWithoutFCData(childNode.getObId());
				container.addChild(childObsBlock, nextEdge);

				if (destinedForScripts || obParents.containsKey(childObsBlock)) {
					obParents.put(childObsBlock, container);
				}

			} else {

				SchedRep schedRep = getSchedRepForSchedNode(nextChildNode);

				prepareForVerification(nextChildNode, schedRep,
						destinedForScripts);
			}
		}
	}

	/**
	 * Gets the containers.
	 * 
	 * @return the containers
	 */
	public LinkedHashSet<ObsBlockContainer> getContainers() {
		return containers;
	}

	/**
	 * Map of <Obsblock, parent ObsBlockContainer>. parent ObsBlockContainer can
	 * be null if that Ob is at the root of the sched.
	 * 
	 * @return the obsBlocks
	 */
	public Map<ObsBlock, ObsBlockContainer> getObsBlocksAndParents() {
		return obParents;
	}

	/**
	 * Keys= sched rep id. Values = schedrep.
	 * 
	 * @return the schedReps
	 */
	public Map<Integer, SchedRep> getSchedReps() {
		return schedReps;
	}

}
