package org.renvivel.ohs.domain.phase2;

import java.util.Date;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * A time link type sched edge from a node to its parent node. This represents the time link constraints between
 * sub-containers belonging to an ObsDescription.
 */
public class TimeLinkEdge  extends SchedEdge {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Default long value of nulls and zeroes.
	 */
	
	public final static int DEF_NULL = 0;

	private Long earliestAfterPrevious;

    private Long latestAfterPrevious;
    
    /**
     * Absolute start time of when the OB should execute.
     */
    private Long absEarliest;
    
    /**
     * Absolute end time of when the OB should execute.
     */
    private Long absLatest;
    
    /**
     * The number of mins per hour.
     */
    public final static int MINS_PER_HOUR = 60;

	/**
     * The number of secs per min.
     */
    public final static int SECS_PER_MIN = 60;
    
    /**
     * The number of millisecs in a sec
     */
    public final static int MILLISECS_PER_SEC = 1000;
    
    /**
     * Max hour:min value - e.g. 23:59
     */
    public final static Date MAX_HOURS_MINS = Convert.getHoursMinsFractionOfDay(24L * MINS_PER_HOUR * SECS_PER_MIN - 1);

    /**
     * Max days for display.
     */
    public final static int MAX_DAYS = 999;

    /**
     * Min days for display.
     */
    public final static int MIN_DAYS = 0;


    public TimeLinkEdge() {
	    super();
    }
    
	/**
	 * 
	 * @param earliestAfterPrevious Earliest allowed time after OB before.
	 * @param latestAfterPrevious Latest allowed time after OB before.
	 * @param absEarliest Earliest execution time of OB in absolute time.
	 * @param absLatest Latest execution time of OB in absolute time.
	 * @param schedNode Node on child end of edge. 
	 * @param parentNode Node on owning end of the edge.
	 * @param index Index of the edge within the parent node. 
	 */
	public TimeLinkEdge(SchedNode schedNode, SchedNode parentNode, Long earliestAfterPrevious, Long latestAfterPrevious, Long absEarliest,
			Long absLatest, int index) {
		// The parent type is always set to TIME_LINK. The no-argument constructor does not set it.
		super(schedNode, parentNode, index);
		this.earliestAfterPrevious = earliestAfterPrevious;
		this.latestAfterPrevious = latestAfterPrevious;
		this.absEarliest = absEarliest;
		this.absLatest = absLatest;
		setParentType(ContainerType.TIME_LINK);
	}
	
	public Long getEarliestAfterPrevious() {
		return earliestAfterPrevious;
	}

	public void setEarliestAfterPrevious(Long earliestAfterPrevious) {
		this.earliestAfterPrevious = earliestAfterPrevious;
	}

	public Long getLatestAfterPrevious() {
		return latestAfterPrevious;
	}

	public void setLatestAfterPrevious(Long latestAfterPrevious) {
		this.latestAfterPrevious = latestAfterPrevious;
	}
	
	public Long getAbsEarliest() {
		return absEarliest;
	}
	
	public void setAbsEarliest(Long absEarliest) {
		this.absEarliest = absEarliest;
	}
	
	public Long getAbsLatest() {
		return absLatest;
	}
	
	public void setAbsLatest(Long absLatest) {
		this.absLatest = absLatest;
	}

	/**
	 * Convert a given value in seconds from after an OB is completed to the previous OB
	 * specifies the earliest time, to see if this is the max value possible which is equivalent 
	 * to no upper time limit. 
	 * 
	 * @param totalSecs
	 * @return
	 */
	public static boolean isOpenInterval( Long totalSecs ) {
		Integer days = Convert.getDays(totalSecs);
        Date date = Convert.getHoursMinsFractionOfDay(totalSecs);
        // Handle an interval that indicates no upper limit, using MAX_HOURS_MINS and MAX_DAYS.
        if( date.equals(MAX_HOURS_MINS) && days.equals(MAX_DAYS) ) {
        	return true;
        }
        return false;
	}
	
	/**
	 * Tests latestAfterPrevious only, because the open marker applies to the upper limit.
	 */
	public boolean isOpen() {
		return isOpenInterval( this.latestAfterPrevious );
	}


	public String toString() {
		return new StringBuilder().append("Time link edge: absolute earliest:").append(Convert.secToDDHHMMSS(absEarliest))
				.append(" absolute latest:").append(Convert.secToDDHHMMSS(absLatest)).append(" earliest:")
				.append(Convert.secToDDHHMMSS( earliestAfterPrevious )).append(" latest:")
				.append(Convert.secToDDHHMMSS( latestAfterPrevious )).toString();
	}
	
	/**
	 * The Long fields are immutable, so sharing them has the same effect as the shallow copy that
	 * super.clone already gives.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		TimeLinkEdge obj = null;

		obj = (TimeLinkEdge) super.clone();

		if (this.earliestAfterPrevious != null) {
			obj.earliestAfterPrevious = this.earliestAfterPrevious;
		}

		if (this.latestAfterPrevious != null) {
			obj.latestAfterPrevious = this.latestAfterPrevious;
		}

		if (this.absEarliest != null) {
			obj.absEarliest = this.absEarliest;
		}

		if (this.absLatest != null) {
			obj.absLatest = this.absLatest;
		}

		return obj;
	}
}
