/*
 * Implements EsoformPackagesService by passing saves, per-cycle maximum queries and package
 * lookups to an injected EsoformPackagesDAO, rethrowing failures as ServiceException with the
 * cause attached. Four methods catch only DAOException. findEsoformPackagesByCycleId catches every
 * Exception, so runtime errors from that query also surface as ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.EsoformPackagesDAO;
import org.renvivel.ohs.domain.phase1.EsoformPackages;

/**
 * EsoformPackagesServiceImpl to access EsoformPackages.
 */
public class EsoformPackagesServiceImpl implements EsoformPackagesService {

	/**
	 * Package-private, unlike the DAO fields of the other services, so classes in this package can
	 * read or set it directly as well as through the setter.
	 */
	EsoformPackagesDAO esoformPackagesDAO;

	public EsoformPackagesDAO getEsoformPackagesDAO() {
		return esoformPackagesDAO;
	}

	public void setEsoformPackagesDAO(EsoformPackagesDAO esoformPackagesDAO) {
		this.esoformPackagesDAO = esoformPackagesDAO;
	}

	@Override
	public void save(EsoformPackages entity) throws ServiceException {
		try {
			esoformPackagesDAO.saveOrUpdate(entity);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public Integer getMaxRevisionNumberForCycle(final Integer cycleId) throws ServiceException {
		try {
			return esoformPackagesDAO.getMaxRevisionNumberForCycle(cycleId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public Integer getMaxPropertyIdForCycle(final Integer cycleId) throws ServiceException {
		try {
			return esoformPackagesDAO.getMaxPropertyIdForCycle(cycleId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.EsoformPackagesService#findEsoformPackageByPackageId(java.lang.Integer)
	 */
	@Override
	public EsoformPackages findEsoformPackageByPackageId(Integer esoformPackageId) throws ServiceException {
		try {
			return esoformPackagesDAO.findEsoformPackageByPackageId(esoformPackageId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.EsoformPackagesService#findEsoformPackagesByCycleId(java.lang.Integer)
	 */
	@Override
	public List<EsoformPackages> findEsoformPackagesByCycleId(Integer cycleId) throws ServiceException {
		try {
			// Because the catch is for Exception, a NullPointerException from an unset DAO is
			// wrapped here too, unlike in the other methods of this class.
			return esoformPackagesDAO.findEsoformPackagesByCycleId(cycleId);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

}
