/*
 * Loads a SkyTransparency by primary key with HibernateTemplate.get, which yields null for an
 * unknown id. The other interface methods are inherited from HibernateDAO, since this class
 * defines only the lookup.
 */
package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.SkyTransparency;
import org.springframework.dao.DataAccessException;

/**
 * Concrete implementation of SkyTransparencyDAO
 */


public class SkyTransparencyDAOImpl extends HibernateDAO<SkyTransparency> implements SkyTransparencyDAO{
	
	@Override
	public SkyTransparency findBySkyTransparencyId(Integer skyTransparencyId) throws DAOException {
		try {
			SkyTransparency skyTransparency = (SkyTransparency) getHibernateTemplate().get(
					SkyTransparency.class, skyTransparencyId);
			return skyTransparency;
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}
	}
	
	
}
