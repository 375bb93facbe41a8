/*
 * Declares persistence for UserStatistic records: lookup by id, writes, and list queries by
 * account, proposal and cycle. Each list finder returns the rows its named query matches.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.UserStatistic;

/**
 * DAO interface to provide persistence to a UserStatistic object.
 */

public interface UserStatisticDAO {
	
	public void saveOrUpdate(UserStatistic userStatistic) throws DAOException;
	
	public UserStatistic findById(Integer userStatisticId) throws DAOException;
	
	public void delete(UserStatistic userStatistic) throws DAOException;
	
	public void update(UserStatistic userStatistic) throws DAOException;
	
	public List<UserStatistic> findIsPiByAccountId(Integer accountId) throws DAOException;
	
	public List<UserStatistic> findByProposalId(Integer proposalId) throws DAOException;

	public List<UserStatistic> findByCycleId(Integer cycleId) throws DAOException;
}
