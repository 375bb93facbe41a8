package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ReadmeStatusHistory;

/**
 * DAO for ReadmeStatusHistory.
 */
public interface ReadmeStatusHistoryDAO {

    /**
     * Saves the status change, stamped with the current time.
     * 
     * @param statusChange
     * @throws DAOException
     */
    public void save(ReadmeStatusHistory statusChange) throws DAOException;
}
