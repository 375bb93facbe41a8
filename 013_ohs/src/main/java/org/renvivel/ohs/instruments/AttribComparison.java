/*
 * Holds one attribute's before-and-after comparison as a plain mutable bean: callers fill it
 * through the setters and read it back through the getters, with no checks and no derived values.
 */
package org.renvivel.ohs.instruments;

/**
 * The difference of one readme attribute between the version being saved and the one stored in the
 * database: its name and label, the old and new value, the database type of its value, and the
 * status "E" (edited), "A" (added) or "D" (deleted).
 */
public class AttribComparison {

	private String name;

	private String label;

	private String oldValue;

	private String newValue;

	/**
	 * Its accessors are named getDBType and setDBType.
	 */
	private String dbType;

	/**
	 * Kept exactly as given; nothing here checks it against the three status codes.
	 */
	private String status;

	public AttribComparison() {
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

	public String getDBType() {
		return dbType;
	}

	public void setDBType(String dbType) {
		this.dbType = dbType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
