/*
 * Implements the proposal service by passing each call to injected DAOs and rethrowing any
 * DAOException as a ServiceException. Most methods are one call through to proposalDAO. The
 * delegation lookups form a chain: resourceDAO returns Resource records for the "Phase2Access"
 * permission type, getRunsByResourceName turns each resource name into an ObsRun through a
 * run-code lookup on runDAO, and getProposalsForTheRuns reduces those runs to distinct proposals.
 * findAllProposals merges the four delegation-based lists into one. All four DAO fields start null
 * and are filled only through their setters, so each setter must be called before any method that
 * uses that DAO.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.AccountProposalDAO;
import org.renvivel.ohs.dal.phase1.dao.ProposalDAO;
import org.renvivel.ohs.dal.phase1.dao.RunDAO;
import org.renvivel.ohs.dal.user.ResourceDAO;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.AccountProposalId;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;
import org.renvivel.ohs.domain.user.Resource;

public class ProposalServiceImpl implements ProposalService {

	
	/**
	 * Permission type passed to every resourceDAO query in this class, so only resources granted
	 * under this type count as delegated, revoked or delegated by the user.
	 */
	private static final String PHASE2_ACCESS_PERMISSION_TYPE = "Phase2Access";
	
	/**
	 * Injected through setProposalDAO; every pass-through method dereferences it directly.
	 */
	private ProposalDAO proposalDAO;
	
	/**
	 * Used only by assignToAccount and getAccountIdForProposalId.
	 */
	private AccountProposalDAO accountProposalDAO;
	
	private ResourceDAO resourceDAO;
	
	/**
	 * Used only by getRunsByResourceName, for one run-code lookup per resource.
	 */
	private RunDAO runDAO;
	
	public Proposal findById(Integer proposalId) throws ServiceException {
		try {
			return proposalDAO.findById(proposalId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void assignToAccount(Proposal proposal, Integer accountId) throws ServiceException {
		try {
			AccountProposal accountProposal = new AccountProposal();
			// The link row carries only the composite key of account id and proposal id, and
			// proposal must be non-null because its id is read here.
			accountProposal.setId(new AccountProposalId(accountId,proposal.getProposalId()));
			accountProposalDAO.saveOrUpdate(accountProposal);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void save(Proposal proposal) throws ServiceException {
		try {
			proposalDAO.saveOrUpdate(proposal);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<Proposal> findByAccountId(Integer accountId)
			throws ServiceException {
		try {
			return proposalDAO.findByAccountId(accountId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<Proposal> findByUsername(String username)
			throws ServiceException {
		try {
			return proposalDAO.findByUsername(username);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<Integer> findIdsByAccountId(Integer accountId)
			throws ServiceException {
		try {
			return proposalDAO.findIdsByAccountId(accountId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void setAccountProposalDAO(AccountProposalDAO accountProposalDAO) {
		this.accountProposalDAO = accountProposalDAO;
	}

	public void delete(Proposal proposal) throws ServiceException {
		try {
			proposalDAO.delete(proposal);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void setProposalDAO(ProposalDAO proposalDAO) {
		this.proposalDAO = proposalDAO;
	}
	
	public ProposalDAO getProposalDAO() {
		return proposalDAO;
	}

	public List<Integer> getProposalIds(final Cycle selectedCycle) throws ServiceException {
		try {
			return proposalDAO.getProposalIdsForCycle(selectedCycle);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void resetPanelAssignments(final Cycle selectedCycle) throws ServiceException {
		try {
			proposalDAO.resetPanelAssignments(selectedCycle);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<Proposal> getAllProposalsByCycleAndProposalType(final Cycle cycle, final List<ProposalType> proposalTypes) throws ServiceException {
		try {
			return proposalDAO.getAllProposalsByCycleAndProposalType(cycle, proposalTypes);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	public List<Proposal> getAllProposalsByCycle(final Cycle cycle) throws ServiceException{
		try {return proposalDAO.getAllProposalsByCycle(cycle);
		}catch (DAOException e){
			throw new ServiceException(e);
		}
	}

	public long getNumberOfAssignedProposalsToPanel(final int cycleId, final char category, final int panel) throws ServiceException {
		try {
			return proposalDAO.getNumberOfAssignedProposalsToPanel(cycleId, category, panel);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	public int getNumberProposalsByCycle(final Cycle selectedCycle) throws ServiceException {
		try {
			// Only the cycle id reaches the DAO, through its getNumberOfAssignedProposals, so
			// selectedCycle must be non-null.
			return proposalDAO.getNumberOfAssignedProposals(selectedCycle.getId());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
		
	}

	public List<Proposal> getAllProposalsByCycleAndPanel(
			final Set<OpcPanel> selectedPanels, final Cycle cycle,
			final List<ProposalType> proposalTypes) throws ServiceException {
		try {
			return proposalDAO.getAllProposalsByCycleAndPanels(cycle, selectedPanels, proposalTypes);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}	 
	}

	public List<Proposal> getCalibrationPanelAssignments(Cycle selectedCycle) throws ServiceException {
		try{
			// Arrays.asList gives a fixed-size one-element list, which limits the cycle-and-type
			// query to CALIBRATION proposals.
			final List<ProposalType> proposalTypes = Arrays.asList(ProposalType.CALIBRATION);
			return proposalDAO.getAllProposalsByCycleAndProposalType(selectedCycle, proposalTypes);
		} catch (DAOException e){
			throw new ServiceException(e);
		}
	}

    /**
     * Find all the proposals owned by the user and the runs are delegated or not.
     */	
	public List<Proposal> findAllProposals(String username)
			throws ServiceException {
		// The HashSet drops proposals that appear in more than one list, using Proposal's equals
		// and hashCode, and the returned list follows the set's iteration order, not the source
		// order. Example: the user owns P1 and P2 and has delegated a run of P2; the first list
		// gives {P1}, the fourth gives {P2}, and the result holds P1 and P2.
		Set<Proposal> proposals = new HashSet<Proposal>();
		proposals.addAll(findWithRunsNotDelegatedByUser(username));
		proposals.addAll(findWithRunsDelegatedToUser(username));
		proposals.addAll(findWithRunsRevokedToUser(username));
		proposals.addAll(findWithRunsDelegatedByTheUser(username));
		List<Proposal> proposalsList = new ArrayList<Proposal>(proposals);
		return proposalsList;
	}

	/**
	 * find the list of Proposals owned by the user, excluding those with runs delegated by the user.
	 */
	public List<Proposal> findWithRunsNotDelegatedByUser(String username)
			throws ServiceException {
		List<Proposal> proposals=null;
		List<Proposal> delegatedProposals;
		try {
			// The owned list comes straight from the DAO, so removeAll below changes that same
			// list object.
			proposals = proposalDAO.findByUsername(username);
			// The same delegator query as findWithRunsDelegatedByTheUser, so the proposals removed
			// here are exactly the ones that method returns.
			List<Resource> resourcesList = resourceDAO.findResourcesForDelegator(username, PHASE2_ACCESS_PERMISSION_TYPE);
    		delegatedProposals = getProposalsForTheRuns(getRunsByResourceName(resourcesList));
				// removeAll runs only when both lists are non-null and non-empty; otherwise the
				// owned list is returned unchanged, which is null if the DAO returned null.
				// Example: owned [P1, P2, P3], runs delegated by the user belong to P2, result
				// [P1, P3].
				if (proposals!=null && delegatedProposals!= null && proposals.size() >0 && delegatedProposals.size()>0  ){
					proposals.removeAll(delegatedProposals);
				}	
				return proposals;  							
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
		
	/**
	 * find the list of Proposals for the user delegated.
	 */
	public List<Proposal> findWithRunsDelegatedToUser(String username)
			throws ServiceException {
		try {
			// Resources granted to the user as the receiving account, so this gives the proposals
			// whose runs others delegated to the user.
			List<Resource> resourcesList = resourceDAO.findResourcesForAccount(username, PHASE2_ACCESS_PERMISSION_TYPE);
	    	return getProposalsForTheRuns(getRunsByResourceName(resourcesList));
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * find the list of Proposals for the user revoked.
	 */
	public List<Proposal> findWithRunsRevokedToUser(String username)
			throws ServiceException {
		try {
			// Same chain as findWithRunsDelegatedToUser, but starting from the resources that were
			// revoked for the user.
			List<Resource> resourcesList = resourceDAO.findRevocatedResourcesForAccount(username,PHASE2_ACCESS_PERMISSION_TYPE);
			return getProposalsForTheRuns(getRunsByResourceName(resourcesList));
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * find the list of Proposals for the user as delegator.
	 */
	public List<Proposal> findWithRunsDelegatedByTheUser(String username)
			throws ServiceException {
		try {
			List<Resource> resourceList = resourceDAO.findResourcesForDelegator(username, PHASE2_ACCESS_PERMISSION_TYPE);
    		return getProposalsForTheRuns(getRunsByResourceName(resourceList));
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Each resource name is used as a run code, with one runDAO lookup per resource. A null or
	 * empty input gives an empty list, never null, and both branches return the same list. A
	 * lookup that returns null puts a null entry in the list, which getProposalsForTheRuns then
	 * skips.
	 */
	private List<ObsRun> getRunsByResourceName(final List<Resource> resources) throws ServiceException {
		List<ObsRun> runs = new ArrayList<ObsRun>(); 
		try {
			if (resources!=null && resources.size()>0){
				for (Resource res: resources){ 
					ObsRun run = runDAO.findByRunCode(res.getResourceName());
					runs.add(run);
				}
				return runs;
			}
			else{
				return runs;
			}	
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Runs that are null or have no proposal are skipped, and duplicates are removed with
	 * contains, which uses equals and keeps the order in which proposals are first seen. Example:
	 * runs R1 and R2 of P1 and R3 of P2 give [P1, P2]. A null or empty input gives an empty list.
	 */
	public List<Proposal> getProposalsForTheRuns(List<ObsRun> obsRunList){
		List<Proposal> proposals = new ArrayList<Proposal>();
		if (obsRunList!=null && obsRunList.size()>0){
			for (ObsRun run:obsRunList){
			  if (run!=null && run.getProposal()!=null && !proposals.contains(run.getProposal()))
				  proposals.add(run.getProposal());
					  
			}
		return proposals;
		}else{
			return proposals;  
		}
	}

	public List<Proposal> findProposalsOwnedByUser(String username) throws ServiceException {
		// Same result as findByUsername, reached by calling it.
		return findByUsername(username);
	}

	
	public void setResourceDAO(ResourceDAO resourceDAO) {
		this.resourceDAO = resourceDAO;
	}

	public void setRunDAO(RunDAO runDAO) {
		this.runDAO = runDAO;
	}

	public Integer getAccountIdForProposalId(Integer proposalId) throws ServiceException {
		Integer accountId=null;
		try {
			// Only the first link the DAO returns is used. If a proposal is linked to several
			// accounts, the account id comes from whichever link the DAO lists first, and the
			// result is null when there is no link.
			List<AccountProposal> accountProposal = accountProposalDAO.findByProposalId(proposalId);
			if (accountProposal!=null && accountProposal.size()>0){
				accountId=accountProposal.get(0).getAccountId();
			}
			return accountId;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	
	
}
