/*
 * Records whether an instrument, identified by code, is available at a telescope, identified by
 * code, between a start date and an end date, along with an id and optional remarks. Plain getters
 * and setters hold the state. The six-argument constructor leaves remarks null, and the
 * no-argument one leaves the id at 0, availability false and the rest null.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.Date;

/**
 * Availability of an instrument at a telescope over a date range.
 *
 */
public class InstAtTel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private long instTelId;
	
	private String instCode;

	private String telCode;

	/**
	 * Dates are stored and returned as the same Date objects callers pass in, so changing one from
	 * outside changes this record.
	 */
	private Date startDate;

	private Date endDate;

	/**
	 * Primitive flag, so it is never null and defaults to false.
	 */
	private boolean availability;

	private String remarks;		
	
	public InstAtTel() {
	}	
		
	public InstAtTel(long instTelId, String instCode, String telCode,
			Date startDate, Date endDate, boolean availability) {
		this.instTelId = instTelId;
		this.instCode = instCode;
		this.telCode = telCode;
		this.startDate = startDate;
		this.endDate = endDate;
		this.availability = availability;
	}

	public InstAtTel(long instTelId, String instCode, String telCode,
			Date startDate, Date endDate, boolean availability, String remarks) {
		this.instTelId = instTelId;
		this.instCode = instCode;
		this.telCode = telCode;
		this.startDate = startDate;
		this.endDate = endDate;
		this.availability = availability;
		this.remarks = remarks;
	}

	public long getInstTelId() {
		return instTelId;
	}

	public void setInstTelId(long instTelId) {
		this.instTelId = instTelId;
	}

	public String getInstCode() {
		return instCode;
	}

	public void setInstCode(String instCode) {
		this.instCode = instCode;
	}

	public String getTelCode() {
		return telCode;
	}

	public void setTelCode(String telCode) {
		this.telCode = telCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isAvailability() {
		return availability;
	}

	public void setAvailability(boolean availability) {
		this.availability = availability;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
