/*
 * A plain serializable holder of two strings, description and value. Each is read and replaced
 * through its own getter and setter with no checks, so either may be null.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * One attribute of a cycle property: its description and value.
 */
public class Attributes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;

	private String value;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
