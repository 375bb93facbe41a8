/*
 * Stand-in for the KavaChart chart library (javachart.chart): what a chart
 * axis offers. Written from its callers.
 */
package javachart.chart;

/**
 * A chart axis.
 */
public interface AxisInterface
{
    /**
     * The label shown at a value of the axis.
     *
     * @param value the value
     * @param precision number of decimals
     */
    String getLabel(double value, int precision);
}
