package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.springframework.dao.DataAccessException;

/**
 * Spring and Hibernate implementation of the {@link BaselineDAO} data interface
 * 
 * 
 */
public class BaselineDAOImpl extends HibernateDAO<Baseline> implements BaselineDAO {

	// saveOrUpdate(Baseline) is inherited from HibernateDAO

	/**
	 * Find the {@link Baseline} with the given id
	 * @param baselineId id of the baseline to find
	 * @return The new {@link Baseline}
	 * @throws DAOException
	 */
	public Baseline findById(final Integer baselineId) throws DAOException {
		// get returns null when no row has this id, so null means not found.
		Baseline baseline = null;
		final Object[] params = new Object[1];
		params[0] = baselineId;
		try {
			baseline = (Baseline) getHibernateTemplate().get(Baseline.class,
					baselineId);
			return baseline;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<Baseline> findAll() throws DAOException {
		List<Baseline> baselines;
		try {
			baselines = getHibernateTemplate().findByNamedQuery("findAllBaselines");
			return baselines;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public Baseline findByName(final String name) throws DAOException {
		try {
			// Only the first baseline with this name is returned; any others are ignored.
			List<Baseline> baselines = getHibernateTemplate().find("from Baseline b where b.baselineName = ? ",name);
			if (baselines.size()<=0){
				return null;
			}
			return baselines.get(0);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
	
	/**
	 * Creates a new entry or updates an existing {@link Baseline} in the
	 * database
	 * 
	 * @param baseline
	 *            The new {@link Baseline} to be saved or updated
	 * @throws DAOException
	 */
	public void saveOrUpdateLocal(Baseline baseline) throws DAOException {
		try {
			// The "BaselineLocal" entity name stores the baseline through the local mapping
			// instead of the default one.
			getHibernateTemplate().saveOrUpdate("BaselineLocal", baseline);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<Baseline> findAllLocal() throws DAOException {
		List<Baseline> baselines;
		try {
			baselines = getHibernateTemplate().findByNamedQuery("findAllLocalBaselines");
			return baselines;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

}
