package org.renvivel.ohs.dal.phase1.service;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;

/**
 * Service facade over the phase 1 proposal data; implementations rethrow data-layer failures as
 * ServiceException rather than exposing DAO exceptions to callers.
 */
public interface ProposalService {

	/**
	 * Key under which this service is looked up by name, so renaming it breaks lookups that use
	 * the constant's value.
	 */
	public static final String PROPOSAL_SERVICE = "proposalService";

	/**
	 * Lookup by primary key, delegated straight to the DAO.
	 */
	public Proposal findById(Integer proposalId) throws ServiceException;
	
	/**
	 * Links the proposal to the account through the account/proposal join record; the proposal
	 * must already carry its id.
	 */
	public void assignToAccount(Proposal proposal, Integer accountId) throws ServiceException;
	
	/**
	 * Inserts or updates depending on whether the proposal is already persistent.
	 */
	public void save(Proposal proposal) throws ServiceException;
	
	/**
	 * Removes the proposal via the DAO.
	 */
	public void delete(Proposal proposal) throws ServiceException;
	
	/**
	 * Finds all the proposals associated to the particular account id.
	 * @param accountId
	 * @return a List<Proposal> object containing the proposals
	 * @throws ServiceException
	 */
	public List<Proposal> findByAccountId(Integer accountId) throws ServiceException;
	
	/**
	 * Finds all the proposal ids associated to the particular account.
	 * @param accountId
	 * @return a List<Integer> object containing the proposal ids for the specified account.
	 * @throws ServiceException
	 */
	public List<Integer> findIdsByAccountId(Integer accountId) throws ServiceException;
	
	/**
	 * Finds all the proposals owned by a particular user.
	 * @param username
	 * @return List<Proposal> a List object containing the proposals owned by the user.
	 * @throws ServiceException
	 */
	public List<Proposal> findByUsername(String username) throws ServiceException;
	
	/**
	 * This is to find the proposals owned, delegated to, delegated by and revoked from the user.	
	 * @param username
	 * @return
	 * @throws ServiceException
	 */
	public List<Proposal> findAllProposals(String username) throws ServiceException;
	
	/**
	 * This is to find the proposals owned by the user for the runs not delegated by the particular user.
	 * @param username
	 * @return the list of proposals for the runs not delegated, or null.
	 * @throws ServiceException
	 */
	public List<Proposal> findWithRunsNotDelegatedByUser(String username) throws ServiceException;
	
	/**
	 * This is to find the proposals for the runs delegated to the particular user.
	 * @param username
	 * @return the list of proposals for the runs delegated to the user, possibly empty.
	 * @throws ServiceException
	 */
	public List<Proposal> findWithRunsDelegatedToUser(String username) throws ServiceException;
	
	/**
	 * This is to find the proposals for the runs revoked to the particular user.
	 * @param username
	 * @return the list of proposals for the runs revoked to the user, possibly empty.
	 * @throws ServiceException
	 */
	public List<Proposal> findWithRunsRevokedToUser(String username) throws ServiceException;
	
	/**
	 * This is to find the proposals for the runs delegated by the particular user.
	 * @param username
	 * @return the list of proposals for the runs delegated by the user, possibly empty.
	 * @throws ServiceException
	 */
	public List<Proposal> findWithRunsDelegatedByTheUser(String username) throws ServiceException;
	
	/**
	 * Returns a List object for all the ids 
	 * of the proposals that belongs to a given cycle 
	 * @param selectedCycle
	 * @return List<Integer>
	 * @throws ServiceException 
	 */
	public List<Integer> getProposalIds(final Cycle selectedCycle) throws ServiceException ;
	
	/**
	 * Resets the panel assignments of all proposals for the particular cycle.
	 * @param selectedCycle
	 * @throws ServiceException
	 */
	public void resetPanelAssignments(final Cycle selectedCycle) throws ServiceException ;
	
	
	/**
	 * This returns the List of all proposals based on the cycle and proposalType.
	 * @param cycle
	 * @param proposalTypes
	 * @return
	 * @throws ServiceException
	 */
	public List<Proposal> getAllProposalsByCycleAndProposalType(final Cycle cycle, final List<ProposalType> proposalTypes) throws ServiceException;
	
	/**
	 * Retrieves a list of proposals that belong to a particular cycle.
	 * @param cycle
	 * @return
	 * @throws ServiceException
	 */
	public List<Proposal> getAllProposalsByCycle(final Cycle cycle) throws ServiceException;
	
	/**
	 * Method to find the number of proposals assigned to a panel.
	 * @param cycleId
	 * @param category
	 * @param panel
	 * @return
	 */
	public long getNumberOfAssignedProposalsToPanel(final int cycleId, final char category, final int panel) throws ServiceException ;
	
	/**
	 * This is to find the total number of proposals by the particular cycle.
	 * @param selectedCycle
	 * @return
	 * @throws ServiceException
	 */
	public int getNumberProposalsByCycle(final Cycle selectedCycle) throws ServiceException;
	
	/**
	 *  This is to find the proposals by panel, cycle and proposal types.
	 * @param selectedPanels
	 * @param cycle
	 * @param proposalTypes
	 * @return
	 * @throws ServiceException
	 */
	public List<Proposal> getAllProposalsByCycleAndPanel(final Set<OpcPanel> selectedPanels, final Cycle cycle, final List<ProposalType> proposalTypes) throws ServiceException;
	
	/**
	 * This is to find the panel assignments for the type calibration.
	 * @param selectedCycle
	 * @return
	 * @throws ServiceException
	 */
	public List<Proposal> getCalibrationPanelAssignments(Cycle selectedCycle) throws ServiceException;
	/**
	 * This is get the proposals of a particular user 
	 * @param username
	 * @return
	 * @throws ServiceException
	 */
	public List<Proposal> findProposalsOwnedByUser(String username) throws ServiceException;
	
	/**
	 * This is to find the account id for a particular proposal using the join table.
	 * @param proposalId
	 * @return
	 * @throws ServiceException
	 */
	public Integer getAccountIdForProposalId(Integer proposalId) throws ServiceException; 
	
	
	
	
	
}
