package org.renvivel.ohs.dal.phase1.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase1.Target;
import org.renvivel.ohs.domain.user.Account;
import org.springframework.dao.DataAccessException;

/**
 * 
 * Concrete Implementation of SchedRepDAO
 */

public class SchedRepDAOImpl extends HibernateDAO<SchedRep> implements
		SchedRepDAO {

	/**
	 * Upper bound on how many ids go into one IN list in findSchedRepLightBySchedIdList; e.g. 650
	 * ids run as three queries of 300, 300 and 50.
	 */
	final static int MAX_IN_VALUES = 300;
	/**
	 * Find a SchedRep by its id
	 */
	@Override
	public SchedRep findBySchedRepId(Integer schedRepId) throws DAOException {

		// Stays null when no row has this id; the caller must handle a null result.
		SchedRep sr = null;
		try {
			// Loads through the "SchedRep" entity name, so the full mapping is used rather than
			// the light or push/pull one.
			sr = (SchedRep) getHibernateTemplate().get("SchedRep",
					schedRepId);

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}

		return sr;
	}

	/**
	 * Save or update the push/pull factor of a SchedRep, using the
	 * "SchedRepPushPull" entity mapping.
	 * 
	 * @exception DAOException
	 *                Object cannot be saved
	 */
	@Override
	public void updatePushPullFactor(SchedRep schedRep) throws DAOException {
		try {
			// The "SchedRepPushPull" entity name selects the mapping used to write the push/pull
			// factor.
			getHibernateTemplate().saveOrUpdate("SchedRepPushPull", schedRep);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<SchedRep> findByRunId(Integer runId, boolean publishedOnly) throws DAOException {

		List<SchedRep> sreps = null;
		
		// Setup parameters to pass to and run query
		Object[] params = new Object[] {runId, (publishedOnly ? (byte) 1:(byte) 0)};
		try {
			sreps = getHibernateTemplate().findByNamedQuery(
					"findSchedRepByRunId", params);

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return sreps;
	}
	
	
	/**
	 * Retrieve a lighter SchedRep containing target and related instruments
	 */
	@Override
	public SchedRep findSchedRepLightBySchedId(Integer schedId)
			throws DAOException {
		SchedRep srep = null;
		
		try {
			// The "SchedRepLight" entity name selects the reduced mapping; null is returned when
			// the id is not found.
			srep = (SchedRep) getHibernateTemplate().get("SchedRepLight",
					schedId);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return srep;

	}
	
	/**
	 * Retrieve a Collection of lighter SchedReps containing target and related instruments.
	 * The ids are queried in batches of at most MAX_IN_VALUES.
	 */
	@Override
	public List<SchedRep> findSchedRepLightBySchedIdList(List<Integer> schedIdList)
			throws DAOException {
		final String[] paramNames = new String[] {"schedList"};
		final Object[] paramValues = new Object[1];
		// A fixed-size batch buffer; slots that are not filled stay null and are still sent with
		// the final, shorter batch.
		Integer[] tmpObList = new Integer[MAX_IN_VALUES];
		List<SchedRep> lightSchedReps = new ArrayList<SchedRep>();
		// Counts ids not yet copied, so the last partial batch is flushed when it reaches zero.
		int remainingNodes = schedIdList.size();
		int j = 0;
		// An empty input list never enters the loop, so no query runs and an empty list is
		// returned.
		for (int i=0; i<schedIdList.size(); i++){
			remainingNodes--;
			tmpObList[j] =  schedIdList.get(i);
			j++;
			// Flush when the buffer is full or the last id has been copied, e.g. 301 ids give
			// batches of 300 and 1.
			if ((j == MAX_IN_VALUES) || (remainingNodes == 0)){
				paramValues[0] = tmpObList;

				List<SchedRep> tmpLightSchedRepList = this.getHibernateTemplate()
					.findByNamedQueryAndNamedParam("findSchedRepLightByIdList", paramNames, paramValues);
				// Results are appended batch by batch; duplicate ids in the input are queried
				// again in each batch where they appear.
				lightSchedReps.addAll(tmpLightSchedRepList);
				j = 0;
				// A fresh array keeps the earlier batch's ids out of the next batch.
				tmpObList = new Integer[MAX_IN_VALUES];
			}
		}
		
		return lightSchedReps;

	}

	
	/**
	 * Find a single SchedRep object by its id
	 * 
	 * Note that (at least with HibernateTemplate) a query will always return a list, 
	 * even if the object being queried for is unique. So this method throws if the
	 * query does not return exactly one item, and otherwise returns that item.
	 */
	@Override
	public SchedRep findSchedRepProposalById(Integer schedRepId) throws DAOException{
		
		List<SchedRep> schedRep;
		try {
			// Setup parameters to pass to and run query
			Object[] params = new Object[] {schedRepId};
			schedRep = getHibernateTemplate().findByNamedQuery(
					"findSchedRepProposalById", params);
			
			// Zero or several matches both count as an error; callers get either exactly one
			// SchedRep or a DAOException.
			if (schedRep.size() != 1) {
				throw new DAOException("Expected 1 sched rep for id " +
						schedRepId + ", but found " + schedRep.size());
			}

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return schedRep.get(0);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<SchedRep> findByTelescope(String telescope) throws DAOException {

		List<SchedRep> sreps = null;
		
		// Setup parameters to pass to and run query
		Object[] params = new Object[] {telescope};
		try {
			sreps = getHibernateTemplate().findByNamedQuery(
					"findSchedRepByTelescope", params);

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return sreps;
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public List<SchedRep> findByTelescopeGtDate(String telescope, Date date) throws DAOException {

		List<SchedRep> sreps = null;
		
		// Setup parameters to pass to and run query
		Object[] params = new Object[] {telescope, Convert.dateToStarcatDate(date)};
		try {
			sreps = getHibernateTemplate().findByNamedQuery(
					"findSchedRepByTelescopeGtDate", params);

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return sreps;
	}


	/**
	 * findByAccount
	 * 
	 * Get the SchedReps for an Account.
	 * 
	 * @param account -
	 *            account for search
	 * @param publishedOnly - 
	 * 				restrict to SchedReps which have been published
	 * @return List of SchedReps
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<SchedRep> findByAccount(Account account, boolean publishedOnly) {

		// Matching is by username rather than account id; a null account fails here with a
		// NullPointerException.
		Object[] parameters = new Object[] { account.getUsername(),
				(publishedOnly ? (byte) 1:(byte) 0)};
		// No try/catch here, so DataAccessException reaches callers unwrapped rather than as
		// DAOException.
		List<SchedRep> schedReps = getHibernateTemplate().findByNamedQuery(
				"findSchedRepByUsername", parameters);

		return schedReps;
	}

	/**
	 * Save the object to the database. Use this method when the POJO is a
	 * complete object: all of its field values are set, and all of its
	 * associated objects are connected. Note that the SchedRep which
	 * has been inserted in the DB will have the new primary key set.
	 * 
	 * @exception DAOException
	 *                Object cannot be saved
	 */
	@Override
	public void saveOrUpdate(SchedRep schedRep) throws DAOException {
		// Saves through the full "SchedRep" entity mapping.
		super.saveOrUpdate("SchedRep", schedRep);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Target> findTargetListByProposalId(Integer proposalId)
			throws DAOException {
		// Setup parameters to pass to and run query
		try {
			Object[] params = new Object[] { proposalId };
			List<Target> targets = getHibernateTemplate().findByNamedQuery(
					"findTargetListByProposalId", params);

			return targets;

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

}
