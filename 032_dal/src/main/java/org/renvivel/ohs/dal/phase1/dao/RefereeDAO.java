package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Referee;

/**
 * Persistence operations for Referee entities; lookups that find nothing return null rather than
 * throwing.
 */
public interface RefereeDAO {
	
	void saveOrUpdate(Referee referee) throws DAOException;
	
	void delete (Referee referee) throws DAOException;

	void update(Referee referee) throws DAOException;	
		
	/**
	 * Returns a List of referees associated with the specified accountId
	 * @param accountId
	 * @return referees list
	 * @throws DAOException 
	 */
	List<Referee> findRefereesByAccountId(Integer accountId) throws DAOException;
	
	/**
	 * 
	 * @param cycleId
	 * @return list of referees
	 * @throws DAOException 
	 */
	List<Referee> findRefereesByCycleId(Integer cycleId) throws DAOException;	
	
	/**
	 * 
	 * @param refereeId
	 * @return a Referee object
	 * @throws DAOException 
	 */
	Referee findRefereeById(Integer refereeId) throws DAOException;
	
	/**
	 * Retrieve a Referee object, identified by accountId, acronym, and cycleId
	 * @param accountId
	 * @param acronym
	 * @param cycleId
	 * @return Referee or null if no Referee found
	 * @throws DAOException 
	 */
	Referee findRefereeByAccountIdAcronymCycleId(Integer accountId, String acronym, Integer cycleId) throws DAOException;
	
	/**
	 * 
	 * 
	 * @param referee
	 * @throws DAOException 
	 */
	void merge(Referee referee) throws DAOException;
	
	/**
	 * Returns a referee for the specified acronym that is NOT associated
	 * with the provided accountId
	 * @param acronym
	 * @param accountId
	 * @return Referee or null if no Referee found
	 * @throws DAOException 
	 */
	Referee findRefereeByAcronym(String acronym, Integer accountId) throws DAOException;

	/**
	 * Returns null when the cycle has no chair and throws DAOException when it has more than one.
	 */
	Referee findOpcChairForCycleId(Integer cycleId) throws DAOException;

	/**
	 * The primary flag is passed as a query parameter to select primary or non-primary
	 * assignments.
	 */
	List<Referee> getRefereesAssignedToProposal(Integer proposalId, boolean primary)
			throws DAOException;
	
	/**
	 * Gets the number of proposals assigned to the given panel member
	 * 
	 * @param panelMember
	 * @return
	 */
	int getNumberOfProposalsAssigned(Referee panelMember) throws DAOException;
	
	/**
	 * Gets the number of large proposals assigned to the given panel member
	 * 
	 * @param panelMember
	 * @return
	 */
	int getNumberOfLargeProposalsAssigned(Referee panelMember) throws DAOException;

	/**
	 * Matches on the panel's id, so the panel must be non-null.
	 */
	Referee findRefereeByAccountIdAcronymPanel(Integer accountId, String acronym,
			OpcPanel panel) throws DAOException;
	
	/**
	 * Gets the number of proposals already rated for the given panel member
	 * 
	 * @param panelMember
	 * @return
	 */
	int getNumberOfProposalsRated(Referee panelMember) throws DAOException;

}
