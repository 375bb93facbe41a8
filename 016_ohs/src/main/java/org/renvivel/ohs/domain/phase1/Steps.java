/*
 * Serializable bean with an id, a name and a description, filled either through the three-argument
 * constructor or field by field after the no-argument one.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * The steps of a cycle (the stages a proposal cycle goes through), a row of its own that a
 * cycle refers to by id.
 */
public class Steps implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String name;

	private String description;

	public Steps() {
	}

	/**
	 * Takes the values as given, with no null checks, so a partly null Steps can also be built
	 * this way.
	 */
	public Steps(Integer id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
