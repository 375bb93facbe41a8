package org.renvivel.ohs.dal.user;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Institution;
import org.renvivel.ohs.domain.user.Profile;

/**
 * Package-private contract for profiles stored against accounts. Most methods use the "Profile"
 * entity mapping; the two basic-profile methods use the separate "ProfileBasic" mapping.
 */
interface ProfileDAO {

    /**
     * Creates a Profile for the specified Account in the database
     * 
     * @param account
     *            the database object where the Profile will be stored
     * @param profile
     *            the Profile to insert in the database
     * @throws DAOException
     */
    public void create(Account account, Profile profile) throws DAOException;

    /**
     * Deletes the specified Profile from the database
     * 
     * @param account
     *            the database object containing the Profile
     * @param profile
     *            the Profile to delete
     * @throws DAOException
     */
    public void delete(Account account, Profile profile) throws DAOException;

    /**
     * Updates the specified Profile in the database
     * 
     * @param account
     *            the database object containing the Profile
     * @param profile
     *            the Profile to update
     * @throws DAOException
     */
    public void update(Account account, Profile profile) throws DAOException;

    /**
     * Returns all the Profile(s) for the specified user name. Restricts to
     * non-obsolete profiles.
     * 
     * Profiles are returned in the same order that the database returned them.
     * 
     * @param psiId
     *            the username for which to return the Profile(s)
     * @return a Set of {@link Profile}, it will be empty if there is none.
     * @throws DAOException
     */
    public Set<Profile> findAccountProfiles(String psiId) throws DAOException;

    /**
     * Returns the default <code>Profile</code> for the specified PSIid
     * 
     * @param psiId
     *            user name for which to return the <code>Profile</code>
     * @return the default <code>Profile</code> for the user name
     * @throws DAOException
     */
    public Profile findDefaultProfile(String psiId) throws DAOException;

    /**
     * Returns the default <code>Profile</code> for the specified account id
     * 
     * @param accountId
     *            account id for which to return the <code>Profile</code>
     * @return the default <code>Profile</code> for the account
     * @throws DAOException
     */
    public Profile findDefaultProfileByAccountId(int accountId)
            throws DAOException;

    /**
     * Returns the accounts whose default <code>Profile</code> matches the
     * specified Surname and Email.
     * 
     * @param surname
     *            the surname of the <code>Profile</code> for which to check
     * @param email
     *            The email of the <code>Profile</code> for which to check
     * @return the list of matching accounts
     * @throws DAOException
     */
    public List<Account> findDefaultProfileFromSurnameEmail(String surname,
            String email) throws DAOException;

    /**
     * Returns the Profile(s) matching the specified email, ignoring case.
     * 
     * @param email
     *            the email to match, must not be null
     * @return list of Profile
     * @throws DAOException
     */
    public List<Profile> findProfilesFromEmail(String email)
            throws DAOException;

    /**
     * Returns the profile for the specified user name that match the profile
     * name
     * 
     * @param psiId
     *            the user name for which to return the Profile
     * @param profileName
     *            the name of the profile to return
     * @return the Profile that match the psiId and name or null if not found
     * @throws DAOException
     */
    public Profile find(String psiId, String profileName) throws DAOException;

    /**
     * Returns the accounts whose user name contains the given string.
     * 
     * @param accountName
     *            the string to match the user name (it will be used as like
     *            '%string%')
     * @return list of Account
     * @throws DAOException
     */
    public List<Account> findAccountsLikeUsername(String accountName)
            throws DAOException;

    /**
     * Returns all the Profile(s) associated to a specific Instituion
     * 
     * @param institution
     *            the Institution to match
     * @return set of Profile
     * @throws DAOException
     */
    public Set<Profile> findByInstitution(Institution institution)
            throws DAOException;

    /**
     * Checks if the given InstitutionId is assigned to an account
     * 
     * @param institutionId
     *            the InstitutionId to match
     * @return true if the InstitutionId exists in a profile
     * @throws DAOException
     */
    public boolean isInstitutionAssignedToAccountProfile(
            Integer institutionId) throws DAOException;

    /**
     * Inserts or updates through the "ProfileBasic" mapping and refreshes the last modification
     * time. The profile's account is not set here.
     */
    void saveOrUpdateBasicProfile(Profile profile) throws DAOException;

    /**
     * Loads a profile by primary key through the "ProfileBasic" mapping. Returns null when no row
     * has that id.
     */
    Profile getBasicProfileById(Integer profileId) throws DAOException;

}
