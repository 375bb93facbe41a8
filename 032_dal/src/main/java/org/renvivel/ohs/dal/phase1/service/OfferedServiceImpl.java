/*
 * Answers each cycle query by passing the cycle id unchanged to the OfferedDAO method of the same
 * name and returning its result. Every DAOException is rethrown as ServiceException, so callers
 * see a single exception type. The DAO arrives through the setter and must be set before any query
 * runs.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.OfferedDAO;
import org.renvivel.ohs.domain.phase1.Offered;

/**
 * Implementation of OfferedService interface.
 */
public class OfferedServiceImpl implements OfferedService{

    /**
     * Null until setOfferedDAO is called; every query dereferences it.
     */
    private OfferedDAO offeredDAO;

    public OfferedDAO getOfferedDAO() {
        return offeredDAO;
    }

    public void setOfferedDAO(OfferedDAO offeredDAO) {
        this.offeredDAO = offeredDAO;
    }

    /**
     * Covers every instrument for the cycle; the category-specific methods below each call a
     * separate DAO query.
     */
    public List<String> findInstrumentsByCycleId(Integer cycleId)
            throws ServiceException {
        try {
            return offeredDAO.findInstrumentsByCycleId(cycleId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<String> findVisitorInstrumentsByCycleId(Integer cycleId)
            throws ServiceException{
        try {
            return offeredDAO.findVisitorInstrumentsByCycleId(cycleId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * The only method here that returns Offered records; it wraps failures the same way as the
     * name queries.
     */
    public List<Offered> findOfferedByCycleId(Integer cycleId) throws ServiceException {
        try {
            return offeredDAO.findOfferedByCycleId(cycleId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<String> findServiceInstrumentsByCycleId(Integer cycleId)
            throws ServiceException{
        try {
            return offeredDAO.findServiceInstrumentsByCycleId(cycleId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<String> findNormalInstrumentsByCycleId(Integer cycleId)
            throws ServiceException{
        try {
            return offeredDAO.findNormalInstrumentsByCycleId(cycleId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<String> findShortInstrumentsByCycleId(Integer cycleId)
            throws ServiceException{
        try {
            return offeredDAO.findShortInstrumentsByCycleId(cycleId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<String> findLargeInstrumentsByCycleId(Integer cycleId)
            throws ServiceException{
        try {
            return offeredDAO.findLargeInstrumentsByCycleId(cycleId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<String> findMonitoringInstrumentsByCycleId(Integer cycleId)
            throws ServiceException{
        try {
            return offeredDAO.findMonitoringInstrumentsByCycleId(cycleId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }
}
