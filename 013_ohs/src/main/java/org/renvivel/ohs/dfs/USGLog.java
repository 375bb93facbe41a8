/*
 * Serializable bean holding one support-history entry: a message and the time it was logged, both
 * set only through setters.
 */
package org.renvivel.ohs.dfs;

import java.io.Serializable;

/**
 * One entry of the User Support Group's support history of a run: the message and the time it was
 * logged (milliseconds, as Convert.getCurrentTime gives it).
 */
public class USGLog implements Serializable {

	private String logMessage;

	/**
	 * Stays 0 until setLogTime is called.
	 */
	private long logTime;

	public USGLog() {
	}

	public String getLogMessage() {
		return this.logMessage;
	}

	public void setLogMessage(String value) {
		this.logMessage = value;
	}

	public long getLogTime() {
		return this.logTime;
	}

	public void setLogTime(long value) {
		this.logTime = value;
	}
}
