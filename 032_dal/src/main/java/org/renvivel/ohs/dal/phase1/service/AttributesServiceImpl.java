/*
 * Implements AttributesService by delegating lookup, save, update and delete to an injected
 * AttributesDAO, wrapping any DAOException in a ServiceException with the original as cause. The
 * DAO field is the only state and must be set through setAttributesDAO before any call.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.AttributesDAO;
import org.renvivel.ohs.domain.phase1.Attributes;

/**
 * AttributesServiceImpl used to interact with a Attributes entitie.
 */
public class AttributesServiceImpl implements AttributesService {

	/**
	 * The field name matches the type name, so inside this class an expression such as
	 * AttributesDAO.update resolves to this field, not to the class, because Java prefers a
	 * variable over a type of the same name.
	 */
	private AttributesDAO AttributesDAO;

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AttributesService#findAttributesById(java.lang.Integer)
	 */
	@Override
	public Attributes findAttributesById(Integer propertyId) throws ServiceException {
		try {
			return AttributesDAO.findAttributesById(propertyId);
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AttributesService#save(org.renvivel.ohs.domain.phase1.Attributes)
	 */
	@Override
	public void save(Attributes Attributes) throws ServiceException {
		try {
			// Unlike update, save goes through saveOrUpdate, so it accepts both new and already
			// stored Attributes.
			AttributesDAO.saveOrUpdate(Attributes);
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AttributesService#update(org.renvivel.ohs.domain.phase1.Attributes)
	 */
	@Override
	public void update(Attributes Attributes) throws ServiceException {
		try {
			AttributesDAO.update(Attributes);
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}	
	
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AttributesService#delete(org.renvivel.ohs.domain.phase1.Attributes)
	 */
	@Override
	public void delete(Attributes Attributes) throws ServiceException {
		try {
			AttributesDAO.delete(Attributes);
		} catch (DAOException daoEx) {
			throw new ServiceException(daoEx);
		}
	}

	public AttributesDAO getAttributesDAO() {
		return AttributesDAO;
	}

	public void setAttributesDAO(AttributesDAO AttributesDAO) {
		this.AttributesDAO = AttributesDAO;
	}
}
