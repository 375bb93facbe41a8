/*
 * Implements the sky transparency lookup by delegating to a DAO injected through the setter, and
 * rewraps a DAOException as a ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.SkyTransparencyDAO;
import org.renvivel.ohs.domain.phase1.SkyTransparency;

public class SkyTransparencyServiceImpl implements SkyTransparencyService {

	/**
	 * Null until setSkyTransparencyDAO runs; the lookup uses it without checking.
	 */
	private SkyTransparencyDAO skyTransparencyDAO;

	/**
	 * @return Returns the skyTransparencyDAO.
	 */
	public SkyTransparencyDAO getSkyTransparencyDAO() {
		return skyTransparencyDAO;
	}

	/**
	 * @param skyTransparencyDAO
	 *            The skyTransparencyDAO to set.
	 */
	public void setSkyTransparencyDAO(SkyTransparencyDAO skyTransparencyDAO) {
		this.skyTransparencyDAO = skyTransparencyDAO;
	}

	/**
	 * Read-only: this service offers no way to save or change these records.
	 */
	public SkyTransparency findBySkyTransparencyId(Integer skyTransparencyId) throws ServiceException {
		try {
			return skyTransparencyDAO.findBySkyTransparencyId(skyTransparencyId);
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}

}
