package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ReadmeChange;

/**
 * DAO methods for the ReadmeChange class.
 */
public class ReadmeChangeDAOImpl extends HibernateDAO<ReadmeChange> implements
        ReadmeChangeDAO {

    /**
     * Sets the current time as timestamp and saves the change.
     * @param nextChange
     * @throws DAOException
     */
    @Override
    public void save(ReadmeChange nextChange) throws DAOException {
        // The timestamp is always overwritten with the current time, so any value the caller set
        // is discarded.
        nextChange.setTimestamp(Convert.getCurrentTime());
        super.save(nextChange);
    }
}
