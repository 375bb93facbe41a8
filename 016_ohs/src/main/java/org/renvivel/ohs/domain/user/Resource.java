/*
 * Holds a resource that permissions point at, named by free text, as a serializable bean. It shows
 * itself by that name.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Something access to which is granted by a permission, by name (e.g. a run id).
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String resourceName;

	public Resource() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	@Override
	public String toString() {
		// Returns the resource name alone, for lists and labels.
		return resourceName;
	}
}
