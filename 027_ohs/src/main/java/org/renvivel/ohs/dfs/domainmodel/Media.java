package org.renvivel.ohs.dfs.domainmodel;

/**
 * The medium a profile prefers for messages: the domain model's Media
 * (org.renvivel.ohs.domain.user) under the name the domainmodel classes (Alias, LegacyAccount,
 * Profile) use.
 */
public class Media extends org.renvivel.ohs.domain.user.Media {

	private static final long serialVersionUID = 1L;
}
