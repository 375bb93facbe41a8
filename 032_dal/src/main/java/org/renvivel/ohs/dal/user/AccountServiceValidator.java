/*
 * Declares one validation hook for each account-service operation. Most hooks take the same
 * arguments as their operation, return nothing and report a problem by throwing
 * ValidationException. The two name and password hooks declare no checked exception, and
 * findAllCountries is the only hook that returns data.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ValidationException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Profile;

public interface AccountServiceValidator {
	void activate(Account account) throws ValidationException;

	void deactivate(Account account) throws ValidationException;

	void assignDefaultProfile(Account account, Profile profile) throws ValidationException;

	void changeAccountName(Account account) throws ValidationException;

	void changePassword(Account account) throws ValidationException;

	void createAccount(Account account) throws ValidationException;

	/**
	 * @param accountName
	 */
	void findAccount(String accountName) throws ValidationException;

	void findAccountsLikeUsername(String usernamePart) throws ValidationException;

	/**
	 * These two hooks declare no checked exception, so an implementation can report failure only
	 * through an unchecked one.
	 */
	void isValidPassword(String pass1);

	void isValidUsername(String accountName);

	void updateProfile(Account account, Profile profile) throws ValidationException;

	void findProfileByProfileName(String accountName, String profileName) throws ValidationException;

	void createProfile(Account account, Profile profile) throws ValidationException;

	void deleteProfile(Account account, Profile profileToDelete) throws ValidationException;
	
	/**
	 * Returns a list with all the countries
	 * @return a list contains all the countries
	 */
	List<Country> findAllCountries();

	void findAccountProfiles(String accountName) throws ValidationException;

	void findInstitutionsByCountryCode(String countryCode) throws ValidationException;

	void findAllTitles() throws ValidationException;

	void findAllProfileCategories() throws ValidationException;

	void retrievePassword(Account account) throws ValidationException;

	/**
	 * Takes both accounts involved, so a check can compare the old account with the active one
	 * before the merge.
	 */
	void mergeAccount(Account oldAccount, Account activeAccount) throws ValidationException;

}
