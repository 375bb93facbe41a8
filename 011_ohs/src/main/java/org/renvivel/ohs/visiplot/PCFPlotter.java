package org.renvivel.ohs.visiplot;

import java.util.Date;

/**
 * A PCF whose addInterval passes every value through a PCFPlotterFilter first.
 */
public class PCFPlotter
    extends PCF {
    private PCFPlotterFilter filter_;


    /**
     * Construct a new plotter.
     * @param filter     A filter that can manipulate the value of each interval
     *                   before it meets the PCF. Can be null.
     */
    public PCFPlotter(PCFPlotterFilter filter) {
        // super() puts in the NegativeInfinity point that init then replaces.
        super();
        init(0, filter);
    }


    /**
     * Construct a new plotter.
     * @param initialValue
     *             The initial value for the PCF function.
     * @param filter
     *             A filter that can manipulate the value of each interval
     *             before it meets the PCF. Can be null.
     */
    public PCFPlotter(double initialValue, PCFPlotterFilter filter) {
        super();
        init(initialValue, filter);
    }


    private void init(double initialValue, PCFPlotterFilter filter) {
        setFilter(filter);
        double value;

        try {
            // The initial value goes through the filter too, as an interval spanning all time.
            value = filter_.input(new PCFInterval(NegativeInfinity, PositiveInfinity, initialValue));

        } catch (PCFPlotterFilter.ValueRejectedException e) {
            // A rejected initial value is kept unfiltered rather than dropped, since the function
            // must still have its first point.
            value = initialValue;
        }

        pcf_.setElementAt(new PCFPoint(NegativeInfinity, value), 0);
    }


    /**
     * Get the filter that has been set (the default is a plain
     * PCFPlotterFilter).
     */
    public PCFPlotterFilter getFilter() {
        return (filter_);
    }


    /**
     * Set the filter.
     */
    public void setFilter(PCFPlotterFilter filter) {

        if (filter == null) {
            filter_ = new PCFPlotterFilter();
        } else {
            filter_ = filter;
        }

    }


    /**
     * Add an interval and overwrite any existing values in that interval.
     * Attempts to add a zero-length interval or a -ve-length interval are
     * ignored.  Entries following the added interval are not affected.
     */
    public boolean addInterval(Date start, Date end, double value) {

        boolean outcome;
        double newValue;

        try {
            // A rejected value makes the add return false and leaves the function unchanged.
            // setInterval still clears the span first, so a rejection there leaves the old values
            // removed.
            newValue = filter_.input(new PCFInterval(start, end, value));
            outcome = super.addInterval(start, end, newValue);

        } catch (
            PCFPlotterFilter.ValueRejectedException e) {
            outcome = false;
        }


        return (outcome);
    }

}
