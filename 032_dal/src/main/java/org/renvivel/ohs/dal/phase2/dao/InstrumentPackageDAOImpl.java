/*
 * Loads one instrument package by its composite id with HibernateTemplate.get, which gives null
 * rather than throwing when no row has that id, and wraps Spring's DataAccessException in
 * DAOException.
 */
package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.InstrumentPackage;
import org.renvivel.ohs.domain.phase2.InstrumentPackageId;
import org.springframework.dao.DataAccessException;

/**
 * Hibernate implementation of InstrumentPackageDAO.
 */
public class InstrumentPackageDAOImpl extends HibernateDAO<InstrumentPackage> implements InstrumentPackageDAO {

	public InstrumentPackage find(InstrumentPackageId id) throws DAOException {
		try {
			return (InstrumentPackage) getHibernateTemplate().get(InstrumentPackage.class, id);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
}
