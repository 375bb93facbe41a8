package org.renvivel.ohs.phase2.visibility;

/**
 * PCFPlotterFilter handles input of values to allow values
 * to be processed or rejected in any manner desired.
 *
 * A new PCFPlotterFilter is NOT created for every PCFInterval or
 * PCFPoint created.  Instead, one PCFPlotterFilter is used
 * per PCFPlotter, all values going to that plotter have
 * the filter applied.
 *
 * Subclasses overwrite the input method to facilitate the
 * required filtering.
 * Provides simple filter by default by always returning input value.
 *
 * It is sometimes useful to be able to reject a value as
 * unrepresentable, in which case the input method should throw the 
 * ValueRejectedException.
 *
 * @see PCFPlotter
 */

public class PCFPlotterFilter {
    
    /**
     * Shows rejected value for plotter.
     * (i.e. a value not able to be plotted, for some reason).
     **/
    public static class ValueRejectedException extends Exception {}
    
    /**
     * Return a (possibly modified) input value to be
     * attributed to the interval. 
     *
     * @param interval - the PCFInterval which required value should represent.
     *
     * @exception ValueRejectedException when the value is not
     * representable by the plotter - no value will be added for the
     * given interval.
     *
     * @return the value to be attributed to the given interval.
     *
     * NB! This method will sometimes be called several times for a given interval.
     * It is crucial that no state variables of the filter are altered by this process.
     */
    public double input(PCFInterval interval) throws ValueRejectedException {
        // The default filter passes the value through unchanged and never rejects.
        return interval.getValue();
    }
    
}
