/*
 * Implements every hook of the account-service validator with an empty body. Each void hook
 * returns normally whatever it is given, including null arguments, so a caller that treats "no
 * exception" as "valid" accepts all input. findAllCountries returns null instead of a list. The
 * class keeps no state, so one instance can be shared freely between callers.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ValidationException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Profile;

/**
 * Declares no fields and no constructor, so the default constructor is enough to create it.
 */
public class AccountServiceValidatorImpl implements AccountServiceValidator {

	public void activate(Account account) throws ValidationException {
	}

	public void assignDefaultProfile(Account account, Profile profile) throws ValidationException {		
	}

	public void changeAccountName(Account account) throws ValidationException {
	}

	public void changePassword(Account account) throws ValidationException {
	}

	public void createAccount(Account account) throws ValidationException {
	}

	public void createProfile(Account account, Profile profile) throws ValidationException {
	}

	public void deactivate(Account account) throws ValidationException {	
	}

	public void deleteProfile(Account account, Profile profileToDelete) throws ValidationException {
	}

	public void findAccount(String accountName) throws ValidationException {
	}

	public void findAccountProfiles(String accountName) throws ValidationException {
	}

	public void findAccountsLikeUsername(String usernamePart) throws ValidationException {	
	}

	/**
	 * Returns null, not an empty list, so a caller that iterates the result must check for null
	 * first.
	 */
	public List<Country> findAllCountries() {
		return null;
	}

	public void findAllProfileCategories() throws ValidationException {	
	}

	public void findAllTitles() throws ValidationException {
	}

	public void findInstitutionsByCountryCode(String countryCode) throws ValidationException {
	}

	public void findProfileByProfileName(String accountName, String profileName)
			throws ValidationException {
	}

	/**
	 * Returns without any check, as isValidUsername below does.
	 */
	public void isValidPassword(String pass1) {
	}

	public void isValidUsername(String accountName) {
	}

	public void updateProfile(Account account, Profile profile) throws ValidationException {
	}

	public void mergeAccount(Account oldAccount, Account activeAccount)
			throws ValidationException {
	}

	/**
	 * Returns normally for any account, including null.
	 */
	public void retrievePassword(Account account) throws ValidationException {
	}

}
