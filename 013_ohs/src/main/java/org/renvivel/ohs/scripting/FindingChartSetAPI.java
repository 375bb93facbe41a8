/*
 * Lets a script walk the charts by index: it counts them first, then fetches each one from index 0
 * upwards.
 */
package org.renvivel.ohs.scripting;

/**
 * The finding charts of an observation block, as a verification script sees them.
 */
public interface FindingChartSetAPI {

    public int getNumberOfFindingCharts();

    /**
     * The finding chart at index (0 to getNumberOfFindingCharts() - 1).
     */
    public FindingChartAPI getFindingChart(int index);
}
