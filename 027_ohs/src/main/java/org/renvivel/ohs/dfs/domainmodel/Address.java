/*
 * Adds no state or behaviour to the inherited address beyond its own serialVersionUID.
 */
package org.renvivel.ohs.dfs.domainmodel;

/**
 * The postal address of a profile (street, post code, city, state, country): the domain model's
 * Address (org.renvivel.ohs.domain.user) under the name the domainmodel classes (Alias,
 * LegacyAccount, Profile) use.
 */
public class Address extends org.renvivel.ohs.domain.user.Address {

	private static final long serialVersionUID = 1L;
}
