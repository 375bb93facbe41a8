/*
 * Looks up, saves and deletes Secretary rows through Spring's HibernateTemplate, and turns each
 * DataAccessException from the query methods into a DAOException. The single-result finders run a
 * positional named query and return the first row or null. save and delete hand straight to the
 * HibernateDAO base class.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Secretary;
import org.springframework.dao.DataAccessException;

/**
 * Concrete implementation of SecretaryDAO
 */


public class SecretaryDAOImpl extends HibernateDAO<Secretary> implements SecretaryDAO{
	
	@Override
	public void delete(Secretary secretary) throws DAOException {
		super.delete(secretary);
	}
	
	@Override
	public void save(Secretary secretary) throws DAOException {
		super.save(secretary);
	}
	
    @Override
    @SuppressWarnings("unchecked")
	public Secretary findSecretaryByAccountId(Integer accountId, Integer cycleId) throws DAOException {

		try {
			// Setup parameters to pass to and run query
			Object[] params = new Object[] {cycleId.shortValue(), accountId};
			List<Secretary> secretaryList = getHibernateTemplate().findByNamedQuery(
					"findSecretaryByAccountId", params);
			
			// More than one match is not an error here: the first row in query order wins, and no
			// rows gives null.
			if (secretaryList != null && secretaryList.size()>0){
				return secretaryList.get(0);
			}
			else{
				return null;
			}
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}
	}
    
    @Override
    @SuppressWarnings("unchecked")
	public Secretary findSecretaryByPanelId(Integer panelId) throws DAOException {

		try {
			// Setup parameters to pass to and run query
			Object[] params = new Object[] {panelId};
			List<Secretary> secretaryList = getHibernateTemplate().findByNamedQuery(
					"findSecretaryByPanelId", params);
			
			if (secretaryList != null && secretaryList.size()>0){
				return secretaryList.get(0);
			}
			else{
				return null;
			}
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}
	}
	
    
    @Override
    @SuppressWarnings("unchecked")
	public List<Secretary> findSecretariesByCycleId(Integer cycleId) throws DAOException {

		try {
			// Setup parameters to pass to and run query
			Object[] params = new Object[] {cycleId};
			List<Secretary> secretaryList = getHibernateTemplate().findByNamedQuery(
					"findSecretariesByCycleId", params);
			
			return secretaryList;
			
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}
	}
    
}
