/*
 * Adds nothing to the inherited category except its own serialVersionUID.
 */
package org.renvivel.ohs.dfs.domainmodel;

/**
 * The category of a profile: the domain model's ProfileCategory (org.renvivel.ohs.domain.user)
 * under the name the domainmodel classes (Alias, LegacyAccount, Profile) use.
 */
public class ProfileCategory extends org.renvivel.ohs.domain.user.ProfileCategory {

	private static final long serialVersionUID = 1L;
}
