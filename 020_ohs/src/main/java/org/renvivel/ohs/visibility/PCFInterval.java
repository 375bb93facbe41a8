package org.renvivel.ohs.visibility;

import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;

/** Interval representing a 'walk' in the PCF. It is made up of a start Date, an end Date and a value.
*/
public class PCFInterval
{
    /** Start Date of the interval*/
    private Date startDate_;
        
    /** End Date of the interval*/
    private Date endDate_;
        
    /** Value of this interval*/	
    private double value_;

    /** Constructor for the PCFInterval object. The startDate needs to be less than the endDate.
    *
    * @param  startDate  start Date of the interval
    * @param  endDate  end Date of the interval
    * @param  value  value of this interval
    */
    public PCFInterval(Date startDate, Date endDate, double value)
    {
        init(startDate, endDate, value);
    }
    
    /** Constructor for the PCFInterval object. 
        The 'end' time of this interval is implicitly set to 'positive infinity'.
    *
    * @param  startDate  start Date of the interval
    * @param  value  value of this interval
    */
    public PCFInterval(Date startDate, double value)
    {
        init(startDate, PCF.PositiveInfinity, value);
    }

    /** Auxiliary method to initialize this interval with a start date, an end date and a value.
    */
    private void init(Date startDate, Date endDate, double value)
    {
        // Dates are stored as given; no check that start precedes end is made here.
        this.startDate_ = startDate;
        this.endDate_   = endDate;
        this.value_      = value;
    }

    /**Get the start date for this interval.
    */
    public Date getStart()
		{
				return startDate_;
		}

    /**Get the end date for this interval.
    */
    public Date getEnd()
		{
				return endDate_;
		}

    /**Get the value of this interval.
    */
    public double getValue()
		{
				return value_;
		}

	/** Function which computes whether the given date is within the start and end of this interval.
		
		@param d the Date to query for presence within this interval.
	*/
	public boolean includes(Date d)
	{
        // Both ends are inclusive. In a PCF the end is where the next interval starts, so a date
        // equal to the end matches both intervals.
        return d.compareTo(startDate_)>=0 && d.compareTo(endDate_)<=0;
	}
    
    /** Clones this PCFInterval into a new one.
    */
    @Override
	public Object clone()
    {
        // The copy shares the same Date objects as this interval.
        PCFInterval ret = new PCFInterval(this.getStart(), this.getEnd(), this.getValue());
        return ret;
    }
    
    @Override
	public String toString() {
    	long from = getStart().getTime();
    	// Times below 1000000 ms, such as NegativeInfinity, print as plain milliseconds.
    	String sFrom = from < 1000000 ? String.valueOf(from) : Convert.longToISODateMilliSec(from); 
    	long to = getEnd().getTime();
    	String sTo = to < 1000000 ? String.valueOf(to) : Convert.longToISODateMilliSec(to);
    	StringBuffer sb = new StringBuffer();
    	sb.append("[")
    	  .append("from=")
    	  .append(sFrom)
    	  .append(",")
    	  .append("to=")
    	  .append(sTo)
    	  .append(",")
    	  .append("value=")
    	  .append(getValue())
    	  .append("]");
    	return sb.toString();
    }
}
