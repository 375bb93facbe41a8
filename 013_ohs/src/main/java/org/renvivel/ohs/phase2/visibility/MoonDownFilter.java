package org.renvivel.ohs.phase2.visibility;

/**
	filter that removes all values where the moon is above the horizon.
 */
public class MoonDownFilter extends PCFPlotterFilter
{
    /** standard constructor.
     */
    public MoonDownFilter()
    {
    }

    /**
       Moon Up/Down is filtered.
       @param interval value of the pcf_interval to use
       @return 1.0 if the moon is down, else 0.0
     */
    public double input(PCFInterval interval)
	throws PCFPlotterFilter.ValueRejectedException
    {
	double rc;
	// Only exactly 0.0 counts as moon down; any other value, NaN included, gives 0.0.
	if(interval.getValue()==0.0)
	    rc=1.0;
	else
	    rc=0;
	return rc;
    }
}
