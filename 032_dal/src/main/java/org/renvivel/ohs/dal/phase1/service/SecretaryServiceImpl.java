/*
 * Implements the secretary service by forwarding each call to a secretary DAO set through
 * setSecretaryDAO, and rewraps any DAOException as a ServiceException. No method validates its
 * arguments or checks for an existing secretary before acting.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.SecretaryDAO;
import org.renvivel.ohs.domain.phase1.Secretary;

public class SecretaryServiceImpl implements SecretaryService {

	private SecretaryDAO secretaryDAO;

	/**
	 * Calls the DAO's save, not saveOrUpdate.
	 */
	public void addSecretary(Secretary secretary) throws ServiceException {
		try {
			secretaryDAO.save(secretary);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Deletes only the secretary through its DAO and removes nothing first, unlike referee
	 * deletion, which clears ratings beforehand.
	 */
	public void removeSecretary(Secretary secretary) throws ServiceException {
		try {
			secretaryDAO.delete(secretary);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public Secretary findSecretaryByAccountId(Integer accountId, Integer cycleId) throws ServiceException {
		try {
			return secretaryDAO.findSecretaryByAccountId(accountId, cycleId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Returns a single secretary for a panel, while findSecretariesByCycleId returns a list for a
	 * whole cycle.
	 */
	public Secretary findSecretaryByPanelId(Integer panelId) throws ServiceException {
		try {
			return secretaryDAO.findSecretaryByPanelId(panelId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public SecretaryDAO getSecretaryDAO() {
		return secretaryDAO;
	}

	public void setSecretaryDAO(SecretaryDAO secretaryDAO) {
		this.secretaryDAO = secretaryDAO;
	}

	public List<Secretary> findSecretariesByCycleId(Integer cycleId) throws ServiceException {
		try {
			return secretaryDAO.findSecretariesByCycleId(cycleId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

}
