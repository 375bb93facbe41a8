package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.EsoformPackages;

/**
 * This interface is used to interact with a EsoformPackagesService service.
 */
public interface EsoformPackagesService {

	/**
	 * The spring service name
	 */
	public static final String ESOFORM_PACKAGE_SERVICE = "esoformPackageService";

	/**
	 * This method saves EsoformPackages.
	 * 
	 * @param entity Entity to store.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void save(EsoformPackages entity) throws ServiceException;

	/**
	 * This method retrieves Max revision number for given cycle ID
	 * 
	 * @param cycleId
	 * @return Max revision number
	 */
	Integer getMaxRevisionNumberForCycle(final Integer cycleId) throws ServiceException;

	/**
	 * This method retrieves Max property ID for given cycle ID
	 * 
	 * @param cycleId
	 * @return Max property ID
	 */
	Integer getMaxPropertyIdForCycle(final Integer cycleId) throws ServiceException;

	/**
	 * This method retrieves ESOForm Package By ID
	 * 
	 * @param esoformPackageId
	 * @return Retrieved EsoformPackages
	 */
	EsoformPackages findEsoformPackageByPackageId(final Integer esoformPackageId) throws ServiceException;

	/**
	 * This method finds EsoformPackages by Cycle Id.
	 * 
	 * @param cycleId Cycle Id.
	 * @return All retrieved EsoformPackages.
	 */
	List<EsoformPackages> findEsoformPackagesByCycleId(Integer cycleId) throws ServiceException;
}
