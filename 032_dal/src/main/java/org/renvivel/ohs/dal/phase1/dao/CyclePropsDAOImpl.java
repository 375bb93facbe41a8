package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.CycleProps;
import org.springframework.dao.DataAccessException;

/**
 * <p>
 * Data Access Object implementation for the CycleProps DTO.
 * </p>
 */
public class CyclePropsDAOImpl extends HibernateDAO<CycleProps> implements CyclePropsDAO {

	/**
	 * Finds a CycleProps using the id.
	 *
	 * @param cyclePropsId
	 *            - id of the CycleProps object.
	 * @return - instance of a CycleProps with the provided id.
	 * @throws DAOException
	 */
	@Override
	public CycleProps findByCyclePropsId(Integer cyclePropsId) throws DAOException {

		try {
			// Returns null when no CycleProps row has this id.
			CycleProps cycleProps = (CycleProps) getHibernateTemplate().get(CycleProps.class, cyclePropsId);
			return cycleProps;
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}
	}


	/**
	 * Deletes all CycleProps entries.
	 *
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void deleteAll() throws DAOException {
		try {
			// Every row is loaded into the session before removal, so one delete is issued per
			// entity.
			List<CycleProps> allCycleProps = getHibernateTemplate().findByNamedQuery("findAllCycleProps");
			getHibernateTemplate().deleteAll(allCycleProps);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Return all cycle properties.
	 *
	 * @return List with all CycleProps
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CycleProps> findAll() throws DAOException {
		try {
			// Uses the same named query as deleteAll, so both methods work on the same set of
			// rows.
			return getHibernateTemplate().findByNamedQuery("findAllCycleProps");
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

}
