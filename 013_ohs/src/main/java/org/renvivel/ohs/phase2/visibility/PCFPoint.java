package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;

public class PCFPoint {

    private Date start_;
    private double value_;
    
    /**
     * Tolerant equality: starts within 1000 ms and values within 0.00001 count as equal, so
     * 12:00:00.000 and 12:00:00.999 with the same value match. Null or another type gives false; a
     * null start throws.
     */
    public boolean equals(Object point)
    {
    	PCFPoint pointObj=null;
    	boolean result=true;		///always 'true' by default

        if (point instanceof PCFPoint) {
        	pointObj=(PCFPoint)point;
        	
        	///getting values in order to compare equality
        	long milisecs=this.getStart().getTime();
        	long otherMilisecs=pointObj.getStart().getTime();
        	
        	///if the difference between the dates is less 
        	///than one second we will consider them equal
        	if(Math.abs(milisecs-otherMilisecs)<1000){
        		
        		///if the difference between the values is less
        		///than 0.00001 we will consider them equal.        	
            	if(Math.abs(this.getValue()-pointObj.getValue())<0.00001)
            		result=true;
            	else
            		result=false;
        	}
        	else{
        		result=false;
        	}
        }                                                                         
        else
        	result=false;
        
    	return result;
    }

    /**
     * Package-private, so points are built only inside this package.
     */
    PCFPoint(Date start, double value)
    {
        start_ = start;
        value_ = value;
    }

    public Date getStart()
    {
        return start_;
    }

    public void setStart(Date start)
    {
        start_ = start;
    }

    public double getValue()
    {
        return value_;
    }

    public void setValue(double val)
    {
        value_ = val;
    }

    public String toString()
    {
        long from = getStart().getTime();

        String sFrom;

        // Starts below 1000000 ms are printed as raw milliseconds rather than as an ISO date.
        if (from < 1000000)
        {
            sFrom = String.valueOf(from);
        } else
        {
            sFrom = Convert.longToISODateMilliSec(from);
        }

        StringBuffer sb = new StringBuffer();

        sb
            .append("[")
            .append("from=")
            .append(sFrom)
            .append(",")
            .append("value=")
            .append(getValue())
            .append("]");

        return sb.toString();
    }
}
