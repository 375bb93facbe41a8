/*
 * Serializable bean recording one change to a readme attribute: its name and label, the old and
 * new values, a one-letter status code, the readme version and the event time. Besides plain
 * accessors, it only turns the status code into a word.
 */
package org.renvivel.ohs.dfs;

import java.io.Serializable;

/**
 * One change of a readme attribute as kept in the readme history: the attribute's name and label,
 * the readme version and time of the change, the old and new value, and the change status
 * "E" (edited), "A" (added) or "D" (deleted), as ReadmeAttribComparison marks them.
 */
public class ReadmeHistory implements Serializable {

	/**
	 * The three status codes getLongStatusValue knows; any other stored code is passed through
	 * unchanged.
	 */
	public static final String EDITED = "E";

	public static final String ADDED = "A";

	public static final String DELETED = "D";

	private String name;

	private String label;

	private String oldValue;

	private String newValue;

	private String status;

	private int version;

	private long eventTime;

	public ReadmeHistory() {
	}

	/**
	 * The change status in words, as the readme report prints it ("... has been edited").
	 */
	public String getLongStatusValue() {
		// Calling equals on the constant means a null status does not throw; it falls through and
		// null is returned. Example: status A gives added, and X gives X.
		if (EDITED.equals(status))
			return "edited";
		if (ADDED.equals(status))
			return "added";
		if (DELETED.equals(status))
			return "deleted";
		return status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
}
