/*
 * Implements AccountsPackagesService as a thin layer over an injected AccountPackageDAO. Each of
 * the three lookups, the delete and the save passes its argument straight to the matching DAO
 * method and returns its result unchanged. A DAOException from the DAO is rethrown as a
 * ServiceException with the DAO failure as cause, while other exceptions pass through. The DAO is
 * the only state and must be supplied with setAccountPackageDAO before use, or each call ends in a
 * NullPointerException.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.AccountPackageDAO;
import org.renvivel.ohs.domain.phase1.AccountPackage;

/**
 * AccountsPackagesServiceImpl to interact with AccountsPackages for Phase1.
 */
public class AccountsPackagesServiceImpl implements AccountsPackagesService {

	private AccountPackageDAO accountPackageDAO;

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountsPackagesService#findByAccountPackageId(java.lang.Integer)
	 */
	@Override
	public AccountPackage findByAccountPackageId(Integer accountProposalId) throws ServiceException {
		try {
			// The Integer is passed on untouched; no null check is made here, so a null key
			// reaches the DAO as is.
			return accountPackageDAO.findByAccountPackageId(accountProposalId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountsPackagesService#findByPackageId(java.lang.Integer)
	 */
	@Override
	public List<AccountPackage> findByPackageId(Integer proposalId) throws ServiceException {
		try {
			return accountPackageDAO.findByPackageId(proposalId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountsPackagesService#findByAccountId(java.lang.Integer)
	 */
	@Override
	public List<AccountPackage> findByAccountId(Integer accountId) throws ServiceException {
		try {
			return accountPackageDAO.findByAccountId(accountId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountsPackagesService#deleteAccountPackage(org.renvivel.ohs.domain.phase1.AccountPackage)
	 */
	@Override
	public void deleteAccountPackage(AccountPackage accountPackage) throws ServiceException {
		try {
			accountPackageDAO.delete(accountPackage);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.AccountsPackagesService#saveAccountPackage(org.renvivel.ohs.domain.phase1.AccountPackage)
	 */
	@Override
	public void saveAccountPackage(AccountPackage accountPackage) throws ServiceException, DuplicateEntityException {
		try {
			// saveOrUpdate lets one call persist a new AccountPackage or update a stored one.
			accountPackageDAO.saveOrUpdate(accountPackage);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public AccountPackageDAO getAccountPackageDAO() {
		return accountPackageDAO;
	}

	public void setAccountPackageDAO(AccountPackageDAO accountPackageDAO) {
		this.accountPackageDAO = accountPackageDAO;
	}
}
