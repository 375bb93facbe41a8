package org.renvivel.ohs.visibility;

import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;

/** PCF storage interval.
    This defines the beginning of a 'walk' in the PCF.
*/
public class PCFPoint
{
    /** The start time of the interval we are storing*/
    private Date start_;

    /** The data we are storing for this interval. This will be stored as a double.*/
    private double value_;
    
    @Override
    public boolean equals(Object point){
        PCFPoint pointObj = null;
        boolean result = true;
        if(point instanceof PCFPoint){
            pointObj = (PCFPoint)point;
            long milisecs = this.getStart().getTime();
            long otherMilisecs = pointObj.getStart().getTime();
            // Points count as equal when their times differ by less than 1000 ms and their values
            // by less than 0.00001.
            if(Math.abs(milisecs - otherMilisecs) < 1000) {
	            if(Math.abs(this.getValue() - pointObj.getValue())<0.00001)
	                result = true;
	            else
	                result = false;
            }
            else
            	result = false;
        }
        else
            result = false;
        return result;
    }

  /**
   * Constructor for the PCFPoint object
   *
   */
  PCFPoint(Date start, double value) {
    // The Date is stored as given, so later changes to that Date object move this point.
    start_ = start;
    value_ = value;
  }

    /**
     * Returns the start-time of the interval
     */
    public Date getStart()
    {
        return start_;
    }

    public void setStart(Date start)
		{
        // PCF lookups assume points in ascending time order, so a new start must stay between its
        // neighbours.
        start_ = start;
    }

    /**
     * Returns the data at the interval
     */
    public double getValue()
    {
        return value_;
    }

    /**
     *  Sets the data attribute of the PCFPoint object
     *
     * @param  val  The new data  
     */
    public void setValue(double val)
    {
      value_ = val;
    }
    
  	@Override
	public String toString() {
    	long from = getStart().getTime();
    	String sFrom = from < 1000000 ? String.valueOf(from) : Convert.longToISODateMilliSec(from); 
    	StringBuffer sb = new StringBuffer();
    	sb.append("[")
    	  .append("from=")
    	  .append(sFrom)
    	  .append(",")
    	  .append("value=")
    	  .append(getValue())
    	  .append("]");
    	return sb.toString();
    }
}
