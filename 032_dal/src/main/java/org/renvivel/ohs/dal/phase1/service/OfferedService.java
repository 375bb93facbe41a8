/*
 * Declares lookups of what a given cycle offers. Most return instrument names as strings, either
 * for the whole cycle or for one category (visitor, service, normal, short, large or monitoring).
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Offered;

public interface OfferedService {

    List<String> findInstrumentsByCycleId(Integer cycleId)
            throws ServiceException;
    List<String> findVisitorInstrumentsByCycleId(Integer cycleId)
            throws ServiceException;
    List<String> findServiceInstrumentsByCycleId(Integer cycleId)
            throws ServiceException;
    List<String> findNormalInstrumentsByCycleId(Integer cycleId)
            throws ServiceException;

    /**
     * Unlike the other queries, returns whole Offered records rather than instrument name strings.
     */
    List<Offered> findOfferedByCycleId(Integer cycleId)
            throws ServiceException;

    List<String> findShortInstrumentsByCycleId(Integer cycleId)
            throws ServiceException;

    List<String> findLargeInstrumentsByCycleId(Integer cycleId)
            throws ServiceException;

    List<String> findMonitoringInstrumentsByCycleId(Integer cycleId)
            throws ServiceException;
}
