/*
 * Keeps in-memory ObDataContainer caches (all OBs by id, the rankable subset, parent nodes by node
 * id, and time-link members) built from OB target/constraint info, and keeps them current when
 * intercepted save and update calls run. Each do* advice method lets the intercepted call proceed
 * first and touches the cache only if that call returns normally. buildObContainerStructure has to
 * run before the advice methods can find anything. The two change checks at the end remember the
 * last queue set and ranking algorithm so callers can tell whether a new ranking is needed.
 */
package org.renvivel.ohs.phase2.apps.ot;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.orang.ObDataContainer;

/**
 * 
 * Design class to realize the caching of Edge Data container used by Orang.
 * 
 * This class is intended to be used as a Aspect. (run with aspectj compiler to
 * work as cache).
 * 
 * @see doSave
 * 
 */
public class OrangCache {

	protected static final Logger LOG = Logger.getLogger(OrangCache.class);

	/**
	 * Last queue set seen by queueListChanged; holds the caller's set object itself, since nothing
	 * is copied.
	 */
	private TreeSet<QueueInfo> queueSet;

	/**
	 * Rankable containers only: status ABORTED, ACCEPTED or MUST_REPEAT, kept without duplicates
	 * by updateToCache.
	 */
	private List<ObDataContainer> obContainerActiveArray;

	/**
	 * Returns the live list; a reference held across buildObContainerStructure keeps pointing at
	 * the old list, because the rebuild swaps in a new one.
	 */
	public List<ObDataContainer> getObContainerArray() {
		return obContainerActiveArray;
	}

	public Map<Integer, ObDataContainer> getObContainerMap() {
		return obContainerMap;
	}

	public ObDataContainer getObContainer(Integer obId) {
		return obContainerMap.get(obId);
	}

	private Map<Integer, ObDataContainer> obContainerMap = null;
	/**
	 * Keyed by SchedNode node id, so a parent shared by several OBs is stored once and the last
	 * one read replaces earlier ones.
	 */
	private Map<Integer, SchedNode> obParentMap = null;
	/**
	 * Stays null until the first buildObContainerStructure, and doUpdateTimeLinkEdge reads it
	 * without a check.
	 */
	private Map<TimeLink, List<ObDataContainer>> obTimeLinkMap = null;

	private Object currentRankingAlgorithm;

	public OrangCache() {
		obContainerActiveArray = new ArrayList<ObDataContainer>();
		obContainerMap = new HashMap<Integer, ObDataContainer>();
		obParentMap = new HashMap<Integer, SchedNode>();
	}

	/**
	 * Proceeds with the save call and refreshes the cached container of the
	 * saved OB. Logs a warning when not running at the Garching site.
	 * 
	 * @param call -
	 *            the intercepted call
	 * @param ob -
	 *            the saved OB
	 * @return the result of the intercepted call
	 * @throws Throwable
	 */
	public Object doSave(ProceedingJoinPoint call, ObsBlock ob) throws Throwable {

		Object obj = call.proceed();
		if (!	OTAppConfig.getAppConfig().isGarchingSite()) {
			LOG.warn("signature of the call for a save "
					+ logCallingMethod(call) + "\n OB: " + ob);
			LOG.warn("OB saving action should  be possible in OT only in Garching.");
		}
		// Runs whether or not the site check warned, so the cache follows every save that
		// succeeds.
		addToCache(ob);
		return obj;
	}

	/**
	 * Updates the cached container of the given OB.
	 * 
	 * @param ob -
	 *            the OB to refresh in the cache
	 */
	private void addToCache(ObsBlock ob) {
		updateToCache(ob);
	}

	public Object doUpdateTimeLinkEdge(ProceedingJoinPoint call,
			TimeLinkEdge edge, Boolean isFirstTimeLink) throws Throwable {

		Object obj = call.proceed();
		// The edge's node is assumed to be an OB node, and the container is found by its OB id;
		// OBs not in the cache are left alone.
		ObsBlockNode obNode = (ObsBlockNode) edge.getSchedNode();
		ObDataContainer dataContainer = obContainerMap.get(obNode.getObId());
		if (dataContainer != null) {
			TimeLink parentNode = (TimeLink) edge.getParentNode();
			dataContainer.setUserPriority(parentNode.getUserPriority());
			dataContainer.setParent(parentNode);
			dataContainer.setFirstTimeLink(isFirstTimeLink);
			// Only when this edge becomes the first of its time link, every sibling's intervals
			// are cleared and only the edge's own OB keeps the first flag.
			if (isFirstTimeLink) {
				List<ObDataContainer> list = obTimeLinkMap
						.get(parentNode);
				if (list != null) {
					for (ObDataContainer obDataContainer : list) {

						obDataContainer.resetTimeLinkIntervals();
						ObDataContainer firstTLOB = null;
						if (obDataContainer.getObId().equals(obNode.getObId())) {
							// found the first time link
							obDataContainer.setFirstTimeLink(true);
							firstTLOB = obDataContainer;
						} else {
							obDataContainer.setFirstTimeLink(false);
						}

						// firstTLOB is reset on each pass, so this only affects the container that
						// matches the edge's OB.
						if (firstTLOB != null) {
							obDataContainer
									.addNextTimeLinkInterval(obDataContainer
											.getTimeLinkInterval());
						}

					}
				} else {
					LOG.error("The time link doesn't have a proper nonde in the map. Parent node: "
							+ parentNode.getNodeId());
				}

			}// isFirstTimeLink

			// The new interval is set after the flags so buildTimeLinkInterval below sees both the
			// current first OB and the current intervals.
			dataContainer.setTimeLinkInterval(edge.getAbsEarliest(), edge
					.getAbsLatest(), edge.getEarliestAfterPrevious(), edge
					.getLatestAfterPrevious(), dataContainer.getObId()
					.intValue());

			if (LOG.isInfoEnabled()) {
				LOG.info("OB time link cache updated: " + obNode.getObId());
			}

			List<ObDataContainer> timeLinkList = obTimeLinkMap
					.get(parentNode);
			if (timeLinkList != null) {
				buildTimeLinkInterval(timeLinkList);
			}

		}
		return obj;
	}

	public Object doUpdateGroupScore(ProceedingJoinPoint call, Group group)
			throws Throwable {

		Object obj = call.proceed();
		// The cached parent for this node id is assumed to be a Group; score and priority are
		// copied into it so containers that share that parent object see the new values.
		Group cachedGroup = (Group) obParentMap.get(group.getNodeId());
		if (cachedGroup != null) {
			cachedGroup.setScore(group.getScore());
			cachedGroup.setUserPriority(group.getUserPriority());
			if (LOG.isInfoEnabled()) {
				LOG.info("OB group cache updated: " + group.getNodeId());
			}
		}
		return obj;
	}

	private void updateToCache(ObsBlock ob) {

		ObDataContainer obDataContainer = obContainerMap.get(ob.getObId());
		if (obDataContainer != null) {
			obDataContainer.refreshObInfo(ob);
			// These three statuses make an OB rankable; any other status takes it out of the
			// active list, and remove does nothing if it was not there.
			if (ob.getStatus().equals(OBStatus.Status.ABORTED)
					|| ob.getStatus().equals(OBStatus.Status.ACCEPTED)
					|| ob.getStatus().equals(OBStatus.Status.MUST_REPEAT)) {
				// The contains check keeps a re-saved rankable OB from being added twice.
				if (!obContainerActiveArray.contains(obDataContainer)) {
					obContainerActiveArray.add(obDataContainer);
				}
			} else {
				obContainerActiveArray.remove(obDataContainer);
			}

			if (LOG.isInfoEnabled()) {
				LOG.info("OB cache updated: " + ob.getObId());
			}
		} else {
			LOG
					.info("OB is updated, but not found in cache of Orang. If it is used in ranking, please re-load and rank. Id: "
							+ ob.getObId());
		}
	}

	/**
	 * Describes the called method, resolving interface methods on the target
	 * class.
	 * 
	 * @param call
	 */
	String logCallingMethod(ProceedingJoinPoint call) {
		MethodSignature signature = (MethodSignature) call.getSignature();
		Method method = signature.getMethod();
		// For an interface method, the concrete target class is searched so the log names the
		// implementing method.
		if (method.getDeclaringClass().isInterface()) {
			try {
				method = call.getTarget().getClass().getDeclaredMethod(
						call.getSignature().getName(),
						method.getParameterTypes());
			} catch (Exception exception) {
				LOG.info("signature of the call " + exception);
			}
		}
		return method.toString();
	}

	public Object doUpdate(ProceedingJoinPoint call, ObsBlock ob)
			throws Throwable {

		Object obj = call.proceed();
		updateToCache(ob);
		return obj;
	}

	/**
	 * Re-build a data container structure (new object).
	 * 
	 * Only OBs with status accepted, aborted or must_repeat are put in the
	 * active list; all OBs are put in the map.
	 * 
	 * @param obTargetList
	 */
	public void buildObContainerStructure(
			List<ObsBlockTargetConstraintInfo> obTargetList) {
		// Everything is built in locals and assigned to the fields only at the end, so the old
		// cache stays in place until the new one is complete.
		List<ObDataContainer> obContainerArray = new ArrayList<ObDataContainer>();
		Map<Integer, ObDataContainer> obContainerMap = new HashMap<Integer, ObDataContainer>();
		Map<Integer, SchedNode> obparentMap = new HashMap<Integer, SchedNode>();
		Map<TimeLink, List<ObDataContainer>> timeLinkMap = new HashMap<TimeLink, List<ObDataContainer>>();

		// A null list gives an empty cache.
		if (obTargetList != null) {
			for (ObsBlockTargetConstraintInfo container : obTargetList) {

				ObDataContainer obContainer = new ObDataContainer(container);
				SchedNode parent = obContainer.getParent();
				if (parent != null) {
					obparentMap.put(parent.getNodeId(), parent);
					// Only parents whose container type equals the TIME_LINK edge type name are
					// grouped as time links.
					if (parent.getContainerType().equals(
							SchedEdge.Type.TIME_LINK.toString())) {
						addOBsToTimeLink(timeLinkMap, obContainer,
								(TimeLink) parent);
					}
				}

				if (obContainer.getStatus().equals(OBStatus.Status.ABORTED)
						|| obContainer.getStatus().equals(
								OBStatus.Status.ACCEPTED)
						|| obContainer.getStatus().equals(
								OBStatus.Status.MUST_REPEAT)) {
					obContainerArray.add(obContainer);
				}
				// Every OB goes into the map, rankable or not, so later saves can find and promote
				// it; a repeated OB id replaces the earlier entry.
				obContainerMap.put(obContainer.getObId(), obContainer);
			}
		}

		buildTimeLinkIntervalList(timeLinkMap);
		this.obContainerActiveArray = obContainerArray;
		this.obContainerMap = obContainerMap;
		this.obParentMap = obparentMap;
		this.obTimeLinkMap = timeLinkMap;
	}

	public void buildTimeLinkIntervalList(
			Map<TimeLink, List<ObDataContainer>> timeLinkMap) {

		Set<TimeLink> timeLinkSet = timeLinkMap.keySet();
		for (TimeLink timeLink : timeLinkSet) {

			List<ObDataContainer> listTimeLinkObs = timeLinkMap.get(timeLink);
			buildTimeLinkInterval(listTimeLinkObs);
		}

	}

	private void buildTimeLinkInterval(List<ObDataContainer> timeLinkList) {
		// for each timelink the first OB has to keep a list if the excluded
		// timelink intervals
		ObDataContainer firstTLOB = null;
		int startTlIndex = -1;
		// If several containers are flagged first, the last one in list order wins; if none is,
		// startTlIndex stays -1 and nothing changes.
		for (ObDataContainer obDataContainer : timeLinkList) {
			if (obDataContainer.isFirstTL()) {
				firstTLOB = obDataContainer;
				startTlIndex = obDataContainer.getTimeLinkId();
			}
		}

		if (startTlIndex >= 0) {
			firstTLOB.resetTimeLinkIntervals();
			// Only members with a larger time link id count as following the first one: with first
			// id 3 and members 2, 3, 5 and 7, the intervals of 5 and 7 are added.
			for (ObDataContainer obDataContainer : timeLinkList) {
				if (obDataContainer.getTimeLinkId() > startTlIndex) {
					firstTLOB.addNextTimeLinkInterval(obDataContainer
							.getTimeLinkInterval());
				}
			}

		}
	}

	private void addOBsToTimeLink(
			Map<TimeLink, List<ObDataContainer>> timeLinkMap,
			ObDataContainer obContainer, TimeLink parent) {
		List<ObDataContainer> timeLinkObs = timeLinkMap.get(parent);
		if (timeLinkObs == null) {
			// put also not-rankable obs, some may become rankable when re-saved
			timeLinkObs = new ArrayList<ObDataContainer>();
			timeLinkMap.put(parent, timeLinkObs);
		}
		timeLinkObs.add(obContainer);
	}

	/**
	 * Compare with the current queue set.
	 * 
	 * @param queueList
	 * @return true if the current queue set is different from the input, false
	 *         otherwise.
	 */
	public boolean queueListChanged(TreeSet<QueueInfo> queueList) {
		// With no earlier set, the first call always reports a change and stores the argument.
		boolean changed = true;
		if (queueSet != null) {
			changed = !queueSet.equals(queueList);
		}
		if (changed) {
			// The stored set is replaced only on a change, and equals on TreeSets compares
			// elements, so an equal new set leaves the old object stored.
			queueSet = queueList;
		}
		LOG.info("queue list changed:" + changed);
		return changed;
	}

	public boolean algorithmChanged(String rankingAlgorithm) {
		// Same pattern as queueListChanged; if null is passed on the first call it is stored, so
		// the next call still reports a change.
		boolean changed = true;
		if (currentRankingAlgorithm != null) {
			changed = !currentRankingAlgorithm.equals(rankingAlgorithm);
		}
		if (changed) {
			currentRankingAlgorithm = rankingAlgorithm;
		}
		LOG.info("rank algorithm changed:" + changed);
		return changed;
	}

}
