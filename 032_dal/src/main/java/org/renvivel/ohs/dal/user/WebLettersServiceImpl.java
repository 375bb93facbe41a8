/*
 * Forwards each accessed-letter request, keyed by account, cycle, programme id and period, to the
 * injected AccessedLetterDAO, so setAccessedLetterDAO must be called before any lookup, insert,
 * reset, update or delete. The lookups return whatever the DAO yields, or null when the DAO throws
 * a DAOException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.phase1.Cycle;
import org.renvivel.ohs.domain.user.AccessedLetter;
import org.renvivel.ohs.domain.user.Account;

/**
 * Implementation of the web letters service that delegates to an {@link AccessedLetterDAO}.
 * DAO errors are logged and not propagated.
 */
public class WebLettersServiceImpl implements WebLettersService {
    
    /**
     * Shared by every delegating method and null until the setter runs, so a call made earlier
     * fails with a NullPointerException, which is not caught, instead of being logged.
     */
    private AccessedLetterDAO accessedLetterDAO;
    
    private static Logger LOG = Logger.getLogger("WebLettersServiceImpl.class");

    
    public void deleteAccessedLetter(Account account, String cycleLabel) throws ServiceException {
    }
    @Override
    public AccessedLetter findAccessedLetter (Account account, Cycle cycle, long programmeId, int period) 
        throws ServiceException
    {
        // Stays null when the DAO throws, so a failed lookup returns null rather than throwing
        // ServiceException.
        AccessedLetter accessedLetter = null;
        try {
            accessedLetter = accessedLetterDAO.findAccessedLetter (account, cycle, programmeId, period);
        }
        catch (DAOException e) {
            LOG.error (e.getMessage (), e);
        }
        return accessedLetter;
    }
    @Override
    public List<AccessedLetter> findAccessedLetters (Account account) throws ServiceException {
        // Null only when the DAO throws, so null here means failure, while a list from the DAO
        // means the lookup completed.
        List<AccessedLetter> accessedLetterList = null;
        try {
            accessedLetterList = accessedLetterDAO.findAccessedLetters (account);
        }
        catch (DAOException e) {
            LOG.error (e.getMessage (), e);
        }
        return accessedLetterList;
    }
    @Override
    public void insertAccessedLetter (Account account, Cycle cycle, long programmeId, int period) 
        throws ServiceException
    {
        try {
            // A failing insert is only logged, so the caller returns normally even when nothing
            // was stored.
            accessedLetterDAO.insertAccessedLetter (account, cycle, programmeId, period);
        }
        catch (DAOException e) {
            LOG.error (e.getMessage (), e);
        }
    }
    @Override
    public void resetAccessedLetter (Account account, Cycle cycle, long programmeId, int period) 
        throws ServiceException
    {
        try {
            accessedLetterDAO.resetAccessedLetter (account, cycle, programmeId, period);
        }
        catch (DAOException e) {
            LOG.error (e.getMessage (), e);
        }
    }
    @Override
    public void updateAccessedLetter (Account account, Cycle cycle, long programmeId, int period, long time) 
        throws ServiceException
    {
        try {
            // The time argument is handed to the DAO unchanged, with no check or conversion here.
            accessedLetterDAO.updateAccessedLetter (account, cycle, programmeId, period, time);
        }
        catch (DAOException e) {
            LOG.error (e.getMessage (), e);
        }
    }
    @Override
    public void deleteAccessedLetter (Account account, Cycle cycle, long programmeId, int period) 
        throws ServiceException
    {
        try {
            accessedLetterDAO.deleteAccessedLetter (account, cycle, programmeId, period);
        }
        catch (DAOException e) {
            LOG.error (e.getMessage (), e);
        }
    }

    public AccessedLetterDAO getAccessedLetterDAO() {
        return accessedLetterDAO;
    }
    /**
     * Replaces the DAO for all later calls on this instance.
     */
    public void setAccessedLetterDAO(AccessedLetterDAO accessedLetterDAO) {
        this.accessedLetterDAO = accessedLetterDAO;
    }

}
