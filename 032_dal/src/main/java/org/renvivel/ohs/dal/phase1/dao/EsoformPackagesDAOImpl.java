package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.EsoformPackages;
import org.springframework.dao.DataAccessException;

/**
 * <p>
 * Data Access Object for the EsoformPackages DTO.
 * </p>
 */
public class EsoformPackagesDAOImpl extends HibernateDAO<EsoformPackages> implements EsoformPackagesDAO {

	/**
	 * Return the maximum revision number for a given cycle.
	 * 
	 * @param cycleId
	 *            The id of the cycle
	 * @return Integer
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Integer getMaxRevisionNumberForCycle(Integer cycleId) throws DAOException {
		Object[] params = new Object[1];
		params[0] = cycleId;

		try {
			List<Integer> maxRevisionNoList = (List<Integer>) getHibernateTemplate().findByNamedQuery(
					"getMaxRevisionNumberForCycle", params);
			// If the query returns no row or several rows, this gives null rather than throwing. A
			// caller cannot tell that case apart from a null maximum.
			if (maxRevisionNoList.size() != 1) {
				return null;
			}
			return maxRevisionNoList.get(0);

		} catch (DataAccessException e) {
			throw new DAOException(e);

		}

	}

	/**
	 * Return the maximum property id for a given cycle.
	 * 
	 * @param cycleId
	 *            The id of the cycle
	 * @return Integer
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Integer getMaxPropertyIdForCycle(Integer cycleId) throws DAOException {

		Object[] params = new Object[1];
		params[0] = cycleId;

		try {
			List<Integer> maxPropertyIdList = (List<Integer>) getHibernateTemplate().findByNamedQuery(
					"getMaxPropertyIdForCycle", params);
			// Returns null unless exactly one row comes back, the same rule as the revision
			// lookup.
			if (maxPropertyIdList.size() != 1) {
				return null;
			}
			return maxPropertyIdList.get(0);

		} catch (DataAccessException e) {
			throw new DAOException(e);

		}

	}

	/**
	 * Find all EsoformPackages associated with a given cycle.
	 * 
	 * @param cycleId
	 *            - the cycle to search for
	 * @return List<EsoformPackages>
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<EsoformPackages> findEsoformPackagesByCycleId(Integer cycleId) throws DAOException {

		Object[] params = new Object[1];
		params[0] = cycleId;

		try {
			// Catches every Exception, not only DataAccessException, so ClassCastException and
			// other runtime errors are also wrapped in DAOException.
			List<EsoformPackages> esoformPackagesList = (List<EsoformPackages>) getHibernateTemplate()
					.findByNamedQuery("findEsoformPackagesByCycleId", params);

			return esoformPackagesList;

		} catch (Exception e) {
			throw new DAOException(e);
		}

	}

	/**
	 * Finds a EsoformPackages using the id.
	 * 
	 * @param cycleId
	 *            - id of the EsoformPackages object.
	 * @return - instance of a EsoformPackages with the provided id.
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public EsoformPackages findEsoformPackageByPackageId(Integer cycleId) throws DAOException {

		Object[] params = new Object[1];
		params[0] = cycleId;

		try {
			// The parameter named cycleId holds a package id. Missing and duplicate matches both
			// give null.
			List<EsoformPackages> esoformPackagesList = (List<EsoformPackages>) getHibernateTemplate()
					.findByNamedQuery("findEsoformPackageByPackageId", params);
			if (esoformPackagesList.size() != 1) {
				return null;
			}
			return esoformPackagesList.get(0);

		} catch (DataAccessException e) {
			throw new DAOException(e);

		}
	}

}
