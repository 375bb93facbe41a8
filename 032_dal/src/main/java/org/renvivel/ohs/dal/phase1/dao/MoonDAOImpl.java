package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Moon;
import org.springframework.dao.DataAccessException;

/**
 * <p>
 * Data Access Object implementation for the Moon DTO.
 * </p>
 */
public class MoonDAOImpl extends HibernateDAO<Moon> implements MoonDAO {

	/**
	 * Finds a Moon using the id.
	 *
	 * @param moonId
	 *            - id of the Moon object.
	 * @return - instance of an Moon with the provided id.
	 * @throws DAOException
	 */
	@Override
	public Moon findByMoonId(Integer moonId) throws DAOException {
		try {
			// Returns null rather than throwing when no Moon row has this id.
			Moon moon = (Moon) getHibernateTemplate().get(Moon.class, moonId);
			return moon;
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}

	}
}
