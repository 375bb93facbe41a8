package org.renvivel.ohs.dal.phase1.dao;

import java.util.Date;
import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase1.Target;
import org.renvivel.ohs.domain.user.Account;

/**
 * The SchedRep dao
 * 
 * 
 */
public interface SchedRepDAO {
			
	
	/**
	 * Inserts a new scheduling report or updates an existing one.
	 */
	void saveOrUpdate(SchedRep schedRep) throws DAOException;
	
	SchedRep findBySchedRepId(Integer schedRepId) throws DAOException;
	
	List<SchedRep> findByTelescope(String telescope) throws DAOException;
	
	/**
	 * 
	 * @param telescope
	 * @param currentDate
	 * @return >= currentDate
	 * @throws DAOException
	 */
	List<SchedRep> findByTelescopeGtDate(String telescope,Date currentDate) throws DAOException;
	
	/**
	 * Updates the given SchedRep.
	 * @param schedRep
	 * @throws DAOException
	 */
	void update(SchedRep schedRep) throws DAOException;
	
	/**
	 * Collection of all SchedRep instances associated with the given run
	 * 
	 * @param runId the runId for which all associated <code>SchedRep</code>
	 *           instances are to be retrieved.
	 * @return List - List of <code>SchedRep</code> instances, no duplicates are removed.
	 * @throws DAOException
	 */	
	List<SchedRep> findByRunId(Integer runId, boolean published) throws DAOException;
	
	
	void delete(SchedRep schedRep) throws DAOException;
	
	
	/**
	 * Collection of all SchedRep instances that are accesible by a given account
	 * @param account the account to be used to decide runs to return
	 * @return a collection of SchedRep instances 
	 */
	List<SchedRep> findByAccount(Account account, boolean publishedOnly);


	/**
	 * Fetches a single report by id, presumably with its proposal loaded, per the method name.
	 */
	SchedRep findSchedRepProposalById(Integer schedRepId) throws DAOException;
	
	/**
	 * Sets a SchedRep with the field pushPullFactor already set.
	 * @param sr SchedRep
	 * @throws DAOException
	 */
	void updatePushPullFactor(SchedRep sr) throws DAOException;
	
	/**
	 * Lists targets for the given proposal id.
	 */
	List <Target> findTargetListByProposalId(Integer proposalId) throws DAOException;

    /**
     * Fetches a reduced form of the report by schedule id.
     */
    SchedRep findSchedRepLightBySchedId(Integer schedId) throws DAOException;

    /**
     * Batch form of the single-id light lookup.
     */
    List<SchedRep> findSchedRepLightBySchedIdList(List<Integer> schedIds) throws DAOException;
	
}
