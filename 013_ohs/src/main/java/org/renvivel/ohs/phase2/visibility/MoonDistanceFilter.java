package org.renvivel.ohs.phase2.visibility;

/**
   filter that returns 1.0 if the value is not below the constraint, else 0.0.
 */
public class MoonDistanceFilter extends PCFPlotterFilter
{
    /**
	minimum accepted value
    */
    private double constraint_;

    /** standard constructor.
        @param constraint the constraint
     */
    public MoonDistanceFilter(double constraint)
    {
	// No range check; a constraint of 0 accepts every non-negative value.
	setConstraint(constraint);
    }

    /**Get the contraint of the filter
	*/
    public double getContraint()
    {
	return constraint_;
    }

    /**
       Setting the constraint of the filter
       If the value is lower than this constraint, then the data is filtered out
       @param constraint the constraint
       */
    public void setConstraint(double constraint)
    {
	constraint_ = constraint;
    }

    /**
       Values are filtered, means that the function returns 0.0 for all values
       which are lower than the constraint and 1.0 otherwise.
       @param interval value of the pcf_interval to use
       @return 1.0 if accepted, 0.0 if filtered out
     */
    public double input(PCFInterval interval)
	throws PCFPlotterFilter.ValueRejectedException
    {
	double rc;
	// Inclusive lower bound, the reverse of FLIFilter: with constraint 30, a value of 30 gives
	// 1.0, 29.9 gives 0.0, and NaN gives 0.0.
	if(interval.getValue()>=constraint_)
	    rc=1.0;
	else
	    rc=0;
	return rc;
    }    
}
