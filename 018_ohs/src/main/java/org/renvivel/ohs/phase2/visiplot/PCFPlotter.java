package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;

//
// PCF PLOTTER CLASS
//==================
//
//<p>This piecewise constant function plotter is an extension
//to the vanilla piecewise constant function class, which controls
//what types of input values can be used. It works in exactly
//the same way as PCF, but passes each value added through addInterval()
//through a PCFPlotterFilter.
//
public class PCFPlotter extends PCF
{    
	private PCFPlotterFilter filter_ = null;

    //
    //PCFPlotter constructors.
    //
	// Use this constructor to create a very simple PCF.
    public PCFPlotter( PCFPlotterFilter filter )
    {
        // A null filter becomes a pass-through filter.
        init( 0, filter );
    }
	
    public PCFPlotter( double defaultValue,
    				   PCFPlotterFilter filter )
    {
        init( defaultValue, filter );
    }

    //
    //This method initialises the object.
    //
    private void init( double defaultValue,
    				   PCFPlotterFilter filter )
    {       
        setFilter( filter );
        
        try {
        	// The default value also goes through the filter, so the first point follows the same
        	// rule as added intervals.
        	defaultValue =
        		filter_.input( new PCFInterval( NegativeInfinity, 
        									   PositiveInfinity, 
        									   defaultValue ) );
        } catch( PCFPlotterFilter.ValueRejectedException e ) {
        	// keep the unfiltered default value
        }
        
        // Replaces the NegativeInfinity point set by the superclass constructor.
        pcf_.setElementAt( new PCFPoint( NegativeInfinity, defaultValue ), 0 );
    }
    	
    public PCFPlotterFilter getFilter() {
    	return filter_;
    }
    
    public void setFilter( PCFPlotterFilter filter ) {
    	if( filter == null ) {
    		filter_ = new PCFPlotterFilter();
    	} else {
    		filter_ = filter;
    	}
    }

    //
	// return:
	//	- true if ok
	//	- false else
	//
    public boolean addInterval( Date start, Date end, double value )
    {
    	try { 
    		// A rejected value adds nothing and gives false, the same as an invalid interval.
    		return super.addInterval( start, end, filter_.input( new PCFInterval( start, end, value ) ) );
    	} catch( PCFPlotterFilter.ValueRejectedException e ) {
    		return false;
    	}
    }
}
