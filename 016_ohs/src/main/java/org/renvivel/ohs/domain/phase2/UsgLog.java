package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

public class UsgLog implements Comparable<UsgLog>, Serializable {

	private static final long serialVersionUID = -2418418330558573862L;

	private Integer id;

	private Integer runId;

	private Long logTime;

	private String logMessage;

	/**
	 * Copy constructor for Transfer object data
	 * 
	 * @param usgLog
	 */
	public UsgLog(UsgLog usgLog) {
		super();
		this.logTime = usgLog.logTime;
		this.logMessage = usgLog.logMessage;
	}

	public UsgLog() {
		super();
	}

	/**
	 * @return Returns the logMessage.
	 */
	public String getLogMessage() {
		return this.logMessage;
	}

	/**
	 * @param logMessage
	 *            The logMessage to set.
	 */
	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	/**
	 * @return Returns the logTime.
	 */
	public Long getLogTime() {
		return this.logTime;
	}

	/**
	 * @param logTime
	 *            The logTime to set.
	 */
	public void setLogTime(Long logTime) {
		this.logTime = logTime;
	}

	public Integer getRunId() {
		return runId;
	}

	public void setRunId(Integer run_id) {
		this.runId = run_id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	
	/**
	 * Sorts in descending order, by run id first and then by log time, because the argument is
	 * compared against this. A null argument compares as equal. A null runId or logTime on either
	 * side throws NullPointerException.
	 */
	@Override
	public int compareTo(UsgLog o) {
		if (o == null) {
			return 0;
		}
		int runCompare = o.getRunId().compareTo(runId);
		if (runCompare != 0) {
			return runCompare;
		}
		int timeCompare = o.getLogTime().compareTo(logTime);
		return timeCompare;
	}	
}
