/*
 * Implements the steps service as read-only lookups over a DAO set through setStepsDAO; both
 * lookups rewrap a DAOException as a ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.StepsDAO;
import org.renvivel.ohs.domain.phase1.Steps;

public class StepsServiceImpl implements StepsService {

	private StepsDAO stepsDAO;

	/**
	 * @return Returns the stepsDAO.
	 */
	public StepsDAO getStepsDAO() {
		return stepsDAO;
	}

	/**
	 * @param stepsDAO
	 *            The stepsDAO to set.
	 */
	public void setStepsDAO(StepsDAO stepsDAO) {
		this.stepsDAO = stepsDAO;
	}

	public Steps findByStepsId(Integer stepsId) throws ServiceException {
		try {
			return stepsDAO.findByStepsId(stepsId);
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}

	/**
	 * Returns the DAO's list as it is, with no filtering or ordering added in this layer.
	 */
	public List<Steps> findAll() throws ServiceException {
		try {
			return stepsDAO.findAll();
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}
	
	

}
