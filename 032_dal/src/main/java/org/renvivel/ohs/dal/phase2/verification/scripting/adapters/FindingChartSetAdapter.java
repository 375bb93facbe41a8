/*
 * Presents a Set of FindingChart objects as an indexed list, walking the set's iterator and
 * wrapping the chosen element in a new FindingChartAdapter. A null set counts as empty. Index
 * order is whatever the set's iterator yields, so an index names the same chart only while that
 * order is fixed.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.FindingChart;

public class FindingChartSetAdapter implements FindingChartSetAPI {


	
	
	

	private static final Logger LOG = Logger.getLogger(FindingChartSetAdapter.class);
	private Set<FindingChart> findingCharts;
	
	

	/**
	 * Constructor.
	 * 
	 * @param findingCharts
	 *            Collection of finding charts wrapped by this adapter
	 */
	public FindingChartSetAdapter(Set<FindingChart> findingCharts) {
		this.findingCharts = findingCharts;
	}

	public FindingChartAPI getFindingChart(int index) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> getFindingChart(" + index + ")");
		}
		// Only the upper bound is checked: a negative index passes, skips the loop below and
		// yields an adapter wrapping null.
		if (index >= getNumberOfFindingCharts()) {
			throw new IndexOutOfBoundsException("attempt to access element "
					+ index + " in a collection with "
					+ getNumberOfFindingCharts() + " elements");
		}
		
		Iterator<FindingChart> iter = findingCharts.iterator();
		FindingChart desiredElement = null;
		// Advances index+1 times, so index 2 returns the third element; the cost grows linearly
		// with the index.
		for (int i= 0; i<=index; i++) {
			desiredElement = iter.next();
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- getFindingChart");
		}
		return new FindingChartAdapter(desiredElement);
	}

	public int getNumberOfFindingCharts() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> getNumberOfFindingCharts");
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- getNumberOfFindingCharts: "
					+ (findingCharts == null ? 0 : findingCharts.size()));
		}
		// A null set reports 0, so any non-negative index then fails the bounds check in
		// getFindingChart.
		return findingCharts == null ? 0 : findingCharts.size();
	}

	



}
