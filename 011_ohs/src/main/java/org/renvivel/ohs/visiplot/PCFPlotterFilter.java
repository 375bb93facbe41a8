/*
 * Default filter that passes each interval's value through unchanged; subclasses may alter it or
 * throw ValueRejectedException.
 */
package org.renvivel.ohs.visiplot;

public class PCFPlotterFilter {
    public static class ValueRejectedException
        extends Exception {

    }


    public double input(PCFInterval interval)
        throws PCFPlotterFilter.ValueRejectedException {
        return (interval.getValue());
    }
}
