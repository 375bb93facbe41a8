/*
 * Runs the mapped named query findInstalledOpticalComponents through Spring's HibernateTemplate
 * and returns its rows as they come, turning any DataAccessException into a DAOException.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.OpticalComponent;
import org.springframework.dao.DataAccessException;

/**
 * Hibernate implementation of InstrumentDAO.
 */
public class InstrumentDAOImpl extends HibernateDAO<OpticalComponent> implements InstrumentDAO {

	/**
	 * The template returns a raw List, hence the unchecked warning.
	 */
	@SuppressWarnings("unchecked")
	public List<OpticalComponent> getInstalledOpticalComponents() throws DAOException {
		try {
			return getHibernateTemplate().findByNamedQuery("findInstalledOpticalComponents");
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
}
