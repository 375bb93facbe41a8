package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Records the accessed letter of an account for a programme and period.
 */
public class AccessedLetter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Create an empty accessed letter.
	 */
	public AccessedLetter() {
	}

	/**
	 * A primary key is assigned to this object.
	 */
	public AccessedLetter(AccessedLetterId id) {
		this.id = id;
	}

	public AccessedLetterId getId() {
		return id;
	}

	public void setId(AccessedLetterId id) {
		this.id = id;
	}

	public Long getAccessedLetter() {
		return accessedLetter;
	}

	public void setAccessedLetter(Long accessedLetter) {
		this.accessedLetter = accessedLetter;
	}

	private AccessedLetterId id;

	/**
	 * Starts at zero, not null.
	 */
	private Long accessedLetter = Long.valueOf(0L);
}
