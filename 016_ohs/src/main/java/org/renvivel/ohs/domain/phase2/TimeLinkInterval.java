/*
 * Holds, for one obId, absolute earliest and latest times plus earliest and latest offsets after
 * the previous step. All of these values are fixed by the constructor, since the class has no
 * setters.
 */
package org.renvivel.ohs.domain.phase2;

/**
 * Defines a relative earliest/latest interval since last, for use in time-linked
 * sequences. Key: obId;
 * 
 */
public class TimeLinkInterval {
	@Override
	public String toString() {
		return "TimeLinkInterval [obId=" + obId + ", absEarliest="
				+ absEarliest + ", absLatest=" + absLatest
				+ ", earliestAfterPrevious=" + earliestAfterPrevious
				+ ", latestAfterPrevious=" + latestAfterPrevious + "]";
	}


	/**
	 * These initial zeros are always overwritten by the single constructor.
	 */
	long obId= 0;
	Long absEarliest = 0L;
	Long absLatest = 0L;
	public Long getAbsEarliest() {
		return absEarliest;
	}


	public Long getAbsLatest() {
		return absLatest;
	}


	public Long getEarliestAfterPrevious() {
		return earliestAfterPrevious;
	}


	public Long getLatestAfterPrevious() {
		return latestAfterPrevious;
	}


	Long earliestAfterPrevious= 0L ;
	Long latestAfterPrevious= 0L ;

	public TimeLinkInterval(Long absEarliest, Long absLatest,
		Long earliestAfterPrevious, Long latestAfterPrevious, long obId) {
		this.obId = obId;
		this.absEarliest = absEarliest;
		this.absLatest = absLatest;
		this.earliestAfterPrevious = earliestAfterPrevious;
		this.latestAfterPrevious = latestAfterPrevious;
	}
	
	
	
	public long getObId() {
		return obId;
	}

	/**
	 * True only when both absolute bounds are non-zero, so an earliest of 0 with a latest of 500
	 * gives false. A null bound would throw here on unboxing.
	 */
	public boolean isAbsoluteInterval() {
		if (getAbsEarliest() != 0 && getAbsLatest() != 0 ) {
			return true;
		}
		return false;
	}

}
