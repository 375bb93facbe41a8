/*
 * Service contract to look up a SchedRep by ID and to save one, where save may report a duplicate
 * entity; the constant gives the service's registered name.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;

public interface SchedRepService {

	public final static String SCHEDREP_SERVICE = "schedRepService";

	public SchedRep findBySchedRepId(Integer schedRepId) throws ServiceException;

	public void save(SchedRep schedRep) throws ServiceException, DuplicateEntityException;
}
