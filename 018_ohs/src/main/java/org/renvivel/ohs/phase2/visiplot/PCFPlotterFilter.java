package org.renvivel.ohs.phase2.visiplot;

//
// PCF Plotter Filter
// ==================
//
//<p>Subclass of this class must be created to plot different functions.</p>
//
public class PCFPlotterFilter
{
    //
    //Default constructor.
    //
    public PCFPlotterFilter()
    {
        //Do nothing.
    }

    //
    //Filters the given input.
    //
    
    public double input( PCFInterval interval )
        throws ValueRejectedException
    {
        // Pass-through: the value is kept and never rejected.
        return interval.getValue();
    }

    //
    //This exception must be thrown when a value should never be added
    //to the plot.
    //
    public static class ValueRejectedException extends Exception
    {

    }
}
