/*
 * Implements AccountProposalService by forwarding each lookup, delete and save to an injected
 * AccountProposalDAO. Any DAOException the DAO throws is turned into a ServiceException that keeps
 * the DAO failure as its cause. The class holds no state beyond that DAO reference, so
 * setAccountProposalDAO must run before any service method; until then the field is null and every
 * call fails with a NullPointerException. Exceptions other than DAOException are not caught and
 * reach the caller unchanged.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.AccountProposalDAO;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.AccountProposalId;

/**
 * AccountProposalServiceImpl used to interact with all Phase1 Account Proposal
 * entities.
 */
public class AccountProposalServiceImpl implements AccountProposalService {

	/**
	 * The only collaborator for all four operations; it is supplied through the setter, not the
	 * constructor.
	 */
	private AccountProposalDAO accountProposalDAO;

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountProposalService#findByAccountProposalId(org.renvivel.ohs.domain.phase1.AccountProposalId)
	 */
	@Override
	public AccountProposal findByAccountProposalId(AccountProposalId accountProposalId) throws ServiceException {
		try {
			return accountProposalDAO.findByAccountProposalId(accountProposalId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountProposalService#findByProposalId(java.lang.Integer)
	 */
	@Override
	public List<AccountProposal> findByProposalId(Integer proposalId) throws ServiceException {
		try {
			return accountProposalDAO.findByProposalId(proposalId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountProposalService#deleteAccountProposal(org.renvivel.ohs.domain.phase1.AccountProposal)
	 */
	@Override
	public void deleteAccountProposal(AccountProposal accountProposal) throws ServiceException {
		try {
			accountProposalDAO.delete(accountProposal);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountProposalService#saveAccountProposal(org.renvivel.ohs.domain.phase1.AccountProposal)
	 */
	@Override
	public void saveAccountProposal(AccountProposal accountProposal) throws ServiceException, DuplicateEntityException {
		try {
			// Saving goes through saveOrUpdate, so the same call covers both a new AccountProposal
			// and one already stored.
			accountProposalDAO.saveOrUpdate(accountProposal);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public AccountProposalDAO getAccountProposalDAO() {
		return accountProposalDAO;
	}

	public void setAccountProposalDAO(AccountProposalDAO accountProposalDAO) {
		this.accountProposalDAO = accountProposalDAO;
	}

}
