/*
 * Finds UserStatistic records by primary key or by named queries that take a single parameter.
 * Most methods wrap DataAccessException in DAOException. The account and proposal queries catch
 * any Exception, so even runtime failures reach callers as DAOException.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.UserStatistic;
import org.springframework.dao.DataAccessException;

/**
 * Concrete implementation of UserStatisticDAO
 */


public class UserStatisticDAOImpl extends HibernateDAO<UserStatistic> implements UserStatisticDAO{

	@Override
	public UserStatistic findById(Integer userId) throws DAOException {
		UserStatistic userStatistic = null;
		Object[] params = new Object[] {userId};
		try {
			// The argument is used as the UserStatistic primary key, and HibernateTemplate.get
			// gives null for an id with no row.
			userStatistic = (UserStatistic) getHibernateTemplate().get(UserStatistic.class, userId);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return userStatistic;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<UserStatistic> findIsPiByAccountId(Integer accountId)
			throws DAOException {
		try{
			List<UserStatistic> userStatistic = getHibernateTemplate().findByNamedQuery("findIsPiByAccountId",accountId);
			
			return userStatistic;
			
		}catch (Exception e){
			throw new DAOException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<UserStatistic> findByProposalId(Integer proposalId)
			throws DAOException {
		try{
			List<UserStatistic> userStatistic = getHibernateTemplate().findByNamedQuery("findUserByProposalId",proposalId);
			
			return userStatistic;
		}catch (Exception e){
			throw new DAOException(e);
		}
		
		
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<UserStatistic> findByCycleId(Integer cycleId) throws DAOException {
		try {
			List<UserStatistic> userStatisticList = 
				getHibernateTemplate().findByNamedQueryAndNamedParam("UserStatistic.findUserStatisticByCycle", "cycleId", cycleId);
			
			return userStatisticList;
		}
		catch(DataAccessException e){
			throw new DAOException(e);
		}
	}
}
