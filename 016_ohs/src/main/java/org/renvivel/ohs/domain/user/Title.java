/*
 * Holds a form of address by id and text as a serializable bean. It shows itself by that text.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A form of address (Dr, Prof, ...) a profile is shown with.
 */
public class Title implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String title;

	public Title() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// Returns the title text alone, for lists and labels.
		return title;
	}
}
