/*
 * Holds one readme status history row as a serializable bean: every field is stored and returned
 * by its accessors without checks, and the status is a Readme.Status value. The boxed fields start
 * null until set.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * One status change of a run's readme: the status and version it reached, the application that
 * made the change and when (table readme_status_history, read by the readme status history
 * browser).
 */
public class ReadmeStatusHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Integer runId;

	private Readme.Status status;

	private Integer version;

	private String applicationName;

	/** event time in millis. */
	private long eventTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getRunId() {
		return runId;
	}

	public void setRunId(Integer runId) {
		this.runId = runId;
	}

	public Readme.Status getStatus() {
		return status;
	}

	public void setStatus(Readme.Status status) {
		this.status = status;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
}
