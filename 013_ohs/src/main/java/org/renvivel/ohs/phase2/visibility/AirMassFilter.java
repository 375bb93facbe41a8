package org.renvivel.ohs.phase2.visibility;

import java.util.Vector;

/**
    Filter that accepts a list of values. Each input value is
    mapped to the nearest value of the list; on a tie the lower
    value is taken. Inputs below the lowest value are mapped to
    the lowest value, inputs above the highest value to the
    highest value.
	@threshold: { 1.0, 1.5, 2.0, 2.5 }
	@filter:
        <=1.25 ==> 1.0
        <=1.75 ==> 1.5
        <=2.25 ==> 2.0
        >2.25  ==> 2.5
    @see PCFPlotterFilter
*/
public class AirMassFilter extends PCFPlotterFilter
{
    /**
     * Sorted ascending, no duplicates, no negatives; filled once by the constructor.
     */
    double[] values_= null;
    
    /**
     * Midpoints between neighbours, one fewer than values_: {1.0, 1.5, 2.0, 2.5} gives {1.25,
     * 1.75, 2.25}.
     */
    double[] thresholds_ = null;

    /**
       Constraint, if the constraint is not 0 the values above it
       are mapped to defaultOutOfConstraintAirmass
    */
    double constraint_=0.0;

    /**
     * Public and static, so a change applies to every instance at once.
     */
    public static double defaultOutOfConstraintAirmass = 2.5;
    
    /** 
       Constructor 
       @param values
    */
    public AirMassFilter(double[] values)
    {
	this( values, 0.0);
    }

    /**
       Filters the values in the list
       @param values    values determine the threshold of the filters
       @param constraint  criterium above which the filter returns defaultOutOfConstraintAirmass 
    */
    public AirMassFilter(double[] values, double constraint)
    {
	setConstraint(constraint);
	Vector valueVec = new Vector(values.length);

	//Negative values are set to 0, the list is kept sorted
	// and duplicates are not added
	for(int i=0; i<values.length; i++)
	{
	    double val = values[i];	    
	    // Negative inputs collapse onto 0.0, so -1 and 0 give a single entry.
	    if(val < 0.0)
	    {
		val = 0.0;
	    }
	    for(int v=0; v<=valueVec.size(); v++)
	    {
		if(v==valueVec.size())
		{
		    valueVec.insertElementAt(new Double(val),v);
		    break;
		}
		else
		{
		    double elem = ((Double)valueVec.elementAt(v)).doubleValue();		
		    // Exact comparison, so values that differ only by rounding are both kept.
		    if(elem == val)
		    {
			break;
		    }
		    else 
		    {
			if(val < elem)
			{
			    valueVec.insertElementAt(new Double(val),v);
			    break;
			}
		    }
		}
	    }
	}
	
	values_ = new double[valueVec.size()];
	for(int i=0; i<values_.length; i++)
	{
	    values_[i] = ((Double)valueVec.elementAt(i)).doubleValue();
	}
	
	// determine the thresholds, so the values { 1,3,5} are filtered with the thresholds (2,4)
	if(values_.length==0)
	    thresholds_ = new double[0];
	else
	    thresholds_ = new double[values_.length-1];
	for( int i=1; i<values_.length; i++)
	{
	    double threshold = (values_[i]+values_[i-1])/2.0;
	    thresholds_[i-1] = threshold;
	}
    }

    /**
       sets value above which all values are mapped to defaultOutOfConstraintAirmass
       if = 0.0, it is set off
       @param con, value of constraint
    */
    public void setConstraint(double con)
    {
	constraint_ = con;
    }

    /**
       returned the value above which constraint is applied
       @return constraint, the value which is currently set
	*/
    public double getConstraint()
    {
	return constraint_;
    }
    
    /**
       Values are mapped to the nearest value of the list.

       @param interval value of the pcf_interval to use
       @return value of the used interval
     */
    public double input(PCFInterval interval)
	throws PCFPlotterFilter.ValueRejectedException
    {
	double rc;
	rc = interval.getValue();
	double val = rc;

	for(int i=0; i<values_.length; i++)
	{
	    // A value equal to a threshold stops here and keeps the lower value, so 1.25 maps to 1.0.
	    if((i >  0) && (val <= thresholds_[i-1]))
	    {
		break;
	    }		
	    rc = values_[i];
	}
	// Tests the mapped value: with constraint 1.5, 1.6 maps to 1.5 and is kept, while 1.8 maps to
	// 2.0 and becomes 2.5.
	if(constraint_!=0.0 && rc > constraint_)
	{
	    rc = defaultOutOfConstraintAirmass;
	}
	return rc;
    }    
}
