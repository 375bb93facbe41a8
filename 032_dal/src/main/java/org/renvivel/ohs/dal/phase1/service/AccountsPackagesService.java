package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.AccountPackage;

/**
 * AccountsPackagesService service to get AccountsPackages.
 */
public interface AccountsPackagesService {

	/**
	 * This method returns AccountPackage for given AccountPackageId.
	 * 
	 * @param accountPackageId AccountPackageId of AccountPackage to be retrieved.
	 * @return Retrieved AccountPackage for given AccountPackageId.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	AccountPackage findByAccountPackageId(Integer accountPackageId) throws ServiceException;

	/**
	 * This method returns List of AccountPackage for given packageId.
	 * 
	 * @param packageId PackageId of AccountPackage to be retrieved.
	 * @return Retrieved List of AccountPackage for given PackageId.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<AccountPackage> findByPackageId(Integer packageId) throws ServiceException;

	/**
	 * This method returns List of AccountPackage for given accountId.
	 * 
	 * @param accountId AccountId of AccountPackage to be retrieved.
	 * @return Retrieved List of AccountPackage for given AccountId.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<AccountPackage> findByAccountId(Integer accountId) throws ServiceException;

	/**
	 * This method deletes given AccountPackage.
	 * 
	 * @param AccountPackage AccountPackage to be deleted.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void deleteAccountPackage(AccountPackage AccountPackage) throws ServiceException;

	/**
	 * This method saves given AccountPackage.
	 * 
	 * @param AccountPackage AccountPackage to be saved.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void saveAccountPackage(AccountPackage AccountPackage) throws ServiceException, DuplicateEntityException;
}
