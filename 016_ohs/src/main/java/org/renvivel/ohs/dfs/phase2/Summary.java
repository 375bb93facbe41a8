/*
 * Adds no fields or methods; all behaviour is inherited from the business-object Summary.
 */
package org.renvivel.ohs.dfs.phase2;

/**
 * The summary of a business object (a row of a folder or queue list) under the phase2 name:
 * {@link org.renvivel.ohs.dfs.Summary}.
 */
public class Summary extends org.renvivel.ohs.dfs.Summary {

	private static final long serialVersionUID = 1L;
}
