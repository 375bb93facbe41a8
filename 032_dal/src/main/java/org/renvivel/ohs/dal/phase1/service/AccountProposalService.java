package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.AccountProposalId;

/**
 * AccountProposalService Interface used to interact with all Phase1 Account Proposal entities.
 */
public interface AccountProposalService {

	/**
	 * This method returns AccountProposal for given accountProposalId
	 * 
	 * @param accountProposalId AccountProposalId of AccountProposal to be retrieved.
	 * @return Retrieved AccountProposal for given accountProposalId.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	AccountProposal findByAccountProposalId(AccountProposalId accountProposalId) throws ServiceException;

	/**
	 * This method returns List of AccountProposal for given proposalId
	 * 
	 * @param proposalId ProposalId of AccountProposal to be retrieved.
	 * @return Retrieved List of AccountProposal for given ProposalId.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<AccountProposal> findByProposalId(Integer proposalId) throws ServiceException;

	/**
	 * This method deletes given AccountProposal.
	 * 
	 * @param AccountProposal AccountProposal to be deleted.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void deleteAccountProposal(AccountProposal AccountProposal) throws ServiceException;

	/**
	 * This method saves given AccountProposal.
	 * 
	 * @param AccountProposal AccountProposal to be saved.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void saveAccountProposal(AccountProposal AccountProposal) throws ServiceException, DuplicateEntityException;
}
