/*
 * Implements the SchedRep service over a SchedRep DAO injected through the setter. Both methods
 * make one DAO call and rewrap a DAOException as a ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.SchedRepDAO;
import org.renvivel.ohs.domain.phase1.SchedRep;

public class SchedRepServiceImpl implements SchedRepService {

	private SchedRepDAO schedRepDAO;

	public SchedRep findBySchedRepId(Integer schedRepId) throws ServiceException {
		try {
			return schedRepDAO.findBySchedRepId(schedRepId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * No duplicate check happens in this class; the call goes to the DAO's saveOrUpdate.
	 */
	public void save(SchedRep schedRep) throws ServiceException, DuplicateEntityException {
		try {
			schedRepDAO.saveOrUpdate(schedRep);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public SchedRepDAO getSchedRepDAO() {
		return schedRepDAO;
	}

	public void setSchedRepDAO(SchedRepDAO schedRepDAO) {
		this.schedRepDAO = schedRepDAO;
	}

}
