/*
 * Declares storage of an account's letter-read record, always keyed by account, cycle, programme
 * id and period, with every call reporting storage failures as DAOException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dfs.phase1.Cycle;
import org.renvivel.ohs.domain.user.AccessedLetter;
import org.renvivel.ohs.domain.user.Account;

/**
 * Records when a user last read the letter of a programme of a cycle (one row per account,
 * cycle, programme id and period).
 */
public interface AccessedLetterDAO {

    public AccessedLetter findAccessedLetter(Account account, Cycle cycle, long programmeId, int period)
            throws DAOException;

    /**
     * Records of one account; the cycle, programme and period parts of the key are not filtered
     * on.
     */
    public List<AccessedLetter> findAccessedLetters(Account account) throws DAOException;

    /**
     * Creates the record for the key; updates and resets only touch a record that was already
     * inserted.
     */
    public void insertAccessedLetter(Account account, Cycle cycle, long programmeId, int period)
            throws DAOException;

    /**
     * Sets the time of access back to 0 (not read).
     */
    public void resetAccessedLetter(Account account, Cycle cycle, long programmeId, int period)
            throws DAOException;

    /**
     * Stores time as the access time of an existing record; resetAccessedLetter is this call with
     * 0.
     */
    public void updateAccessedLetter(Account account, Cycle cycle, long programmeId, int period, long time)
            throws DAOException;

    public void deleteAccessedLetter(Account account, Cycle cycle, long programmeId, int period)
            throws DAOException;
}
