package org.renvivel.ohs.dal.user;

import java.util.List;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import net.sf.ldaptemplate.ContextMapper;
import net.sf.ldaptemplate.LdapTemplate;
import net.sf.ldaptemplate.support.DirContextAdapter;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Institution;
import org.renvivel.ohs.domain.user.Profile;
import org.springframework.dao.DataAccessException;

/**
 * Stores a profile as an LDAP entry one level below its account entry, both named by uid under the
 * configured userNode. Only create, delete and find touch LDAP; the other methods return null,
 * true or do nothing.
 */
public class ProfileDAOLDAPImpl implements ProfileDAO {

	private LdapTemplate ldapTemplate;
	private String userNode;

	/**
	 * Create the sub node with the details of the users profile.
	 * 
	 * The user profile uses the uid (unique user id) field to store the users
	 * profile name.
	 * 
	 * @param account
	 * @param profile
	 */
	public void create(Account account, Profile profile) throws DAOException {
		try {
			DirContextAdapter context = new DirContextAdapter();
			mapToContext(profile, context);

			LdapName ldapdn = getProfileNode(account.getUsername(), profile
					.getProfileName());
			ldapTemplate.bind(ldapdn, context, null);

		} catch (DataAccessException e) {
			throw new DAOException(e);
		} catch (InvalidNameException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Writes the profile into the adapter as inetOrgPerson attributes. The profile's address
	 * detail, its address and the country must be non-null, since each is dereferenced.
	 */
	private void mapToContext(Profile profile, DirContextAdapter context) {
		context.setAttributeValues("objectclass", new String[] { "top",
				"person", "organizationalPerson", "inetOrgPerson",
				"almaAddress" });
		// uid holds the profile name, which is also the RDN built by getProfileNode, so the two
		// must stay equal.
		context.setAttributeValue("uid", profile.getProfileName());
		// cn joins first and last name with one space; with first "Ann" and last "Lee" it is "Ann
		// Lee". A null part is written as the text "null".
		context.setAttributeValue("cn", profile.getFirstName() + " "
				+ profile.getLastName());
		context.setAttributeValue("sn", profile.getLastName());
		context.setAttributeValue("telephoneNumber", profile.getPhoneNumber());
		context.setAttributeValue("mobile", profile.getMobilePhoneNumber());
		context.setAttributeValue("mail", profile.getEmailAddress());

		// This isn't a collection, we only need one of them.
		Address address = profile.getAddressDetail().getAddress();
		context.setAttributeValue("c", address.getCountry().getCountry());
		context.setAttributeValue("postalCode", address.getPostCode());
		context.setAttributeValue("streetAddress", address.getStreetName());
		context.setAttributeValue("l", address.getCity());
	}

	/**
	 * Delete the sub node holding the users profile details.
	 * 
	 * @param account
	 * @param profile
	 */
	public void delete(Account account, Profile profile) throws DAOException {
		LdapName ldapdn = null;
		try {
			ldapdn = getProfileNode(account.getUsername(), profile
					.getProfileName());
			// Unlike create, a DataAccessException from unbind is not wrapped and reaches the
			// caller as is.
			ldapTemplate.unbind(ldapdn);

		} catch (InvalidNameException e) {
			throw new DAOException(e);
		}

	}

	/**
	 * Builds the DN "uid=<profile>,uid=<account>,<userNode>"; for profile "p1", account "jdoe" and
	 * userNode "ou=people,dc=x" the result is "uid=p1,uid=jdoe,ou=people,dc=x". Names are escaped
	 * as RDN values, so a comma or equals sign in them stays part of the name.
	 */
	private LdapName getProfileNode(String accountName, String profileName)
			throws InvalidNameException {

		// look up the account node based on its USERNAME and the
		// /w profiles, look up the profile node based on its name (uid)
		// Just grab the one profile we want.
		StringBuilder builder = new StringBuilder();
		builder.append("uid");
		builder.append("=");
		builder.append(Rdn.escapeValue(profileName));
		builder.append(",");
		builder.append("uid");
		builder.append("=");
		builder.append(Rdn.escapeValue(accountName));
		builder.append(",");
		builder.append(userNode);
		LdapName ldapdn = new LdapName(builder.toString());
		return ldapdn;
	}

	public Profile find(String accountName, String profileName)
			throws DAOException {
		LdapName ldapdn = null;
		try {
			ldapdn = getProfileNode(accountName, profileName);
			// A DataAccessException from the lookup, including a missing entry, is not wrapped in
			// DAOException.
			return (Profile) ldapTemplate.lookup(ldapdn,
					new ProfileContextMapper());

		} catch (InvalidNameException e) {
			throw new DAOException(e);
		}

	}

	public Set<Profile> findAccountProfiles(String accountName)
			throws DAOException {
		return null;
	}

	public Profile findDefaultProfile(String accountName) throws DAOException {
		return null;
	}

	public void update(Account account, Profile profile) throws DAOException {

	}

	public String getUserNode() {
		return userNode;
	}

	public void setUserNode(String userNode) {
		this.userNode = userNode;
	}

	public LdapTemplate getLdapTemplate() {
		return ldapTemplate;
	}

	public void setLdapTemplate(LdapTemplate ldapTemplate) {
		this.ldapTemplate = ldapTemplate;
	}

	/**
	 * Internal class to map a ldap profile to the Profile instance.
	 * 
	 */
	private static class ProfileContextMapper implements ContextMapper {

		/**
		 * Rebuilds a Profile from an entry; the first name is the part of cn before the first
		 * space, so a multi-word first name comes back truncated to its first word. A missing cn
		 * throws NullPointerException.
		 */
		public Object mapFromContext(Object ctx) {
			DirContextAdapter context = (DirContextAdapter) ctx;
			Profile profile = new Profile();
			profile.setProfileName(context.getStringAttribute("uid"));
			String completeName = context.getStringAttribute("cn");
			String[] strings = completeName.split(" ");
			profile.setFirstName(strings[0]);
			profile.setLastName(context.getStringAttribute("sn"));
			profile.setPhoneNumber(context.getStringAttribute("telephoneNumber"));
			profile.setMobilePhoneNumber(context.getStringAttribute("mobile"));
			profile.setEmailAddress(context.getStringAttribute("mail"));
			Address address = new Address();
			Country country = new Country();
			country.setCountry(context.getStringAttribute("c"));
			address.setCountry(country);
			address.setPostCode(context.getStringAttribute("postalCode"));
			address.setStreetName(context.getStringAttribute("streetAddress"));
			address.setCity(context.getStringAttribute("l"));
			// These writes go back into the read context, not into the profile.
			context.setAttributeValue("c", address.getCountry().getCountry());
			context.setAttributeValue("postalCode", address.getPostCode());
			context.setAttributeValue("streetAddress", address
					.getStreetName());
			context.setAttributeValue("l", address.getCity());
			// build up the address detail, which just encapsulates the address
			// in the LDAP implementation.
			AddressDetail adrDetail = new AddressDetail();
			adrDetail.setAddress(address);
			profile.setAddressDetail(adrDetail);
			return profile;
		}
	}

	public List<Account> findAccountsLikeUsername(String username)
			throws DAOException {
		return null;
	}

	public List<Account> findDefaultProfileFromSurnameEmail(String surname,
			String email) throws DAOException {
		return null;
	}

	public Set<Profile> findByInstitution(Institution inst) throws DAOException {

		return null;
	}

	public boolean isInstitutionAssignedToAccountProfile(
			Integer addressDetailId) throws DAOException {

		return true;
	}

	public Profile findDefaultProfileByAccountId(int accountId)
			throws DAOException {
		return null;
	}

	public List<Profile> findProfilesFromEmail(String email)
			throws DAOException {
		return null;
	}

	public void saveOrUpdateBasicProfile(Profile profile) throws DAOException {
		
	}

	public Profile getBasicProfileById(Integer profileId) throws DAOException {
		return null;
	}
}
