package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.FindingChart;

/**
 * Class to pass the finding charts of a TOS SOF to the scripting interfaces.
 * 
 *
 */
public class FindingChartSetAdaptor implements FindingChartSetAPI {

	/**Finding charts of the current SOF*/
	public FindingChart[] findingCharts;

	/**
	 * Basic constructor
	 */
	public FindingChartSetAdaptor(FindingChart[] fc) {
		// The array is stored as given, so later changes by the caller are visible here.
		findingCharts = fc;
	}
	
	/**
	 * Returns FindingChart at index 'i'
	 * 
	 * @param index
	 * @return finding chart wrapped in an adaptor
	 */
	public FindingChartAPI getFindingChart(int index) {
		// A fresh adaptor is made on every call, so its cached image is not shared between calls;
		// an index out of range throws ArrayIndexOutOfBoundsException.
		return new FindingChartAdaptor(findingCharts[index]);
	}

	/**
	 * Returns finding chart count
	 * 
	 * @return number of finding charts
	 */
	public int getNumberOfFindingCharts() {
		return findingCharts == null ? 0 : findingCharts.length;
	}
	
}
