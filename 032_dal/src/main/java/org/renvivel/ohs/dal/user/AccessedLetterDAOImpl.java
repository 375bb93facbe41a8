/*
 * Maps each call onto Hibernate: lookups go by the composite key or by a named query, inserts go
 * through the inherited save, and the time update and the delete run as bulk HQL statements with
 * positional parameters. Every key is built the same way by key() and flattened by keyValues(),
 * whose order must match the placeholders of SET_TIME and DELETE. Spring's DataAccessException is
 * rethrown as DAOException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dfs.phase1.Cycle;
import org.renvivel.ohs.domain.user.AccessedLetter;
import org.renvivel.ohs.domain.user.AccessedLetterId;
import org.renvivel.ohs.domain.user.Account;
import org.springframework.dao.DataAccessException;

/**
 * Hibernate implementation of the accessed letters: one row per account, cycle, programme id and
 * period, holding the time the letter was read (0: not read).
 */
public class AccessedLetterDAOImpl extends HibernateDAO<AccessedLetter> implements AccessedLetterDAO {

    /**
     * The new time is the first placeholder, followed by the four key parts in keyValues() order.
     */
    private static final String SET_TIME =
        "update AccessedLetter a set a.accessedLetter = ? where a.id.accountId = ? and a.id.cycleId = ?"
        + " and a.id.programmeId = ? and a.id.period = ?";

    private static final String DELETE =
        "delete AccessedLetter a where a.id.accountId = ? and a.id.cycleId = ?"
        + " and a.id.programmeId = ? and a.id.period = ?";

    private static AccessedLetterId key(Account account, Cycle cycle, long programmeId, int period) {
        // The key holds ints, so the account id and programme id are narrowed to int here; a null
        // account id throws NullPointerException.
        return new AccessedLetterId(account.getId().intValue(), cycle.getCycleId(), (int) programmeId, period);
    }

    private static Object[] keyValues(AccessedLetterId id) {
        // The order is account, cycle, programme, period, matching the where clauses of SET_TIME
        // and DELETE.
        return new Object[] { Integer.valueOf(id.getAccountId()), Integer.valueOf(id.getCycleId()),
            Integer.valueOf(id.getProgrammeId()), Integer.valueOf(id.getPeriod()) };
    }

    /**
     * @return the letter's row, null if there is none
     */
    public AccessedLetter findAccessedLetter(Account account, Cycle cycle, long programmeId, int period)
            throws DAOException {
        try {
            return (AccessedLetter) getHibernateTemplate().get(AccessedLetter.class,
                key(account, cycle, programmeId, period));
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public List<AccessedLetter> findAccessedLetters(Account account) throws DAOException {
        try {
            // The named query lives in the Hibernate mapping and gets the account id as its only
            // positional parameter.
            return getHibernateTemplate().findByNamedQuery("findAccessedLetters", account.getId());
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Adds the letter's row, not read yet.
     */
    public void insertAccessedLetter(Account account, Cycle cycle, long programmeId, int period)
            throws DAOException {
        save(new AccessedLetter(key(account, cycle, programmeId, period)));
    }

    public void resetAccessedLetter(Account account, Cycle cycle, long programmeId, int period)
            throws DAOException {
        // This is the same bulk update with time 0, so a key that has no row is left without one.
        updateAccessedLetter(account, cycle, programmeId, period, 0L);
    }

    public void updateAccessedLetter(Account account, Cycle cycle, long programmeId, int period, long time)
            throws DAOException {
        Object[] keyValues = keyValues(key(account, cycle, programmeId, period));
        // Prepends the time: for key (7, 3, 12, 1) and time 1500 the array becomes [1500, 7, 3,
        // 12, 1], one value per placeholder of SET_TIME in order.
        Object[] values = new Object[keyValues.length + 1];
        values[0] = Long.valueOf(time);
        System.arraycopy(keyValues, 0, values, 1, keyValues.length);
        try {
            // The count of updated rows is dropped, so a missing row goes unnoticed and nothing is
            // inserted.
            getHibernateTemplate().bulkUpdate(SET_TIME, values);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    public void deleteAccessedLetter(Account account, Cycle cycle, long programmeId, int period)
            throws DAOException {
        try {
            getHibernateTemplate().bulkUpdate(DELETE, keyValues(key(account, cycle, programmeId, period)));
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }
}
