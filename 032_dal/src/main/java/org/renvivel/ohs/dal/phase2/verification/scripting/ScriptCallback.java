/*
 * Gives running scripts a view of the blocks and containers being checked and a way to report
 * back. The constructors wrap each block and container in an adapter once, in the iteration order
 * of the given map and collection, and the index-based getters hand those adapters out. Each fetch
 * also tells the report which block or container is now being processed. Every message method
 * forwards to the one VerificationReport shared with the adapters.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockContainer;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.dal.phase2.verification.scripting.adapters.ContainerAPI;
import org.renvivel.ohs.dal.phase2.verification.scripting.adapters.ContainerAdapter;
import org.renvivel.ohs.dal.phase2.verification.scripting.adapters.ObsBlockAdapter;
import org.renvivel.ohs.dal.phase2.verification.scripting.adapters.ObservationBlockAPI;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * The 'library' which is passed into the environment where scripts are
 * executing.
 * 
 */
public class ScriptCallback extends ScriptingBox {

	private final Logger LOG = Logger.getLogger(ScriptCallback.class);

	/**
	 * The report that every message goes to; both constructors assign it before building adapters,
	 * because each adapter receives it.
	 */
	private VerificationReport verificationReport;

	/**
	 * Index i in getObservationBlockAt and getContainerAt refers to positions in these two lists.
	 */
	private List<ObsBlockAdapter> obAdapters = new ArrayList<ObsBlockAdapter>();
	private List<ContainerAdapter> containerAdapters = new ArrayList<ContainerAdapter>();

	/**
	 * Constructor for verifying/computing ETCS for a single OB.
	 *
	 * @param obsBlock
	 * @param report
	 * @param schedRep
	 */
	public ScriptCallback(ObsBlock obsBlock, VerificationReport report, SchedRep schedRep) {
		verificationReport = report;
		// Single-block form: the block has no parent container and no container adapters are
		// created, so getNumberOfContainers returns 0.
		setObsBlocks(Collections.singletonMap(obsBlock, (ObsBlockContainer) null),
				Collections.singletonMap(schedRep.getId(), schedRep));
	}

	/**
	 * Constructor for verifying/computing ETCS for a set of OBs and containers.
	 */
	public ScriptCallback(Map<ObsBlock, ObsBlockContainer> looseObsBlocks, Collection<ObsBlockContainer> containers,
			Map<Integer, SchedRep> schedReps, VerificationReport report) {
		verificationReport = report;

		setObsBlocks(looseObsBlocks, schedReps);
		setContainers(containers);
	}

	@Override
	public int getNumberOfObservationBlocks() {
		return obAdapters.size();
	}

	@Override
	public ObservationBlockAPI getObservationBlockAt(int i) {
		// An index outside 0 to getNumberOfObservationBlocks() minus 1 throws
		// IndexOutOfBoundsException from the list.
		ObservationBlockAPI adapter = obAdapters.get(i);
		// Runs on every fetch, so fetching the same block twice notifies the report twice.
		verificationReport.verifyingOb(adapter.getId());
		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("supplying OB id:").append(adapter.getId()).append(" index:").append(i)
					.append(" to script").toString());
		}
		return adapter;
	}

	@Override
	public void infoMessage(String message) {
		verificationReport.addInfoMessage(message);
	}

	@Override
	public void warningMessage(String message) {
		verificationReport.addWarningMessage(message);
	}

	@Override
	public void errorMessage(String message) {
		verificationReport.addErrorMessage(message);
	}

	@Override
	public void containerErrorMessage(Integer containerId, String message) {
		verificationReport.addContainerError(containerId, message);
	}

	@Override
	public void obsBlockErrorMessage(Integer obId, String message) {
		// Null or empty messages are dropped here, while the other message methods forward
		// whatever they receive.
		if (message != null && !message.isEmpty()) {
			verificationReport.addObError(obId, message);
		}
	}

	@Override
	public void headerMessage(String message) {
		verificationReport.addHeaderMessage(message);
	}

	@Override
	public void footerMessage(String message) {
		verificationReport.addFooterMessage(message);
	}

	@Override
	public void clearWarnings() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> clearWarnings");
		}
		verificationReport.clearWarnings();
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- clearWarnings");
		}
	}

	@Override
	public void clearErrors() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> clearErrors");
		}
		verificationReport.clearErrors();
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- clearErrors");
		}
	}

	/**
	 * Rebuilds the block adapters from scratch, and a null map leaves none. Each block's schedule
	 * report is looked up by its sched-rep id, so a block whose id is absent from schedReps gets a
	 * null schedule report in its adapter.
	 */
	private final void setObsBlocks(Map<ObsBlock, ObsBlockContainer> obParents, Map<Integer, SchedRep> schedReps) {
		obAdapters.clear();

		if (obParents != null) {
			ObsBlock key;
			ObsBlockContainer value;
			for (Map.Entry<ObsBlock, ObsBlockContainer> nextEntry : obParents.entrySet()) {
				key = nextEntry.getKey();
				value = nextEntry.getValue();
				SchedRep schedRep = schedReps.get(key.getSchedRepId());
				obAdapters.add(new ObsBlockAdapter(key, value, verificationReport, schedRep));
			}
		}
	}

	/**
	 * A null collection leaves the list empty; otherwise one adapter is built per container, in
	 * collection order.
	 */
	private final void setContainers(Collection<ObsBlockContainer> containers) {
		containerAdapters.clear();
		if (containers != null) {
			for (ObsBlockContainer nextContainer : containers) {
				ContainerAdapter adapter = new ContainerAdapter(nextContainer, verificationReport);
				containerAdapters.add(adapter);
			}
		}
	}

	@Override
	public ContainerAPI getContainerAt(int i) {
		ContainerAPI adapter = containerAdapters.get(i);
		// Like getObservationBlockAt, tells the report the container id on each fetch.
		this.verificationReport.verifyingContainer(adapter.getId());
		return adapter;
	}

	@Override
	public int getNumberOfContainers() {
		// Counts the adapters built from the given containers, which is 0 when none were given.
		return containerAdapters == null ? 0 : containerAdapters.size();
	}
}
