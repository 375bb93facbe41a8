/*
 * Fetches a Moon by id through an injected MoonDAO, which setMoonDAO must provide first. Any
 * DAOException is rethrown as a ServiceException wrapping it.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.MoonDAO;
import org.renvivel.ohs.domain.phase1.Moon;

/**
 * MoonServiceImpl to get Moon.
 */
public class MoonServiceImpl implements MoonService {

	private MoonDAO moonDAO;

	public MoonDAO getMoonDAO() {
		return moonDAO;
	}

	public void setMoonDAO(MoonDAO moonDAO) {
		this.moonDAO = moonDAO;
	}

	@Override
	public Moon findByMoonId(Integer moonId) throws ServiceException {
		try {
			return moonDAO.findByMoonId(moonId);
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}
}
