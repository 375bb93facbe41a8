package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ReadmeChange;

/**
 * DAO for ReadmeChange.
 */
public interface ReadmeChangeDAO {

    /**
     * Saves the ReadmeChange.
     * 
     * @param nextChange
     * @throws DAOException
     */
    public void save(ReadmeChange nextChange) throws DAOException;
}
