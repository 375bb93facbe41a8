package org.renvivel.ohs.phase2.visibility;

/**
   filter that returns 1.0 if the value does not exceed the constraint, else 0.0.
 */
public class FLIFilter extends PCFPlotterFilter
{
    /**
	maximum accepted value
    */
    private double constraint_;

    /** standard constructor.
        @param constraint the constraint
     */
    public FLIFilter(double constraint)
    {
	// No range check is made on the constraint.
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
       If the value is greater than this constraint, then the data is filtered out
       @param constraint the constraint
       */
    public void setConstraint(double constraint)
    {
	constraint_ = constraint;
    }

    /**
       Values are filtered, means that the function returns 0.0 for all values
       which are greater than the constraint and 1.0 otherwise.
       @param interval value of the pcf_interval to use
       @return 1.0 if accepted, 0.0 if filtered out
     */
    public double input(PCFInterval interval)
	throws PCFPlotterFilter.ValueRejectedException
    {
	double rc;
	// Equal values are accepted: with constraint 0.5, a value of 0.5 gives 1.0. A NaN value gives
	// 0.0.
	if(interval.getValue()<=constraint_)
	    rc=1.0;
	else
	    rc=0;
	return rc;
    }    
}
