/*
 * Collects everything needed to score and place one OB: the wrapped ObDataContainer, the PCFs
 * computed elsewhere and stored through the setters, the period being evaluated, the observable
 * intervals and a ranking score string. As a TimelineTask it gives a timeline the OB's execution
 * time as its duration, the result PCF as its preference and the ranking score for ordering.
 * setStartTime also derives the scheduled end. Identity, duration, name and interval checks all
 * read the wrapped OB, so it must be set first, through the constructor or setOb.
 */
package org.renvivel.ohs.phase2.orang;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.phase2.timeline.TimelineTask;
import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;

/**
 * <p>
 * OBScheduleInfo contains all the information (Periods, PCFs, etc) necessary
 * to do some computation of an OB score.
 */
public class OBScheduleInfo implements TimelineTask {

    /**
     * Dereferenced without a null check by getID, getDuration, getName, whereInInterval, equals,
     * hashCode and toString, so it must be set before any of them is called.
     */
    private ObDataContainer ob_;
    private PCF resultPCF_, airmassPCF_, sunDownPCF_, moonUpPCF_, moonAnglePCF_, fliPCF_, execTimePCF_,
        timeIntervalPCF_, siderealTimeIntervalPCF_, meetsZenithConstraintPCF_;
    /**
     * The period under evaluation; isSecondHalfTimeInterval measures periodStart_ against the OB's
     * time intervals.
     */
    private Date periodStart_, periodEnd_;
    private int computeInterval_;
        
	// Scheduled start and end of the OB
	protected Date schedStart, schedEnd;


    /**
     * Compared with the elapsed fraction from whereInInterval, so 0.5 is the midpoint of a time
     * interval.
     */
    private static final double TIME_INTERVAL_THRESOLD = 0.5;

    /**
     * Holds PCFIntervals in insertion order; any entry makes isObservable, and so isDoable, return
     * true.
     */
    private LinkedList observIntervals_ = new LinkedList();
    private String rankingScore_;

    public OBScheduleInfo() {
    }

    public OBScheduleInfo(ObservationBlock ob) {
        this();
        ob_ = new ObDataContainer(ob);
    }

    public void addObservableInterval(Date start, Date end) {
        // Created with value 0.0; callers supply only the start and end.
        PCFInterval interval = new PCFInterval(start, end, 0.0);
        observIntervals_.add(interval);
    }

    public PCFInterval[] getObservableIntervals() {
        // Copies the list into an array in insertion order; with no intervals added the array is
        // empty.
        PCFInterval[] intervals = new PCFInterval[observIntervals_.size()];
        int i = 0;
        for (Iterator iter = observIntervals_.iterator(); iter.hasNext();) {
            PCFInterval interval = (PCFInterval) iter.next();
            intervals[i] = interval;
            i++;
        }
        return intervals;
    }

    public PCF getAirmassPCF() {
        return airmassPCF_;
    }

    public void setAirmassPCF(PCF airmassPCF) {
        this.airmassPCF_ = airmassPCF;
    }

    public Date getEnd() {
        return periodEnd_;
    }

    public void setEnd(Date end) {
        this.periodEnd_ = end;
    }

    public int getInterval() {
        return computeInterval_;
    }

    public void setInterval(int interval) {
        this.computeInterval_ = interval;
    }

    public PCF getMoonAnglePCF() {
        return moonAnglePCF_;
    }

    public void setMoonAnglePCF(PCF moonAnglePCF) {
        this.moonAnglePCF_ = moonAnglePCF;
    }

    public ObDataContainer getOb() {
        return ob_;
    }

    public void setOb(ObDataContainer ob) {
        this.ob_ = ob;
    }

    public boolean isObservable() {
        return observIntervals_.size() > 0;
    }

    public PCF getResultPCF() {
        return resultPCF_;
    }

    public void setResultPCF(PCF resultPCF) {
        this.resultPCF_ = resultPCF;
    }

    public Date getStart() {
        return periodStart_;
    }

    public void setStart(Date start) {
        this.periodStart_ = start;
    }
    
    public PCF getFliPCF() {
        return fliPCF_;
    }
    
    public void setFliPCF(PCF fliPCF) {
        fliPCF_ = fliPCF;
    }
    
    public PCF getExecTimePCF() {
        return execTimePCF_;
    }

    public void setExecTimePCF(PCF execTimePCF_) {
        this.execTimePCF_ = execTimePCF_;
    }
    
    public PCF getSiderealTimeIntervalPCF() {
        return siderealTimeIntervalPCF_;
    }

    public void setSiderealTimeIntervalPCF(PCF siderealTimeIntervalPCF) {
        siderealTimeIntervalPCF_ = siderealTimeIntervalPCF;
    }

    public PCF getTimeIntervalPCF() {
        return timeIntervalPCF_;
    }

    public void setTimeIntervalPCF(PCF timeIntervalPCF) {
        timeIntervalPCF_ = timeIntervalPCF;
    }
    
    public PCF getMoonUpPCF() {
        return moonUpPCF_;
    }
    
    public void setMoonUpPCF(PCF moonUpPCF) {
        moonUpPCF_ = moonUpPCF;
    }

    public PCF getSunDownPCF() {
        return sunDownPCF_;
    }

    public void setSunDownPCF(PCF sunUpPCF) {
        sunDownPCF_ = sunUpPCF;
    }

    public String getRankingScore() {
        return rankingScore_;
    }

    public void setRankingScore(String rankingScore) {
        rankingScore_ = rankingScore;
    }

    // Returns the elapsed fraction of the OB's time interval
    // containing the given date, or -1 if no time interval
    // contains it.
    public double whereInInterval(Date now) {
        // Stays -1 unless some interval contains now; the loop does not stop at a match, so if
        // several intervals contain now the last one decides the result.
        double res = -1;
        TimeInterval[] intervals = ob_.getTimeIntervals();
        for (int i = 0; i < intervals.length; i++) {
            TimeInterval ti = intervals[i];
            // TimeInterval times are seconds; the long literal 1000L keeps the conversion to
            // milliseconds in long arithmetic.
            Date startTime = new Date(ti.getStartTime() * 1000L);
            Date endTime = new Date(ti.getEndTime() * 1000L);
            if ((startTime.getTime() <= now.getTime())
                && (now.getTime() <= endTime.getTime())) {
                // Example: interval 1000 s to 2000 s and now at 1500000 ms gives a = 500000, b =
                // 1000000, result 0.5. A zero-length interval gives 0.0/0.0, which is NaN.
                double a = (now.getTime() - startTime.getTime());
                double b = (endTime.getTime() - startTime.getTime());
                res = a / b;
            }
        }
        return res;
    }

    // Returns true if the period start falls in the second half of the
    // OBs time interval
    public boolean isSecondHalfTimeInterval() {
        // A -1 result (start outside every interval) or NaN fails the comparison, so both give
        // false; exactly 0.5 also gives false.
        double critical = whereInInterval(this.periodStart_);
        if (critical > TIME_INTERVAL_THRESOLD ) {
            return true;
        }
        return false;
    }
    
    public String toString(){
        StringBuffer buf = new StringBuffer();
        buf.append("OB #");
        // Each PCF except the result PCF is printed without a null check, so all of them must be
        // set before toString is called.
        buf.append(getOb().getObInfo().getId());
        buf.append("\n");
        buf.append("-- FLI: \n");
        buf.append(getFliPCF().toStringCommas());
        buf.append("-- FLI: \n");
        buf.append("-- Moon Angle: \n");
        buf.append(getMoonAnglePCF().toStringCommas());
        buf.append("-- Moon Angle: \n");
        buf.append("-- Moon Down: \n");
        buf.append(getMoonUpPCF().toStringCommas());
        buf.append("-- Moon Down: \n");
        buf.append("-- Sun down: \n");
        buf.append(getSunDownPCF().toStringCommas());
        buf.append("-- Sun down: \n");
        buf.append("-- TI: \n");
        buf.append(getTimeIntervalPCF().toStringCommas());
        buf.append("-- TI: \n");
        buf.append("-- STI: \n");
        buf.append(getSiderealTimeIntervalPCF().toStringCommas());
        buf.append("-- STI: \n");
        buf.append("-- Airmass: \n");
        buf.append(getAirmassPCF().toStringCommas());
        buf.append("-- Airmass: \n");
        buf.append("-- Result Observable intervals: ");
        buf.append(observIntervals_.size());
        buf.append("\n");
        // Only the result PCF may be null here; it is set last, after the other PCFs are combined.
        if (getResultPCF() != null) {
            buf.append(getResultPCF().toStringCommas());
        }
        buf.append("-- Result: \n");
        return buf.toString();
    }

	public void setMeetsZenithConstraintPCF(PCF meetsZenithConstraintPCF) {
		this.meetsZenithConstraintPCF_ = meetsZenithConstraintPCF;
	}
	
	public PCF getMeetsZenithConstraintPCF() {
		return meetsZenithConstraintPCF_;
	}

	/**The following methods are implemented in order to implement the TimelineTask interface**/
	public long getDuration() {
		// Taken as seconds: setStartTime multiplies it by 1000 to get milliseconds.
		long t = getOb().getObInfo().getExecutionTime();
		return t;
	}

	public long getID() {
		
		return getOb().getObInfo().getDbaseId();
	}

	public PCF getPreference() {
		return getResultPCF();
	}
	
	public Date getStartTime() {
		return schedStart;
	}
	
	public void setStartTime(Date start) {
		this.schedStart = start;
		// schedEnd = start + duration in milliseconds; a start of 0 ms and a duration of 3600 give
		// an end of 3600000 ms. A null start leaves schedEnd unchanged.
		if ( start != null )
			this.schedEnd = new Date( start.getTime() + getDuration()*1000L);
	}

	public String getName() {
		return ob_.getObInfo().getName();
	}

	public int compareTo(TimelineTask anotherTask) {
		// The cast throws ClassCastException if the other task is not an OBScheduleInfo.
		OBScheduleInfo other = (OBScheduleInfo) anotherTask;
		
		// Ranking scores are compared as strings, so "10" sorts before "9"; both scores must be
		// non-null.
		int res = this.getRankingScore().compareTo(other.getRankingScore());
		return res;
	}

	public boolean isDoable() {
		return isObservable();
	}

	public Date getEndTime() {
		return this.schedEnd;
	}

    public boolean equals(Object obj) {
        boolean result = false;
        if ((obj != null) && (obj instanceof OBScheduleInfo)) {
            OBScheduleInfo currentOb = (OBScheduleInfo) obj;
            // Two infos are equal when their OBs share a database id, whatever their PCFs, scores
            // or schedule.
            result = (this.getID() == currentOb.getID());
        }
        return result;
    }

    public int hashCode() {
        // Hashes the same database id that equals compares, so equal infos get equal hash codes.
        return Long.valueOf(this.getID()).hashCode();
    }

    
}
