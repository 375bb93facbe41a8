/*
 * Extends VerificationReport with execution and exposure times recorded per obs block and per
 * ObsBlockContainer. The per-block setters also register the block in an ordered set and in an
 * id-keyed map. sortOBs later uses that map to reorder the set by a given id order. appendReport
 * merges another report into this one, and on a shared key the other report's entry wins.
 */
package org.renvivel.ohs.dal.phase2.verification;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.domain.phase2.ObsBlock;

public class ExecutionTimeReport extends VerificationReport {
	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by ObsBlock, so lookups depend on ObsBlock's equals and hashCode.
	 */
	private Map<ObsBlock, Integer> obsBlockExecutionTimes = new LinkedHashMap<ObsBlock, Integer>();

	private Map<ObsBlock, Integer> obsBlockExposureTimes = new LinkedHashMap<ObsBlock, Integer>();

	/**
	 * Containers compare by id, so two containers with the same id share one slot.
	 */
	private Map<ObsBlockContainer, Integer> containerExecutionTimes = new LinkedHashMap<ObsBlockContainer, Integer>();

	private Map<ObsBlockContainer, Integer> containerExposureTimes = new LinkedHashMap<ObsBlockContainer, Integer>();

	private Set<ObsBlock> obsBlocks = new LinkedHashSet<ObsBlock>();

	private Map<Integer, ObsBlock> obsBlockMap = new LinkedHashMap<Integer, ObsBlock>();

	public void appendReport(ExecutionTimeReport report) {
		super.appendReport(report);
		obsBlocks.addAll(report.getObsBlocks());

		Map<Integer, ObsBlock> obsBlockMaps = report.getObsBlockMaps();
		for (Integer obId : obsBlockMaps.keySet()) {
			obsBlockMap.put(obId, obsBlockMaps.get(obId));
		}

		for (ObsBlock key : report.obsBlockExecutionTimes.keySet()) {
			obsBlockExecutionTimes.put(key,
					report.obsBlockExecutionTimes.get(key));
		}

		for (ObsBlockContainer key : report.containerExecutionTimes.keySet()) {
			containerExecutionTimes.put(key,
					report.containerExecutionTimes.get(key));
		}

		for (ObsBlockContainer key : report.containerExposureTimes.keySet()) {
			containerExposureTimes.put(key,
					report.containerExposureTimes.get(key));
		}
	}

	public void setExecutionTime(ObsBlock obsBlock, Integer executionTime) {
		obsBlocks.add(obsBlock);
		// Both the set and the id map are updated so that sortOBs can find the block by its id.
		obsBlockMap.put(obsBlock.getObId(), obsBlock);
		obsBlockExecutionTimes.put(obsBlock, executionTime);
	}

	public void setExposureTime(ObsBlock obsBlock, Integer expTime) {
		obsBlocks.add(obsBlock);
		obsBlockMap.put(obsBlock.getObId(), obsBlock);
		obsBlockExposureTimes.put(obsBlock, expTime);
	}

	public void setExecutionTime(ObsBlockContainer container,
			Integer executionTime) {
		containerExecutionTimes.put(container, executionTime);
	}

	public void setExposureTime(ObsBlockContainer container,
			Integer exposureTime) {
		containerExposureTimes.put(container, exposureTime);
	}

	public Set<ObsBlock> getObsBlocks() {
		return obsBlocks;
	}

	public boolean hasError(ObsBlock obsBlock) {
		// Errors are looked up by the OB id in string form.
		return super.obErrorsExist(obsBlock.getObId().toString());
	}

	public Integer getExecutionTime(ObsBlock obsBlock) {
		return obsBlockExecutionTimes.get(obsBlock);
	}

	public Integer getExposureTime(ObsBlock obsBlock) {
		return obsBlockExposureTimes.get(obsBlock);
	}

	public Collection<ObsBlockContainer> getContainers() {
		// Container setters never touch obsBlocks, and containers given only an exposure time are
		// absent here.
		return containerExecutionTimes.keySet();
	}

	public boolean hasError(ObsBlockContainer container) {
		return super.containerErrorsExist(container.getId());
	}

	/**
	 * Unboxes the stored value, so a container with no execution time throws NullPointerException.
	 */
	public int getExecutionTime(ObsBlockContainer container) {
		return containerExecutionTimes.get(container);
	}

	public Map<Integer, ObsBlock> getObsBlockMaps() {
		return obsBlockMap;
	}

	public void setExecutionExposureTime(ObsBlock obsBlock,
			Integer executionTime, Integer exposureTime) {
		obsBlocks.add(obsBlock);
		obsBlockMap.put(obsBlock.getObId(), obsBlock);
		obsBlockExecutionTimes.put(obsBlock, executionTime);
		obsBlockExposureTimes.put(obsBlock, exposureTime);
	}

	/**
	 * Reorders the obs blocks following the given OB ids.
	 * 
	 * @param obIdSet the OB ids in the wanted order
	 */
	public void sortOBs(Set<Integer> obIdSet) {
		// Example: blocks added as 5, 3, 9 with obIdSet {9, 5, 7} give 9, 5, then 3; id 7 is
		// skipped because it has no block.
		Set<ObsBlock> obsBlockSort = new LinkedHashSet<ObsBlock>();

		for (Integer obId : obIdSet) {
			ObsBlock obsBlock = obsBlockMap.get(obId);
			if (obsBlock != null) {
				obsBlockSort.add(obsBlock);
				// Removing matched blocks leaves only the unmatched ones for the append below.
				obsBlocks.remove(obsBlock);
			}

		}

		// If predefined OB ids sort pattern fails then add rest of the obs at
		// last.
		if (obsBlocks.size() > 0) {
			obsBlockSort.addAll(obsBlocks);
		}

		// The field is replaced, so a set obtained earlier from getObsBlocks keeps the old order.
		obsBlocks = obsBlockSort;
	}
}
