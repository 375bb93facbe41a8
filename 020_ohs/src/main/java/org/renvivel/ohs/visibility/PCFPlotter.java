package org.renvivel.ohs.visibility;

import java.util.Date;

/** PCF for plotting, i.e. which filters the provided input based on an installed filter.
 */
public class PCFPlotter extends PCF
{
    private PCFPlotterFilter filter_ = null;

    public PCFPlotter(PCFPlotterFilter filter)
    {
        init(0.0, filter);
    }

    public PCFPlotter(double defVal, PCFPlotterFilter filter)
    {
        init(defVal, filter);
    }

    private void init(double defVal, PCFPlotterFilter filter)
    {
        setFilter(filter);
        try
        {
            // The default value runs through the filter across the whole time line. If it is
            // rejected, the unfiltered value is kept.
            defVal = filter_.input(new PCFInterval(PCF.NegativeInfinity, PCF.PositiveInfinity, defVal));
        }
        catch(PCFPlotterFilter.ValueRejectedException e)
        {
        }
        // Replaces the point at NegativeInfinity that the PCF constructor has already created.
        pcf_.setElementAt(new PCFPoint(PCF.NegativeInfinity, defVal), 0);
    }

    public PCFPlotterFilter getFilter()
    {
        return filter_;
    }

    public void setFilter(PCFPlotterFilter filter)
    {
        // A null filter becomes the pass-through default, so filter_ is never null.
        if(filter==null)
            filter_ = new PCFPlotterFilter();
        else
            filter_ = filter;
    }
    
    /** Adds an interval to this plotter, after passing its value through the filter, which
      may reject the value or replace it by a filtered one.
      @param startTime the start time for which to set the component
      @param endTime the end time for which to set the component
      @param value the value to set for the given interval
      @return true only if the interval was added only in the region between previous intervals; 
      false also when the filter rejected the value.
     */
    @Override
	public boolean addInterval(Date startTime, Date endTime, double value)
    {
        boolean rc;
        try
        {
            // PCF.setInterval also calls this method, so its value is filtered too. Points it
            // erased beforehand stay erased when the value is rejected.
            value = filter_.input(new PCFInterval(startTime, endTime, value));
            
            rc = super.addInterval(startTime, endTime, value);
        }
        catch(PCFPlotterFilter.ValueRejectedException e)
        {
            rc = false;
        }
        
        return rc;
    }
    
}
