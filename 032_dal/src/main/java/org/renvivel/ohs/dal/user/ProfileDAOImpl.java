/*
 * Stores and reads Profile records with a HibernateTemplate that must be set through
 * setHibernateTemplate first. Full writes use the "Profile" entity name, and the basic save and
 * the load by id use "ProfileBasic". create, update and saveOrUpdateBasicProfile stamp lastModDate
 * in seconds before writing. Reads run named queries, and the two default-profile lookups give a
 * profile with no address detail a placeholder one before returning it.
 */
package org.renvivel.ohs.dal.user;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Institution;
import org.renvivel.ohs.domain.user.Profile;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ProfileDAOImpl implements ProfileDAO {

	private HibernateTemplate hibernateTemplate;

	// Static Log
	private static Logger stdlog_ = Logger.getLogger(ProfileDAOImpl.class);

	public void create(Account account, Profile profile) throws DAOException {
		try {
			profile.setAccount(account);
			// Epoch milliseconds are divided by 1000 and cast to int; for example,
			// 1,700,000,000,123 ms becomes 1,700,000,000 s. The cast keeps the value only while
			// the seconds fit in a signed int.
			profile.setLastModDate((int) (System.currentTimeMillis() / 1000)); // Seconds
			hibernateTemplate.save("Profile", profile);
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}

	}
	
	  public void saveOrUpdateBasicProfile(Profile profile) throws DAOException {
	        try {
	        	  profile.setLastModDate((int) (System.currentTimeMillis() / 1000)); // Seconds
	        	// The "ProfileBasic" entity name is the same one getBasicProfileById loads with.
	        	// Unlike create and update, this method does not attach an account.
	        	hibernateTemplate.saveOrUpdate("ProfileBasic", profile);
	        } catch (DataAccessException e) {
	            stdlog_.error(e);
	            throw new DAOException(e);
	        }

	    }

	public void delete(Account account, Profile profile) throws DAOException {
		hibernateTemplate.delete("Profile", profile);
	}

	public Profile find(String accountName, String profileName)
			throws DAOException {
		Object[] params = new Object[] { accountName,
				profileName.toUpperCase() };
		Profile p = null;
		try {
			List<?> l = hibernateTemplate.findByNamedQuery(
					"findAccountProfile", params);
			// Each row is an Object[] whose first element is the Profile. If several rows come
			// back, the loop keeps the last one, and no rows leave null.
			for (Object object : l) {
				Object[] objectAry = (Object[]) object;
				p = (Profile) objectAry[0];
			}
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
		return p;
	}

	public Set<Profile> findAccountProfiles(String accountName)
			throws DAOException {
		Object[] params = new Object[] { accountName, Boolean.FALSE };
		try {
			List<?> l = hibernateTemplate.findByNamedQuery(
					"findAccountProfiles", params);
			// The LinkedHashSet keeps the database order that the interface promises, while
			// repeated Profile entries, as judged by Profile's equals, are kept only once.
			Set<Profile> profileList = new LinkedHashSet<Profile>();
			for (Object object : l) {
				Object[] objectAry = (Object[]) object;
				Profile p = (Profile) objectAry[0];
				stdlog_.debug(object);
				profileList.add(p);
			}
			return profileList;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public void update(Account account, Profile profile) throws DAOException {
		profile.setAccount(account);
		profile.setLastModDate((int) (System.currentTimeMillis() / 1000)); // Seconds
		hibernateTemplate.update("Profile", profile);
	}

	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	public Profile findDefaultProfile(String accountName) throws DAOException {
		// The parameter order here is the flag first and then the account name, which is the
		// reverse of findAccountProfiles.
		Object[] params = new Object[] { Boolean.TRUE, accountName };
		Profile profile = null;
		try {
			List<Profile> profileList = hibernateTemplate.findByNamedQuery(
					"findDefaultProfile", params);
			// Several default profiles are not treated as an error; the first row in query order
			// is taken.
			if (profileList.size() > 0)
				profile = profileList.get(0);

			if (profile != null) {
				fixAddress(profile);
			}
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
		return profile;
	}

	/**
	 * Gives the profile an empty address when it has none.
	 */
	private void fixAddress(Profile profile) {
		// Only a null address detail is replaced, and an existing one is left alone even if it is
		// partly empty. The placeholder has an empty street, city and post code, no institution,
		// and a country that carries only an id.
		if ((profile.getAddressDetail() == null)) {
			AddressDetail addressDetail = new AddressDetail();
			Address address = new Address();
			Country shippingCountry = new Country();
			Institution institution = null;
			address.setStreetName("");
			address.setCity("");
			address.setPostCode("");
			shippingCountry.setId(new Integer("1231"));
			address.setCountry(shippingCountry);

			addressDetail.setInstitution(institution);
			addressDetail.setAddress(address);

			profile.setAddressDetail(addressDetail);
		}
	}

	public List<Account> findDefaultProfileFromSurnameEmail(String surname,
			String email) throws DAOException {
		Object[] params = new Object[] { Boolean.TRUE,
				surname.toUpperCase(), email.toUpperCase() };
		try {
			return hibernateTemplate.findByNamedQuery(
					"findDefaultProfileFromSurnameEmail", params);
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public List<Account> findAccountsLikeUsername(String accountName)
			throws DAOException {
		// The name is wrapped in % on both sides for a LIKE match; for example, "smi" becomes
		// "%smi%".
		Object[] params = new Object[] { "%" + accountName + "%" };
		try {
			List<Account> l = hibernateTemplate.findByNamedQuery(
					"findAccountsLikeUsername", params);
			List<Account> accountList = new ArrayList<Account>(l.size());
			// Starting at -1 primes the comparison so that the first row is kept. Ids are compared
			// with intValue, so the comparison is by value rather than by Integer identity.
			Integer tempid = new Integer(-1);
			// Skip consecutive rows for the same account
			for (Account account : l) {
				Integer id = account.getId();
				// Only neighbouring rows are compared, so duplicates are removed only when an
				// account's rows arrive next to each other; for example, ids 5, 5, 7, 5 give 5, 7,
				// 5.
				if (tempid.intValue() != id.intValue())
					accountList.add(account);
				tempid = id;
			}
			return accountList;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}

	}

	public Set<Profile> findByInstitution(Institution institution)
			throws DAOException {
		Object[] params = new Object[] { institution.getId() };
		try {
			List<Profile> l = hibernateTemplate.findByNamedQuery(
					"findByInstitution", params);
			Set<Profile> profileList = new LinkedHashSet<Profile>(l);
			return profileList;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public boolean isInstitutionAssignedToAccountProfile(
			Integer addressDetailId) throws DAOException {
		Object[] params = new Object[] { addressDetailId };
		try {
			List<?> profileList = getHibernateTemplate().findByNamedQuery(
					"isInstitutionAssignedToAccountProfile", params);
			// Any returned row means true; a null or empty list means false.
			if (profileList == null || profileList.size() < 1)
				return false;
			return true;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public Profile findDefaultProfileByAccountId(int accountId)
			throws DAOException {
		// This works like findDefaultProfile but is keyed by the account id, boxed for the query,
		// and the placeholder address is applied in the same way.
		Object[] params = new Object[] { Boolean.TRUE, new Integer(accountId) };
		Profile profile = null;
		try {
			List<Profile> profileList = hibernateTemplate.findByNamedQuery(
					"findDefaultProfileByAccountId", params);
			if (profileList.size() > 0)
				profile = profileList.get(0);

			if (profile != null) {
				fixAddress(profile);
			}

		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
		return profile;
	}

	public List<Profile> findProfilesFromEmail(String email)
			throws DAOException {
		// A null email is rejected up front with an IllegalArgumentException, which is not wrapped
		// in DAOException, because upper-casing null would fail.
		if (email == null) {
			throw new IllegalArgumentException(
					"email parameter can not be null");
		}

		try {
			Object[] params = new Object[] { email.toUpperCase() };
			List<Profile> profileList = hibernateTemplate.findByNamedQuery(
					"findProfilesByEmail", params);
			return profileList;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	public Profile getBasicProfileById(Integer id) throws DAOException {
		Profile profile = null;
		Object[] params = new Object[] { id };
		try {
			// The profile is loaded directly by primary key under "ProfileBasic", the name
			// saveOrUpdateBasicProfile writes with. HibernateTemplate.get yields null when no row
			// has that id.
			profile = (Profile) hibernateTemplate
					.get("ProfileBasic", id);
			
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return profile;
	}

}
