/*
 * Implements the account service by handing each operation to one of several data-access objects,
 * which are injected through setters. Every catch block wraps a DAOException in a
 * ServiceException, except the one in accountExists, which logs it. Write paths change the
 * caller's domain object first (activation flag, default-profile flag, institution address) and
 * then pass it to a DAO update or save, so the change stays on the object even if the write
 * throws. Account creation runs in three steps: normalise each profile's institution address, save
 * the account, then reload it and attach the default roles. Mail text is built here and sent
 * through the AccountEmail collaborator.
 */
package org.renvivel.ohs.dal.user;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.EntityDependencyException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.AddressDetail;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Institution;
import org.renvivel.ohs.domain.user.Media;
import org.renvivel.ohs.domain.user.MigratedAccount;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.domain.user.ProfileCategory;
import org.renvivel.ohs.domain.user.Role;
import org.renvivel.ohs.domain.user.State;
import org.renvivel.ohs.domain.user.Title;
import org.renvivel.ohs.domain.user.UserSummary;

/**
 * Every collaborator stays null until its setter runs, so any method called before wiring fails
 * with a NullPointerException at its first DAO or mail call.
 */
public class AccountServiceImpl implements AccountService {
    /** Logger */
    private static Logger LOG = Logger.getLogger("AbstractAccountService.class");

    private TitleDAO titleDAO;

    private AccountDAO accountDAO;

    /**
     * Sends all mail from this class: the activation message, the username reminder and the four
     * sendEmailToUser overloads.
     */
    private AccountEmail accountEmail;

    private ProfileDAO profileDAO;
    
    private AddressDAO addressDAO;

    private InstitutionDAO institutionDAO;

    private ProfileCategoryDAO profileCategoryDAO;

    private MediaDAO mediaDAO;

    private CountryDAO countryDAO;

    private RoleDAO roleDAO;

    /**
     * Backs the migration operations: the first-access check, the lookup, the verification mark
     * and the insert for accounts that were not migrated.
     */
    private MigratedAccountDAO migratedAccountDAO;

	/**
     * @param accountName
     * @return true if the account already exists (also when the lookup fails)
     */
    public boolean accountExists(String accountName) throws ServiceException {
    	// A found account gives true and null gives false; a DAOException skips both returns and
    	// reaches the fallback after the catch.
    	try {
			Account account = accountDAO.find(accountName);
			if(account != null) {
				return true;
			} else {
				return false;
			}
		} catch(DAOException e) {
			LOG.error(e.getMessage(), e);
		}
		// Reached only after a caught DAOException, so a caller checking whether a name is free
		// gets "taken" when the lookup fails.
		return true;
    }

    public boolean isValidUsername(String accountName) {
        // TODO need implementation
        return false;
    } // End of isValidUsername()

    public boolean isValidPassword(String pass1) {
        // TODO Need implementation
        return false;
    } // End of isValidPassword
    
    public void activate(Account account) throws ServiceException {
        // The flag is set on the caller's object before the update, so it stays activated even if
        // the update throws.
        account.setActivated(Boolean.TRUE);
        try {
			accountDAO.update(account);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    public void deactivate(Account account)  throws ServiceException {
        // Mirrors activate: the object is flagged inactive first, then written.
        account.setActivated(Boolean.FALSE);
        try {
			accountDAO.update(account);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    /**
     * Demotes the stored default before promoting the given profile, so the two are written in
     * that order. The demotion runs only when there is a stored default and it is a different
     * profile from the given one.
     */
    public void assignDefaultProfile(Account account, Profile profile)  throws ServiceException {
        String accountName = account.getUsername();
        Profile defaultProfile = null;
        try {
        	defaultProfile = profileDAO.findDefaultProfile(accountName);
			// Ids are compared with equals, not references, so a different object with the stored
			// default's id counts as the same profile. Example: stored default id 5 and given id 5
			// gives one update; given id 7 writes profile 5 as false, then profile 7 as true.
			if (defaultProfile != null && !defaultProfile.getId().equals(profile.getId())) {
				defaultProfile.setDefaultProfile(Boolean.FALSE);
				profileDAO.update(account, defaultProfile);
			}
			profile.setDefaultProfile(Boolean.TRUE);
			profileDAO.update(account, profile);
        } catch(DAOException e) {
            throw new ServiceException(e);
        }
    }

    public void changeAccountName(Account account) throws ServiceException, DuplicateEntityException {
    	try {
        	account.setUsername(account.getUsername());
        	accountDAO.update(account);
        } catch(DAOException e) {
        	throw new ServiceException(e);
        }
    } // End of changeAccountName()

    public void changePassword(Account account) throws ServiceException {
        try {
        	accountDAO.update(account);
        } catch(DAOException e) {
        	throw new ServiceException(e);
        }
    }

    public void createAccount(Account account)
            throws ServiceException, DuplicateEntityException {
		// TODO? do we have to call setEntity on profiles
		try {
		    // Each profile's institution address is normalised before the save, so the account is
		    // stored either with the known institution details or with the institution marked as
		    // new.
		    Set<Profile> list = account.getProfiles();
		    Iterator<Profile> i = list.iterator();
		    while(i.hasNext()) {
		    	Profile profile = i.next();
		    	verifyInstitutionAddress(profile);
		    }
		    accountDAO.saveOrUpdate(account);
		    
		    // The reload by username replaces the local reference, so the roles below are attached
		    // to the account object returned by the DAO, not to the caller's object.
		    account = accountDAO.find(account.getUsername());
		    
		    // Each role from findDefaultRoles is attached with its own addRoleToAccount call, in
		    // list order.
		    List<Role> roleList = roleDAO.findDefaultRoles();
		    Iterator<Role> iterator = roleList.iterator();
		    while(iterator.hasNext()) {
		        roleDAO.addRoleToAccount(account, iterator.next());
		    }
		} catch(DAOException e) {
			throw new ServiceException(e);
		}    
    } // End of createAccount()

   	/**
   	 * A profile whose address detail names no institution is left as it is. Otherwise the
   	 * institution DAO is asked for stored details: when it returns some, they replace the
   	 * profile's detail, and when it returns null, the profile keeps its own detail with the
   	 * institution and address ids reset.
   	 */
   	private void verifyInstitutionAddress(Profile profile) throws DAOException {
	    AddressDetail institutionAddress = profile.getAddressDetail();
		Institution institution = institutionAddress.getInstitution();
		if(institution != null) {
			AddressDetail defaultDetails = institutionDAO.refreshAddressDetails(institutionAddress);
			if(defaultDetails != null) {
 	        	profile.setAddressDetail(defaultDetails);
			} else {
 	        	// unknown institution address: keep it as a new, non-default institution
				institution.setId(new Integer(-1));
				institution.setDefaultInstitute(Boolean.FALSE);
				institutionAddress.getAddress().setId(null);
			}
		}
	}

    public void sendAccountEmail(String accountName)
            throws ServiceException, DuplicateEntityException {
		// The account is looked up by name, its default profile supplies the salutation and is
		// passed as the recipient, and the body ends with a link that carries the account's
		// activation code.
		try {
			Account account = accountDAO.find(accountName);
			Profile defaultProfile = findDefaultProfile(account.getUsername());
			// Empty default, so a profile with no title gives "Dear  <surname> ," with two spaces
			// rather than the text "null".
			String title = "";
			if(defaultProfile.getTitle() != null) {
				title = defaultProfile.getTitle().getTitle();
			}
			String surname = defaultProfile.getLastName();
			// The activation code is appended as stored; findAccountFromActivationCode upper-cases
			// whatever code it receives before the lookup.
			String activationPrefix = "/UserPortal/pre-authentication/activateAccount.do?activationCode=";
			String activationCode = account.getActivationCode();
			StringBuilder emailMessage = new StringBuilder();
			emailMessage.append("Dear ").append(title).append(" ").append(surname).append(" ,");
			emailMessage.append(" you succesfully registered to the ESO User Portal.\n");
			emailMessage.append(" Please point to this link to activate your account:\n");
			emailMessage.append(" http://userportal.example:8580");
			emailMessage.append(activationPrefix);
			emailMessage.append(activationCode);
			accountEmail.sendAccountEmail(defaultProfile, "Welcome to myEso", emailMessage.toString());
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    /**
     * Creates and saves a new profile for the given account.
     *
     * @param account, the account owning the profile.
     * @param newProfile, a Profile object containing the profile.
     */
    public void createProfile(Account account, Profile newProfile) throws ServiceException,
            DuplicateEntityException {
    	try {
			String accountName = account.getUsername();
			Profile defaultProfile = null;
		    // Get the old default profile.
			defaultProfile = profileDAO.findDefaultProfile(accountName);
		
		    // Demotion runs only when the new profile is itself flagged as default, and it is
		    // written before the new profile is created.
		    if (newProfile.isDefaultProfile()) {
				defaultProfile.setDefaultProfile(Boolean.FALSE);
				profileDAO.update(account, defaultProfile);
			}
			
		    profileDAO.create(account, newProfile);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    /**
     * Updates the given profile of the given account.
     *
     * @param account, the account owning the profile.
     * @param profile, a Profile object containing the profile.
     */
    public void updateProfile(Account account, Profile profile) throws ServiceException, DuplicateEntityException {
        try {
        	// A null or negative id is refused before any DAO work, with a ServiceException raised
        	// directly rather than wrapped; id 0 passes this check.
        	if(profile.getId() == null || profile.getId().intValue() < 0) {
        		throw new ServiceException("missing profile id");
        	}
			// The same institution-address step as in account creation runs first, so an edited
			// institution is replaced by stored details or has its ids reset before the write.
			verifyInstitutionAddress(profile);
			profileDAO.update(account, profile);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    public void updateAccount(Account account) throws ServiceException {
    	try {
			accountDAO.update(account);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    /**
     * Deletes the given profile from the given account.
     *
     * @param account, the account owning the profile.
     * @param profileToDelete, a Profile object containing the profile
     *        to delete.
     */
    public void deleteProfile(Account account, Profile profileToDelete) throws ServiceException, EntityDependencyException {
        // The default profile is refused with an unchecked IllegalArgumentException that the
        // throws clause does not show; any other profile goes straight to the DAO delete.
        if (profileToDelete.isDefaultProfile()) {
            // TODO do not use illegal argument but use stronger checking from
            // the GUI
            throw new IllegalArgumentException("Cannot delete default profile");
		} else {
	    	try {
	        	profileDAO.delete(account, profileToDelete);
	        } catch(DAOException e) {
	        	throw new ServiceException(e);
	        }
		}
    }

    
    public List<Account> findAllAccounts()  throws ServiceException{
    	try {
    		return accountDAO.findAllAccount();
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    
    public Set<Profile> findProfilesByInstitution(Institution inst)  throws ServiceException{
    	try {
    		return profileDAO.findByInstitution(inst);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    public Account findAccount(String accountName)  throws ServiceException{
    	try {
    		// new String copies the name, and a null name throws NullPointerException here before
    		// the DAO is reached.
    		return accountDAO.find(new String(accountName));
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    public Account findAccountCaseSensitive(String accountName)  throws ServiceException{
    	try {
			return accountDAO.findCaseSensitive(new String(accountName));
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    public Account findAccountCaseInsensitive(String accountName) throws ServiceException{
    	try {
			return accountDAO.findCaseInsensitive(new String(accountName));
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    public Account getAccountById(Integer accountId) throws ServiceException{
    	try {
    		Account accountById = accountDAO.getAccountById(accountId);
    		return accountById;
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    public Country getCountryById(Integer countryId) throws ServiceException{
    	try {
    		return countryDAO.getCountryById(countryId);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    public Account findAccountFromActivationCode(String activationCode)  throws ServiceException{
    	try {
			// Codes are upper-cased before the lookup, so "ab12" and "AB12" find the same account.
			return accountDAO.findFromActivationCode(new String(activationCode).toUpperCase());
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }

    public Account findAccountFromPasswordCode(String passwordCode) throws ServiceException{
    	try {
			// Password-reset codes get the same upper-casing as activation codes.
			return accountDAO.findFromPasswordCode(new String(passwordCode).toUpperCase());
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }
    
    public Address findAddressForInstitution(String institution) throws ServiceException{
    	try {
			// The institution name is upper-cased before the lookup; the id-based lookup below
			// passes its id unchanged.
			return institutionDAO.findAddress(institution.toUpperCase());
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }
    
    public Address findAddressForInstitutionById(Integer id)  throws ServiceException{
    	try {
			return institutionDAO.findAddressForInstitutionById(id);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }
    
    public Profile findDefaultProfile(String accountName)  throws ServiceException{
    	try {
			return profileDAO.findDefaultProfile(accountName);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }
    
    public List<Account> findDefaultProfileFromSurnameEmail(String name, String email) throws ServiceException{
    	try {
    		// Only the surname is upper-cased; the email is passed as given, so how it matches
    		// depends on the DAO.
    		return profileDAO.findDefaultProfileFromSurnameEmail(new String(name).toUpperCase(), email);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public List<Account> findAccountsLikeUsername(String usernamePart) throws ServiceException{
    	try {
    		// The fragment is copied but its case is not changed, unlike the surname in the lookup
    		// above.
    		return profileDAO.findAccountsLikeUsername(new String(usernamePart));
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public List<ProfileCategory> findAllProfileCategories()  throws ServiceException{
    	try {
    		return profileCategoryDAO.findAll();
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public List<Title> findAllTitles() throws ServiceException {
    	try {
    		return titleDAO.findAll();
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    public Title findTitleById(Integer titleId) throws ServiceException {
    	try {
    		return titleDAO.findById(titleId);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public List<Country> findAllCountries() throws ServiceException {
    	try {
    		return countryDAO.findAll();
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public List<Media> findAllMedia()  throws ServiceException{
    	try {
    		return mediaDAO.findAll();
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public List<Institution> findInstitutionsByCountryCode(String countryCode)  throws ServiceException{
    	try {
    		return institutionDAO.findInstitutionsByCountryCode(countryCode);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public List<Institution> findInstitutionsByCountryId(Integer countryId)  throws ServiceException{
    	try {
    		return institutionDAO.findInstitutionsByCountryId(countryId);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    public Institution findInstitutionById(Integer instId)  throws ServiceException{
    	try {
    		return institutionDAO.findInstitutionById(instId);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    public List<Institution> findInstitutionsByCountryName(String countryName) throws ServiceException {
		// FIXME write this
		return null;
	}
    
    public List<State> findStatesByCountryId(Integer countryId)  throws ServiceException{
    	try {
    		return countryDAO.findStatesByCountryId(countryId);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public List<Institution> findAllInstitutions()  throws ServiceException{
    	try {
    		return institutionDAO.findAll();
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    }
    
    public Profile findProfileByProfileName(String accountName, String profileName) throws ServiceException{
    // For a given account.
    	try {
    		return profileDAO.find(accountName, profileName);
    	} catch(DAOException e) {
    		throw new ServiceException(e);
    	}
    } // End of findProfileByProfileName()

    public boolean isMigratedAccountAndFirstAccess(Account account) throws ServiceException {
    	try {
			return migratedAccountDAO.isMigratedAndFirstAccess(account);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
    }
    
    public void mergeAccount(Account oldAccount, Account activeAccount) throws ServiceException {
	}
    
    public MigratedAccount findMigratedAccount(Account account) throws ServiceException {
		try {
			return migratedAccountDAO.findMigratedAccount(account);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The caller's list is appended verbatim after a fixed sentence, so its own separators and
	 * line breaks appear as they are in the mail.
	 */
	public void retrieveUsernames(Profile defaultProfile, String listOfUserames) {
		String title = defaultProfile.getTitle().getTitle();
		String surname = defaultProfile.getLastName();
		accountEmail.sendAccountEmail(defaultProfile, "Your username(s)", "Dear " + title + " " + surname + ",\n\t you are currently registered at ESO with the following username(s): \n" + listOfUserames);
	}

	/**
	 * The four sendEmailToUser overloads pass straight through to the matching AccountEmail method
	 * and differ only in the optional sender and reply-to arguments.
	 */
	public void sendEmailToUser(Profile profile, String emailSubject, String emailMessage) {
		accountEmail.sendAccountEmail(profile, emailSubject, emailMessage);
	}

	public void sendEmailToUser(String from, Profile profile, String emailSubject, String emailMessage) {
		accountEmail.sendAccountEmail(from, profile, emailSubject, emailMessage);
	}
	
	public void sendEmailToUser(Profile profile, String emailSubject, String emailMessage, String replyTo) {
		accountEmail.sendAccountEmail(profile, emailSubject, emailMessage, replyTo);
	}	
	
	public void sendEmailToUser(String from, Profile profile, String emailSubject, String emailMessage, String replyTo) {
		accountEmail.sendAccountEmail(from, profile, emailSubject, emailMessage, replyTo);
	}	
	

	public void updateMigration(Account account) throws ServiceException {
		try {
			// Records through the migration DAO that the account's profile has been verified.
			migratedAccountDAO.profileVerified(account);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
	}


	public void insertNotMigratedAccount(Account account) throws ServiceException {
		try {
			// Adds the account to the migration records as an account that was not migrated.
			migratedAccountDAO.insertNotMigratedAccount(account);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The getter and setter pairs below are the only way collaborators reach this service; there
	 * is no constructor that takes them.
	 */
	public AccountDAO getAccountDAO() {
		return accountDAO;
	}

	public void setAccountDAO(AccountDAO accountDAO) {
		this.accountDAO = accountDAO;
	}

	public TitleDAO getTitleDAO() {
		return titleDAO;
	}

	public void setTitleDAO(TitleDAO titleDAO) {
		this.titleDAO = titleDAO;
	}

	public AccountEmail getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(AccountEmail accountEmail) {
		this.accountEmail = accountEmail;
	}

	public ProfileDAO getProfileDAO() {
		return profileDAO;
	}

	public void setProfileDAO(ProfileDAO profileDAO) {
		this.profileDAO = profileDAO;
	}

	public ProfileCategoryDAO getProfileCategoryDAO() {
		return profileCategoryDAO;
	}

	public void setProfileCategoryDAO(ProfileCategoryDAO profileCategoryDAO) {
		this.profileCategoryDAO = profileCategoryDAO;
	}

	public Set<Profile> findAccountProfiles(String accountName) throws ServiceException {
		try {
			return profileDAO.findAccountProfiles(accountName);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
	}

	public InstitutionDAO getInstitutionDAO() {
		return institutionDAO;
	}

	public void setInstitutionDAO(InstitutionDAO institutionDAO) {
		this.institutionDAO = institutionDAO;
	}

	public AddressDAO getAddressDAO() {
		return addressDAO;
	}

	public void setAddressDAO(AddressDAO addressDAO) {
		this.addressDAO = addressDAO;
	}

	public CountryDAO getCountryDAO() {
		return countryDAO;
	}

	public void setCountryDAO(CountryDAO countryDAO) {
		this.countryDAO = countryDAO;
	}

	public MediaDAO getMediaDAO() {
		return mediaDAO;
	}

	public void setMediaDAO(MediaDAO mediaDAO) {
		this.mediaDAO = mediaDAO;
	}
	
	public RoleDAO getRoleDAO() {
		return roleDAO;
	}
	
	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}
    
	public MigratedAccountDAO getMigratedAccountDAO() {
		return migratedAccountDAO;
	}

	public void setMigratedAccountDAO(MigratedAccountDAO migratedAccountDAO) {
		this.migratedAccountDAO = migratedAccountDAO;
	}

	public boolean hasRole(String accountName, Integer roleId) throws ServiceException {
		// Entry and exit are logged only at debug level, and the guard avoids building the message
		// strings otherwise.
		if (LOG.isDebugEnabled())
			LOG.debug("-> hasRole(" + accountName + ", " + roleId + ")");
		boolean hasRole = false;
		try {
	        // An account with no roles leaves the loop unentered, so the result stays false.
	        Set<Role> roles = accountDAO.findRolesForAccount(accountName);
	        for (Role role : roles) {
	        	// Integer equals compares values, so ids outside the small-integer cache still
	        	// match. Example: roles with ids 1 and 3 and roleId 3 return true after two
	        	// comparisons; roleId 2 returns false after both.
	        	if (role.getId().equals(roleId)) {
	        		hasRole = true;
	        		break;
	        	}
	        }
        }
        catch (DAOException e) {
        	throw new ServiceException(e);
        }
		if (LOG.isDebugEnabled())
			LOG.debug("<- hasRole: " + hasRole);
        return hasRole;
    }

	public List<Account> findRefereeAccountsByCycleLabel(String cycleLabel)
			throws ServiceException {
		try {
			return accountDAO.findRefereeAccountsByCycleLabel(cycleLabel);
		}catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * This overload takes a numeric account id and uses the id-based DAO lookup instead of the
	 * username-based one.
	 */
	public Profile findDefaultProfile(int accountId) throws ServiceException {
		try {
			return profileDAO.findDefaultProfileByAccountId(accountId);
		}catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<Profile> findProfilesFromEmail(String emailAddress) throws ServiceException {
		try {
			return profileDAO.findProfilesFromEmail(emailAddress);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	public List<UserSummary> getAllActiveAccounts() throws ServiceException {
		try {
		    return accountDAO.getAllActiveAccounts();
        } catch (DAOException e) {
        	throw new ServiceException(e);
        }
	}
	
	public Account findAccountFromProfileId(Integer profileId) throws ServiceException {
		try {
			return accountDAO.findAccountByProfileId(profileId);
		} catch(DAOException e) {
			throw new ServiceException(e);
		}
	}

	public String findProfileLastNameById(Integer profileId) throws ServiceException {
		try {
			return accountDAO.findProfileLastNameById(profileId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	public void saveBasicProfile(Profile profile) throws ServiceException {
		try {
			// The DAO's saveOrUpdate decides between insert and update for the basic profile.
			profileDAO.saveOrUpdateBasicProfile(profile);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
		
	}
	
	public Profile findProfileById(Integer profileId) throws ServiceException {
		try {
			// The read counterpart of saveBasicProfile, fetched through the basic-profile lookup
			// by id.
			return profileDAO.getBasicProfileById(profileId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
}
