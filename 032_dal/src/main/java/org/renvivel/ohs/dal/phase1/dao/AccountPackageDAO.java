package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.AccountPackage;

/**
 * Lookups of AccountPackage by its own id, account id or package id.
 */
public interface AccountPackageDAO {

	/**
	 * Finds AccountPackage by given Id.
	 *
	 * @param accountPackageId
	 * @return AccountPackage
	 * @throws DAOException
	 */
	public AccountPackage findByAccountPackageId(Integer accountPackageId)
			throws DAOException;

	/**
	 * Finds AccountPackages for given AccountId.
	 * @param accountId
	 * @return
	 * @throws DAOException
	 */
	public List<AccountPackage> findByAccountId(Integer accountId)
	throws DAOException;

	/**
	 * Finds AccountPackages For given PackageId
	 * @param packageId
	 * @return
	 * @throws DAOException
	 */
	public List<AccountPackage> findByPackageId(Integer packageId)
	throws DAOException;

	/**
	 * Saves or updates the account package.
	 * whether this is new or update depends on whether
	 * the account package is already persistent
	 * @param accountPackage
	 * @throws DAOException
	 */
	public void saveOrUpdate(AccountPackage accountPackage) throws DAOException;

	/**
	 * Deletes the specified account package
	 * @param accountPackage
	 * @throws DAOException
	 */
	public void delete(AccountPackage accountPackage) throws DAOException;

	/**
	 * Updates the specified object that is not {@link Transient} object
	 * @param accountPackage
	 * @throws DAOException
	 */
	public void update(AccountPackage accountPackage) throws DAOException;
}
