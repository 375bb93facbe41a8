/*
 * Declares the account lookups and writes: name, code and id lookups each hand back one account or
 * none, list lookups come back whole, and every failure surfaces as DAOException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Role;
import org.renvivel.ohs.domain.user.UserSummary;

/**
 * Data access for accounts. A single lookup finds nothing (null) when no account matches.
 */
public interface AccountDAO {

    void saveOrUpdate(Account account) throws DAOException;

    void update(Account account) throws DAOException;

    /**
     * The account with this user name.
     */
    Account find(String accountName) throws DAOException;

    /**
     * The account whose user name matches exactly, case included.
     */
    Account findCaseSensitive(String accountName) throws DAOException;

    /**
     * The account whose user name matches, whatever its case.
     */
    Account findCaseInsensitive(String accountName) throws DAOException;

    /**
     * Looks up by id through a query, so a missing id gives null rather than an exception.
     */
    Account getAccountById(Integer accountId) throws DAOException;

    Account findFromActivationCode(String activationCode) throws DAOException;

    Account findFromPasswordCode(String passwordCode) throws DAOException;

    List<Account> findAllAccount() throws DAOException;

    /**
     * Returns an empty set, not null, when no account has this name.
     */
    Set<Role> findRolesForAccount(String accountName) throws DAOException;

    /**
     * The accounts of the referees of the cycle with this label.
     */
    List<Account> findRefereeAccountsByCycleLabel(String cycleLabel) throws DAOException;

    /**
     * Returns summaries of the accounts, not Account entities.
     */
    List<UserSummary> getAllActiveAccounts() throws DAOException;

    Account findAccountByProfileId(Integer profileId) throws DAOException;

    /**
     * Returns null unless exactly one last name is found for the profile id.
     */
    String findProfileLastNameById(Integer profileId) throws DAOException;
}
