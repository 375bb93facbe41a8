/*
 * Holds only a staff member's full name, as a serializable bean with no logic whose field starts
 * null.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * A member of the user support staff, as assigned to a run.
 */
public class UsgStaff implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fullName;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
