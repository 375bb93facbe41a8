package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;

/**
 * <p>
 * Data Access Object for the InstrumentConfig DTO.
 * </p>
 */
public class InstrumentConfigDAOImpl extends HibernateDAO<InstrumentConfig> implements InstrumentConfigDAO {

	/**
	 * Fetch instrument configurations given a cycle id
	 *
	 * @param cycleId
	 *            - cycle id
	 * @return List<InstrumentConfig>
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<InstrumentConfig> findByCycleId(Integer cycleId) throws DAOException {
		Object[] param = new Object[1];
		param[0] = cycleId;

		List<InstrumentConfig> instrumentConfigList = null;
		try {
			// Returns the query's list directly; the result may be empty but is passed through
			// unchanged.
			instrumentConfigList = (List<InstrumentConfig>) getHibernateTemplate().findByNamedQuery("findByCycleId",
					param);
			return instrumentConfigList;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}

	}

}
