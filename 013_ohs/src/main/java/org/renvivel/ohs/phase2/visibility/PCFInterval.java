package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * Immutable view of one PCF interval: a start, an end and the value held between them.
 */
public class PCFInterval {
    
    /** The dates for this Interval */
    private Date startDate_;
    private Date endDate_;
    
    /** The value of this Interval */
    private double value_;
    
    /** Creates a new PCFInterval in the given dates with the given value */
    public PCFInterval(Date startDate, Date endDate, double value) {
        init(startDate,endDate,value);
    }
    
    /** Creates a new PCFInterval between the start date and
      * positive infinity with the given value.
      */
    public PCFInterval(Date startDate, double value) {
        init(startDate,PCF.PositiveInfinity,value);
    }
    
    /** Privately initialise the interval */
    private void init(Date startDate, Date endDate, double value) {
        startDate_=startDate;
        endDate_=endDate;
        value_=value;
    }
    
    /** Get the start date for this interval */
    public Date getStart() {
        return startDate_;
    }
    
    /** Get the end date for this interval */
    public Date getEnd() {
        return endDate_;
    }
    
    /** Get the value for this interval */
    public double getValue() {
        return value_;
    }
    
    /**
     * Check if this interval includes the specified date or not.
     */
    public boolean includes(Date d) {
    	// Both ends are inclusive.
    	return d.compareTo(startDate_)>=0 && d.compareTo(endDate_)<=0;
    }

    /**
     * Returns a clone of this PCFInterval
     */
    public Object clone() {
        PCFInterval ret = new PCFInterval(getStart(), getEnd(), getValue());
        return ret;
    }
    
    /**
     * Returns a String representation of this PCFInterval
     */
    public String toString() {
    	long from = getStart().getTime();
        // Small times are printed as plain milliseconds, as in PCF.toString.
        String sFrom =
            from<1000000L? String.valueOf(from):Convert.longToISODateMilliSec(from);
    	long to = getEnd().getTime();
        String sTo =
            to<1000000L? String.valueOf(to):Convert.longToISODateMilliSec(to);
        
    	StringBuffer sb = new StringBuffer();
    	sb.append("[");
    	sb.append("from=").append(sFrom);
    	sb.append(",to=").append(sTo);
    	sb.append(",value=").append(getValue());
    	sb.append("]");
    	
    	return sb.toString();
    }
    
}
