/*
 * Serializable bean with a name, a description and a set of Attributes, each reached by plain
 * accessors.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A property of a cycle configuration: its name, description and attributes.
 */
public class Properties implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String description;

	/**
	 * Starts as an empty HashSet, so the getter returns null only after setAttributes(null). Which
	 * entries count as duplicates depends on the equals and hashCode of Attributes.
	 */
	private Set<Attributes> attributes = new HashSet<Attributes>();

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

	public Set<Attributes> getAttributes() {
		return attributes;
	}

	public void setAttributes(Set<Attributes> attributes) {
		this.attributes = attributes;
	}
}
