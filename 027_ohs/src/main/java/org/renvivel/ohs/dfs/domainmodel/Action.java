/*
 * Adds nothing to the inherited class except its own serialVersionUID.
 */
package org.renvivel.ohs.dfs.domainmodel;

/**
 * An action a role allows: the domain model's Action (org.renvivel.ohs.domain.user) under the name
 * the domainmodel classes (Alias, LegacyAccount, Profile) use.
 */
public class Action extends org.renvivel.ohs.domain.user.Action {

	private static final long serialVersionUID = 1L;
}
