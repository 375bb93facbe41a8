/*
 * Implements the telescope service by forwarding each call to a telescope DAO set through
 * setTelescopeDAO, and rewraps any DAOException as a ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.TelescopeDAO;
import org.renvivel.ohs.domain.phase1.OpcTelescopes;

public class TelescopeServiceImpl implements TelescopeService {

	private TelescopeDAO telescopeDAO;

	public OpcTelescopes findByTelescopeCode(String codeId) throws ServiceException {
		try {
			return telescopeDAO.findByTelescopeCode(codeId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<OpcTelescopes> findAllTelescopes() throws ServiceException {
		try {
			return telescopeDAO.findAllTelescopes();
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public TelescopeDAO getTelescopeDAO() {
		return telescopeDAO;
	}

	public void setTelescopeDAO(TelescopeDAO telescopeDAO) {
		this.telescopeDAO = telescopeDAO;
	}

	/**
	 * Calls the DAO's saveOrUpdate; this layer does not check for an existing telescope with the
	 * same code.
	 */
	public void save(OpcTelescopes telescope) throws ServiceException {
		try {
			telescopeDAO.saveOrUpdate(telescope);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Deletes only the telescope itself; this layer does nothing about records that refer to it.
	 */
	public void delete(OpcTelescopes telescope) throws ServiceException {
		try {
			telescopeDAO.delete(telescope);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
}
