/*
 * Reads, reorders and bulk-deletes Steps entities using the "findAll" named query through
 * HibernateTemplate. findAll and deleteAll share that query, so changing it affects both.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Steps;
import org.springframework.dao.DataAccessException;

/**
 * Concrete implementation of StepsDAO
 * 
 */


public class StepsDAOImpl extends HibernateDAO<Steps> implements StepsDAO{
	
	@Override
	public Steps findByStepsId(Integer stepsId) throws DAOException {
		try {
			Steps steps = (Steps) getHibernateTemplate().get(
					Steps.class, stepsId);
			return steps;
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Steps> findAll() throws DAOException {
		try {
			List<Steps> stepsList = getHibernateTemplate().findByNamedQuery("findAll");
			if (stepsList==null){
				return stepsList;
			}
			// Fixed display order: the step at index 10 is moved to position 2
			List<Steps> stepsOrderList = new ArrayList<Steps>(stepsList.size());
			// The result always has 12 entries, taken from source indices 0, 1, 10, 2, 3, 4, 5, 6,
			// 7, 8, 9, 11. The query must return at least 12 rows: with fewer, get throws
			// IndexOutOfBoundsException, which is not wrapped. Any row past index 11 is dropped.
			stepsOrderList.add(0, stepsList.get(0));
			stepsOrderList.add(1, stepsList.get(1));
			stepsOrderList.add(2, stepsList.get(10));
			stepsOrderList.add(3, stepsList.get(2));
			stepsOrderList.add(4, stepsList.get(3));
			stepsOrderList.add(5, stepsList.get(4));
			stepsOrderList.add(6, stepsList.get(5));
			stepsOrderList.add(7, stepsList.get(6));
			stepsOrderList.add(8, stepsList.get(7));
			stepsOrderList.add(9, stepsList.get(8));
			stepsOrderList.add(10, stepsList.get(9));
			stepsOrderList.add(11, stepsList.get(11));
			return stepsOrderList;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void deleteAll() throws DAOException { 
		try {
			// Every row is loaded first and the loaded instances are then deleted; an empty table
			// gives an empty list and nothing is deleted.
			List<Steps> stepsList = getHibernateTemplate().findByNamedQuery("findAll");
			getHibernateTemplate().deleteAll(stepsList);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	
	
}
