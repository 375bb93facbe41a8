/*
 * Lists and bulk-deletes UniqueKeys entities using the "findAllUniqueKeys" named query, which both
 * methods share; save comes from HibernateDAO.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.UniqueKeys;
import org.springframework.dao.DataAccessException;

/**
 * Concrete implementation of UniqueKeysDAO
 */
public class UniqueKeysDAOImpl extends HibernateDAO<UniqueKeys> implements UniqueKeysDAO{

	
	@Override
	@SuppressWarnings("unchecked")
	public void deleteAll() throws DAOException {
		try {
			// Every row is loaded with the same query findAll uses, and the loaded instances are
			// then deleted, so an empty table makes this a no-op.
			List<UniqueKeys> uniqueKeysList = getHibernateTemplate().findByNamedQuery(
			"findAllUniqueKeys");
			
			getHibernateTemplate().deleteAll(uniqueKeysList);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<UniqueKeys> findAll() throws DAOException {
		try {
			return getHibernateTemplate().findByNamedQuery(
					"findAllUniqueKeys");
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
}
