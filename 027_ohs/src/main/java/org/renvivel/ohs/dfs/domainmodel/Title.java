/*
 * Adds nothing to the inherited title except its own serialVersionUID.
 */
package org.renvivel.ohs.dfs.domainmodel;

/**
 * The title of a profile's person: the domain model's Title (org.renvivel.ohs.domain.user) under
 * the name the domainmodel classes (Alias, LegacyAccount, Profile) use.
 */
public class Title extends org.renvivel.ohs.domain.user.Title {

	private static final long serialVersionUID = 1L;
}
