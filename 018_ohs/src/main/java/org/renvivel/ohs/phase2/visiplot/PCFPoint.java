package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;

//
// PCF Point Class
// ===============
//
// <p>A time-stamped value. Similar to a PCFInterval, but can
// only describe an instantaneous moment in time.</p>
//
public class PCFPoint 
{

	/**
	 * Package-private and mutable, so PCF can change points in place and points returned by
	 * getPointAt stay live.
	 */
	Date start_;
	double value_;
	

	PCFPoint( Date start, double value )
	{
		start_ = start;
		value_ = value;
	}

	// Acessors
	Date getStart()
	{
		return start_;
	}

	void setStart( Date start )
	{
		start_ = start;
	}

	double getValue()
	{
		return value_;
	}

	void setValue( double value )
	{
		value_ = value;
	}
	
}
