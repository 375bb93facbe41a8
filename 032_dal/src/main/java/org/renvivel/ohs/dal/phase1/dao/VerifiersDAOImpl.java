/*
 * Reads Verifiers through HibernateTemplate in three ways: by primary key, by name via a
 * positional named query, or all at once. DataAccessException is wrapped in DAOException, and
 * saveOrUpdate and delete come from HibernateDAO.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import javax.sql.DataSource;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Verifiers;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Concrete implementation of VerifiersDAO
 */


public class VerifiersDAOImpl extends HibernateDAO<Verifiers> implements VerifiersDAO{
	
	@Override
	public Verifiers findVerifierById(Integer verifierId) throws DAOException {
		try {
			// get returns null when no row has this id.
			Verifiers verifiers = (Verifiers) getHibernateTemplate().get(Verifiers.class, verifierId);
			return verifiers;
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Verifiers findByVerifierName(String verifierName) throws DAOException {
		try {
			List<Verifiers> verifiersList = 
				getHibernateTemplate().findByNamedQuery("findByVerifierName", new Object[] {verifierName});
			
			// Names are treated as unique: zero rows and duplicates both throw DAOException with
			// the count. A missing name therefore fails rather than returning null, unlike the id
			// lookup.
			if ( verifiersList.size() != 1 ){
				throw new DAOException("Expected 1 Verifiers with name: "+verifierName+", but got "+verifiersList.size());
			}
			
			return verifiersList.get(0);
		}
		catch(DataAccessException e){
			throw new DAOException(e);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Verifiers> findAllVerifiers() throws DAOException{
		try {
			List<Verifiers> verifiersList = 
				getHibernateTemplate().findByNamedQuery("findAllVerifiers");
			
			return verifiersList;
		}
		catch(DataAccessException e){
			throw new DAOException(e);
		}
	}
	
	public void setDataSource(DataSource dataSource){
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
	}

}
