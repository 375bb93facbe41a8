/*
 * Declares indexed access to finding charts, and their count, for scripts.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

public interface FindingChartSetAPI {

    int getNumberOfFindingCharts();
    FindingChartAPI getFindingChart(int index);
}
