/*
 * Declares the account operations callers use above the data access layer, from name checks and
 * activation through profile and reference-data lookups to migration and user e-mail. Failures
 * come back as checked ServiceException, with DuplicateEntityException or
 * EntityDependencyException declared beside it on the methods that create, rename, update or
 * delete. The validation and e-mail methods declare no checked exception at all.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.EntityDependencyException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Address;
import org.renvivel.ohs.domain.user.Country;
import org.renvivel.ohs.domain.user.Institution;
import org.renvivel.ohs.domain.user.Media;
import org.renvivel.ohs.domain.user.MigratedAccount;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.domain.user.ProfileCategory;
import org.renvivel.ohs.domain.user.State;
import org.renvivel.ohs.domain.user.Title;
import org.renvivel.ohs.domain.user.UserSummary;

/**
 * The accounts of the users: creating, activating and finding accounts, their profiles, the
 * institutions, addresses and other reference data a profile points at, and the e-mails sent to
 * users. Data access failures come back as ServiceException.
 */
public interface AccountService {

    boolean accountExists(String accountName) throws ServiceException;

    /**
     * Declares no checked exception, unlike accountExists, so callers need no ServiceException
     * handling here; the same holds for isValidPassword.
     */
    boolean isValidUsername(String accountName);

    boolean isValidPassword(String pass1);

    void activate(Account account) throws ServiceException;

    void deactivate(Account account) throws ServiceException;

    void assignDefaultProfile(Account account, Profile profile) throws ServiceException;

    /**
     * Takes only the account, so the new name must already be set on it before the call.
     */
    void changeAccountName(Account account) throws ServiceException, DuplicateEntityException;

    void changePassword(Account account) throws ServiceException;

    void createAccount(Account account) throws ServiceException, DuplicateEntityException;

    void sendAccountEmail(String accountName) throws ServiceException, DuplicateEntityException;

    void createProfile(Account account, Profile newProfile) throws ServiceException, DuplicateEntityException;

    void updateProfile(Account account, Profile profile) throws ServiceException, DuplicateEntityException;

    void updateAccount(Account account) throws ServiceException;

    /**
     * The only method here declaring EntityDependencyException beside ServiceException.
     */
    void deleteProfile(Account account, Profile profileToDelete) throws ServiceException, EntityDependencyException;

    List<Account> findAllAccounts() throws ServiceException;

    Set<Profile> findProfilesByInstitution(Institution inst) throws ServiceException;

    /**
     * The three name lookups line up with AccountDAO's find, findCaseSensitive and
     * findCaseInsensitive.
     */
    Account findAccount(String accountName) throws ServiceException;

    Account findAccountCaseSensitive(String accountName) throws ServiceException;

    Account findAccountCaseInsensitive(String accountName) throws ServiceException;

    /**
     * Takes a boxed Integer, unlike findDefaultProfile(int), so a null id reaches the
     * implementation.
     */
    Account getAccountById(Integer accountId) throws ServiceException;

    Country getCountryById(Integer countryId) throws ServiceException;

    Account findAccountFromActivationCode(String activationCode) throws ServiceException;

    Account findAccountFromPasswordCode(String passwordCode) throws ServiceException;

    Address findAddressForInstitution(String institution) throws ServiceException;

    Address findAddressForInstitutionById(Integer id) throws ServiceException;

    /**
     * Overloaded with findDefaultProfile(int): a String argument or a null literal picks this one.
     */
    Profile findDefaultProfile(String accountName) throws ServiceException;

    List<Account> findDefaultProfileFromSurnameEmail(String name, String email) throws ServiceException;

    /**
     * Takes only part of a user name and returns a list, so several accounts can come back.
     */
    List<Account> findAccountsLikeUsername(String usernamePart) throws ServiceException;

    List<ProfileCategory> findAllProfileCategories() throws ServiceException;

    List<Title> findAllTitles() throws ServiceException;

    Title findTitleById(Integer titleId) throws ServiceException;

    List<Country> findAllCountries() throws ServiceException;

    List<Media> findAllMedia() throws ServiceException;

    List<Institution> findInstitutionsByCountryCode(String countryCode) throws ServiceException;

    List<Institution> findInstitutionsByCountryId(Integer countryId) throws ServiceException;

    Institution findInstitutionById(Integer instId) throws ServiceException;

    List<Institution> findInstitutionsByCountryName(String countryName) throws ServiceException;

    List<State> findStatesByCountryId(Integer countryId) throws ServiceException;

    List<Institution> findAllInstitutions() throws ServiceException;

    Profile findProfileByProfileName(String accountName, String profileName) throws ServiceException;

    boolean isMigratedAccountAndFirstAccess(Account account) throws ServiceException;

    void mergeAccount(Account oldAccount, Account activeAccount) throws ServiceException;

    MigratedAccount findMigratedAccount(Account account) throws ServiceException;

    /**
     * Declares no checked exception, like the sendEmailToUser overloads below.
     */
    void retrieveUsernames(Profile defaultProfile, String listOfUserames);

    /**
     * The four overloads take the same arguments in the same order as AccountEmail's
     * sendAccountEmail overloads: optional from, profile, subject, text, optional reply-to.
     */
    void sendEmailToUser(Profile profile, String emailSubject, String emailMessage);

    void sendEmailToUser(String from, Profile profile, String emailSubject, String emailMessage);

    void sendEmailToUser(Profile profile, String emailSubject, String emailMessage, String replyTo);

    void sendEmailToUser(String from, Profile profile, String emailSubject, String emailMessage, String replyTo);

    void updateMigration(Account account) throws ServiceException;

    void insertNotMigratedAccount(Account account) throws ServiceException;

    Set<Profile> findAccountProfiles(String accountName) throws ServiceException;

    boolean hasRole(String accountName, Integer roleId) throws ServiceException;

    List<Account> findRefereeAccountsByCycleLabel(String cycleLabel) throws ServiceException;

    /**
     * Takes a primitive int, so passing a null Integer throws NullPointerException at the call
     * site during unboxing.
     */
    Profile findDefaultProfile(int accountId) throws ServiceException;

    List<Profile> findProfilesFromEmail(String emailAddress) throws ServiceException;

    /**
     * Returns UserSummary items, the same type as AccountDAO.getAllActiveAccounts.
     */
    List<UserSummary> getAllActiveAccounts() throws ServiceException;

    Account findAccountFromProfileId(Integer profileId) throws ServiceException;

    String findProfileLastNameById(Integer profileId) throws ServiceException;

    void saveBasicProfile(Profile profile) throws ServiceException;

    Profile findProfileById(Integer profileId) throws ServiceException;
}
