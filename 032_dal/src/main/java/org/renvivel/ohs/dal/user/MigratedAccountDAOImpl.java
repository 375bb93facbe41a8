/*
 * Keeps a MigratedAccount row for each account, keyed by the account id, and tracks whether its
 * profile has been verified. A verification date of zero means not yet verified:
 * insertNotMigratedAccount writes zero, profileVerified replaces it with a time, and
 * isMigratedAndFirstAccess tests for it. Each of these reads its row through findMigratedAccount.
 * The HibernateTemplate must be set through setHibernateTemplate before any call, because every
 * method uses it directly.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dfs.phase1.Cycle;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.MigratedAccount;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class MigratedAccountDAOImpl implements MigratedAccountDAO {

    private HibernateTemplate hibernateTemplate;

    // Static Log
    private static Logger stdlog_ = Logger
            .getLogger(MigratedAccountDAOImpl.class);

    public void deleteAccessedLetter(Account account, Cycle cycle)
            throws DAOException {

    }

    public MigratedAccount findMigratedAccount(Account account)
            throws DAOException {
        MigratedAccount migratedAccount = null;
        Object[] params = new Object[] { account.getId() };
        try {
            List<MigratedAccount> l = hibernateTemplate
                    .findByNamedQuery("findMigratedAccount", params);
            // Null comes back both when no row exists and when several rows match;
            // isMigratedAndFirstAccess treats null as not a registered migrated account.
            if ((l != null) && (l.size() == 1))
                migratedAccount = l.get(0);
            return migratedAccount;
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }
    }

    public List<MigratedAccount> findMigratedAccounts() throws DAOException {
        return null;
    }

    public void insertNotMigratedAccount(Account account) throws DAOException {
        Integer accountId = account.getId();
        MigratedAccount notMigratedAccount = new MigratedAccount();
        // The row takes the account id as its own id, which is the same value findMigratedAccount
        // binds to its query.
        notMigratedAccount.setId(accountId);
        notMigratedAccount.setMigrated(false);
        notMigratedAccount.setVerificationDate(new Long("0"));
        try {
            hibernateTemplate.save(notMigratedAccount);
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }

    public boolean isMigratedAndFirstAccess(Account account)
            throws DAOException {
        boolean isMigratedAndFirstAccess = false;
        // Example: a row with migrated=true and verificationDate 0 gives true, and once
        // profileVerified stores a time the same account gives false. Rows written by
        // insertNotMigratedAccount never give true, because their flag is false. The date is
        // compared with equals because it is a boxed Long.
        MigratedAccount migratedAccount = findMigratedAccount(account);
        // The following method can return null if the migratedAccount isn't a
        // registered migrated account
        if ((migratedAccount != null)
                && (migratedAccount.isMigrated() == true)
                && (migratedAccount.getVerificationDate().equals(new Long("0"))))
            isMigratedAndFirstAccess = true;
        return isMigratedAndFirstAccess;
    }

    public boolean isVerified(Account account) throws DAOException {
        return false;
    }

    public void profileVerified(Account account) throws DAOException {
        // Takes the current time from Convert and passes it to the two-argument overload, so both
        // overloads share one write path.
        Long date = new Long(Convert.getCurrentTime());
        profileVerified(account, date);

    }

    public void profileVerified(Account account, Long date)
            throws DAOException {
        // Precondition: the account must already have a MigratedAccount row. Otherwise
        // findMigratedAccount returns null, and the next line throws NullPointerException before
        // any storage call is made.
        MigratedAccount migratedAccount = findMigratedAccount(account);
        migratedAccount.setVerificationDate(date);
        try {
            hibernateTemplate.saveOrUpdate(migratedAccount);
        } catch (DataAccessException e) {
            stdlog_.error(e);
            throw new DAOException(e);
        }

    }

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

}
