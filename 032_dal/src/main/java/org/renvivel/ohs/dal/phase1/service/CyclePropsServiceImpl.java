/*
 * Looks up CycleProps by id through an injected CyclePropsDAO, which setCyclePropsDAO must supply
 * before use. A DAOException is rethrown as a ServiceException wrapping it, while other exceptions
 * pass through.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.CyclePropsDAO;
import org.renvivel.ohs.domain.phase1.CycleProps;

public class CyclePropsServiceImpl implements CyclePropsService {

	private CyclePropsDAO cyclePropsDAO;

	public CyclePropsDAO getCyclePropsDAO() {
		return cyclePropsDAO;
	}

	public void setCyclePropsDAO(CyclePropsDAO cyclePropsDAO) {
		this.cyclePropsDAO = cyclePropsDAO;
	}

	@Override
	public CycleProps findByCyclePropsId(Integer cyclePropsId) throws ServiceException {
		try {
			return cyclePropsDAO.findByCyclePropsId(cyclePropsId);
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}
}
