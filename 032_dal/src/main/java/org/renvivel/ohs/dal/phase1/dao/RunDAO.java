package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.user.Account;

/**
 * Persistence operations for ObsRun; lookups by code expect exactly one matching run.
 */
public interface RunDAO {
	
	ObsRun findByRunId(Integer runId) throws DAOException;
	
	ObsRun findByRunCode(String runCode) throws DAOException;
	
	void saveOrUpdate(ObsRun obsRun) throws DAOException;

	void delete(ObsRun run) throws DAOException;

	void update(ObsRun run) throws DAOException;
	
	/**
	 * Collection of all ObsRun instances associated with a given proposal
	 * 
	 * @param proposalId the proposalId for which all associated <code>ObsRun</code>
	 *           instances are to be retrieved.
	 * @return List - List of <code>ObsRun</code> instances, no duplicates are removed.
	 * @throws DAOException
	 */	 
	List<ObsRun> findByProposalId(Integer proposalId) throws DAOException;
	
	/**
	 * Sets the normalized grade and pre-schedule status; the rank is derived from the status.
	 */
	void setRunWithTriageData(String runCode, Double normalizedGrade, String preScheduledStatus) throws DAOException;
	
	/**
	 * Same as the three-argument form but leaves the normalized grade unchanged.
	 */
	void setRunWithTriageData(String runCode, String preScheduledStatus) throws DAOException;

	/**
	 * Collection of all ObsRun instances that are accesible by a given account
	 * @param account the account to be used to decide runs to return
	 * @return a collection of ObsRun instances 
	 */
	List<ObsRun> findByAccount(Account account, boolean publishedOnly);
	
}
