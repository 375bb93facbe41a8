/*
 * Stand-in for the KavaChart chart beans (javachart.beans.chart): a bar
 * chart component. Written from its callers.
 */
package javachart.beans.chart;

/**
 * A component showing a javachart.chart.BarChart.
 */
public class BarChart extends ChartBean
{
    public BarChart()
    {
        super(new javachart.chart.BarChart());
    }
}
