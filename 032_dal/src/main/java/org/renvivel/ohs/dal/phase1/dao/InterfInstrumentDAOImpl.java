package org.renvivel.ohs.dal.phase1.dao;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.InterfInstrument;
import org.renvivel.ohs.domain.phase1.Moon;

/**
 * <p>
 * Data Access Object implementation for retrieving InterfInstrument data.
 * </p>
 */
public class InterfInstrumentDAOImpl extends HibernateDAO<Moon> implements InterfInstrumentDAO {

	/**
	 * Fetch all InterfInstrument entries.
	 *
	 * @return Set<InterfInstrument>
	 * @throws DAOException
	 */
	@Override
	public Set<InterfInstrument> getAll() throws DAOException {
		try {
			// Hibernate returns a raw list, so the cast to InterfInstrument is unchecked and
			// relies on the named query selecting that entity.
			@SuppressWarnings("unchecked")
			final List<InterfInstrument> results = getHibernateTemplate().findByNamedQuery("InterfInstrument.findAll");
			// Copying into a HashSet removes equal entries and discards the query's order.
			return new HashSet<InterfInstrument>(results);
		} catch (Exception e) {
			// Catches all exceptions, including ClassCastException from the unchecked list, and
			// wraps them in DAOException.
			throw new DAOException(e);
		}
	}

}
