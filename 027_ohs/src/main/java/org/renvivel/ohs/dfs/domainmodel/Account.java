package org.renvivel.ohs.dfs.domainmodel;

/**
 * A user account (login name, password): the domain model's Account (org.renvivel.ohs.domain.user)
 * under the name the domainmodel classes (Alias, LegacyAccount, Profile) use.
 */
public class Account extends org.renvivel.ohs.domain.user.Account {

	private static final long serialVersionUID = 1L;
}
