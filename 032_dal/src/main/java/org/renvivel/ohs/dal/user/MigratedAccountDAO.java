/*
 * Declares the persistence operations that record whether an account was migrated and when its
 * profile was verified; MigratedAccountDAOImpl implements them over Hibernate. The interface is
 * package-private, so only this package can use it.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dfs.phase1.Cycle;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.MigratedAccount;

interface MigratedAccountDAO {

    public List<MigratedAccount> findMigratedAccounts() throws DAOException;

    public MigratedAccount findMigratedAccount(Account account)
            throws DAOException;

    public void insertNotMigratedAccount(Account account) throws DAOException;

    public boolean isVerified(Account account) throws DAOException;

    /**
     * The implementation returns true only for an account whose migration row has the migrated
     * flag set and a verification date still at zero.
     */
    public boolean isMigratedAndFirstAccess(Account account)
            throws DAOException;

    public void profileVerified(Account account) throws DAOException;

    public void profileVerified(Account account, Long date) throws DAOException;

    public void deleteAccessedLetter(Account account, Cycle cycle)
            throws DAOException;

}
