package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

/**
 * Specialisation of a piecewise constant function for plotting.
 * Allows a plotter filter associated with it, see the class of same name.
 * The filter is adopted and applied for every interval inserted into the PCF.
 *
 * @see PCFPlotterFilter
 */

public class PCFPlotter extends PCF {
    
    /** The plotter filter used for filtering the pre-existing values into
      * this PCF.
      */
    private PCFPlotterFilter filter_ = null;
    
    /**
     * Create a PCFPlotter
     *
     * @param filter the filter used for filtering intervals into this plotter.
     **/
    public PCFPlotter(PCFPlotterFilter filter) {
        init(0.0, filter);
    }
    
    /**
     * Create a PCFPlotter with an initial value
     *
     * @param defVal the default interval value.
     * @param filter the filter used for filtering intervals into this plotter.
     **/
    public PCFPlotter(double defVal, PCFPlotterFilter filter) {
        init(defVal,filter);
    }
    
    /**
     * Initialise the PCFPlotter with an initial value
     *
     * @param defVal the default interval value.
     * @param filter the filter used for filtering intervals into this plotter.
     **/
    private void init(double defVal, PCFPlotterFilter filter) {
        // A null filter is replaced by the pass-through default filter.
        setFilter(filter);
        try {
            // The default value is also filtered; if the filter rejects it, the unfiltered value
            // is kept.
            defVal=filter_.input(new PCFInterval(PCF.NegativeInfinity,PCF.PositiveInfinity,defVal));
        } catch (PCFPlotterFilter.ValueRejectedException e) {
        }
        // Replaces the single point created by the implicit PCF() constructor.
        pcf_.setElementAt(new PCFPoint(PCF.NegativeInfinity,defVal),0);
    }
    
    /**
     * Access the filter associated with this PCFPlotter.
     * @return this PCF's plotter filter.
     **/
    public PCFPlotterFilter getFilter() {
        return filter_;
    }
    
    /**
     * Set the plotter filter to be used for this plotter.
     **/
    public void setFilter(PCFPlotterFilter filter) {
        if (filter==null) {
            filter_=new PCFPlotterFilter();
        } else {
            filter_=filter;
        }
    }
    
    /**
     * Add given interval to this plotter.
     *
     * @see #addInterval
     */
    public boolean addInterval(Date startTime, Date endTime, double value) {
        boolean rc=false;
        try {
            // The value is filtered before it is stored; the other addInterval overloads and
            // setInterval call this method, so they are filtered too. A rejection returns false
            // and leaves the PCF unchanged.
            value=filter_.input(new PCFInterval(startTime,endTime,value));
            rc=super.addInterval(startTime,endTime,value);
        } catch (PCFPlotterFilter.ValueRejectedException e) {
            rc=false;
        }
        return rc;
    }
    
}
