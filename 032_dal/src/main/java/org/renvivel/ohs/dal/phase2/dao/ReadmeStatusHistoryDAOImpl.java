/*
 * Stamps each status change with the current time just before HibernateDAO saves it.
 */
package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ReadmeStatusHistory;

/**
 * DAO methods for the ReadmeStatusHistory class.
 */
public class ReadmeStatusHistoryDAOImpl extends HibernateDAO<ReadmeStatusHistory> implements
        ReadmeStatusHistoryDAO {

    /**
     * Sets the current time as event time and saves the status change.
     */
    @Override
    public void save(ReadmeStatusHistory statusChange) throws DAOException {
        // Any event time the caller set is overwritten.
        statusChange.setEventTime(Convert.getCurrentTime());
        super.save(statusChange);
    }
}
