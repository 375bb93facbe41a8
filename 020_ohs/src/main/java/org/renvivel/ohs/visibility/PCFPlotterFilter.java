package org.renvivel.ohs.visibility;

/** Default PCF filter. The default filter has no elements vetoing any values, that is all values are accepted.
    This filter does not change any value, i.e. no compensation is applied on the values returned.
 */
public class PCFPlotterFilter 
{
    public static class ValueRejectedException extends Exception
    {
    	private static final long serialVersionUID = 1L;
    }
    
    /** Filters the value of the interval provided in the parameter. This default implementation returns the value unchanged.
     */
    public double input(PCFInterval interval) throws ValueRejectedException
    {
        // Subclasses may return a changed value, or throw ValueRejectedException so that
        // PCFPlotter.addInterval returns false.
        double rc = interval.getValue();
        
        return rc;
    }
}
