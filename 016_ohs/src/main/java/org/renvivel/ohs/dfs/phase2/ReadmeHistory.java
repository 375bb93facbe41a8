/*
 * Adds nothing to the business-object readme history entry; it only gives that class a type in the
 * phase2 package.
 */
package org.renvivel.ohs.dfs.phase2;

/**
 * One change of a readme attribute in the history of a phase2 readme: the readme history entry
 * of the business objects ({@link org.renvivel.ohs.dfs.ReadmeHistory}) under the phase2 name.
 */
public class ReadmeHistory extends org.renvivel.ohs.dfs.ReadmeHistory {

	private static final long serialVersionUID = 1L;
}
