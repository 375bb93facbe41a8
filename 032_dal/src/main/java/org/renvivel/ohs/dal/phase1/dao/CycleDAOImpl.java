package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <p>
 * Data Access Object for Cycle DTO
 * </p>
 */
public class CycleDAOImpl extends HibernateDAO<Cycle> implements CycleDAO {

	/**
	 * Logger.
	 */
	private static final Logger LOG = Logger.getLogger(CycleDAOImpl.class);

	/**
	 * Built only in setDataSource; addCycleKey needs it set before use, since it is the only
	 * member that touches it.
	 */
	private JdbcTemplate jdbcTemplate;

	/**
	 * Finds a cycle using the label.
	 *
	 * @param cycleCode
	 *            - label of the cycle.
	 * @return - instance of a cycles with the provided label, or null if none has it.
	 * @throws DAOException
	 */
	@Override
	public Cycle find(String cycleCode) throws DAOException {

		List<Cycle> l = null;

		try {
			// Any DataAccessException raised by Hibernate is wrapped in DAOException, so callers
			// see one exception type.
			l = getHibernateTemplate().findByNamedQuery("find", cycleCode);

			// Duplicate labels are an error here, unlike exists, which accepts any count above
			// zero; no match gives null.
			if (l.size() > 1) {
				throw new DAOException("Expected 1 cycle with label " + cycleCode + ", but got " + l.size());
			}
			Cycle entity = l.isEmpty() ? null : l.get(0);
			return entity;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Check if exists
	 *
	 * @param cycleCode
	 *            - label of the cycle.
	 * @return - <code>true</code> if at least one cycle with the provided label exists.
	 * @throws DAOException
	 */
	@Override
	public boolean exists(String cycleCode) throws DAOException {

		List<Cycle> l = null;

		try {
			// Runs the same named query as find, so a label that find rejects as duplicated still
			// counts as existing here.
			l = getHibernateTemplate().findByNamedQuery("find", cycleCode);

			if (l.size() > 0) {
				return true;
			} else {
				return false;
			}

		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Finds a cycle using a cycleId.
	 *
	 * @param cycleId
	 *            - the id of the cycle
	 * @return - instance of the cycle with the provided id
	 * @throws DAOException
	 */
	@Override
	public Cycle findCycleById(Integer cycleId) throws DAOException {

		try {
			// Returns null when no row has this id; get does not throw for a missing id.
			Cycle cycle = (Cycle) getHibernateTemplate().get(Cycle.class, cycleId);
			return cycle;
		} catch (DataAccessException dAEx) {
			throw new DAOException(dAEx);
		}

	}

	/**
	 * Finds all cycles with their packages.
	 *
	 * @return - list of all cycles with packages.
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Cycle> findAllWithPackages() throws DAOException {

		List<Cycle> l;
		try {
			l = getHibernateTemplate().findByNamedQuery("findAllWithPackages");
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Find cycles which are open and visible.
	 *
	 * @return List of cycles
	 * @throws DAOException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Cycle> findOpenVisibleCycles() throws DAOException {

		List<Cycle> cycleList = null;

		try {
			cycleList = getHibernateTemplate().findByNamedQuery("findOpenVisible");
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}

		return cycleList;
	}

	/**
	 * Return the cycle ids given a period. Note that special cycle ids are returned when the period equals to 0
	 *
	 * @param period
	 *            - period
	 * @return List<Integer>
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> getCycleIds(int period) throws DAOException {

		List<Integer> cycleIds = null;
		try {
			// Period 0 selects the special cycles instead of matching a period value.
			if (period == 0) {
				cycleIds = getHibernateTemplate().findByNamedQuery("findSpecialCycleIds");
			} else {
				// The named query expects a short, so periods beyond the short range wrap when
				// cast; for example 40000 becomes -25536.
				cycleIds = getHibernateTemplate().findByNamedQuery("findCycleIdsForPeriod", (short) period);
			}
		} catch (DataAccessException ex) {
			throw new DAOException(ex);
		}

		return cycleIds;
	}

	/**
	 * Set the datasource that will be used for plain jdbc connection
	 *
	 * @param dataSource
	 *            - datasource
	 */
	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);

	}

	/**
	 * add a Cycle Key for keyname and keyvalue.
	 *
	 * @param newCycle
	 * @throws DAOException
	 */
	@Override
	public void addCycleKey(final Cycle newCycle) throws DAOException {

		// hey, special cycles are never stored as regular!
		if (newCycle.isSpecial()) {
			// Special cycles get no unique_keys row, so the method returns without inserting
			// anything.
			return;
		}
		// default ids. See below
		Integer keyValue = 1;
		String keyName = "wasp_" + newCycle.getLabel();

		// the value is reserved
		if (newCycle.getDdt()) {
			// Values of the form 5xxx belong to DDT cycles, and each period may have only one,
			// 5001.
			keyValue = 5001;
			String queryString = "select max(keyvalue) from opc70.dbo.unique_keys "
					+ "where convert(varchar,keyvalue) like '5___' and keyname like 'wasp_" + newCycle.getPeriod()
					+ "%'";
			// A result above 5000 means some key for this period already sits in the 5xxx band, so
			// a second DDT key would collide.
			Integer value = jdbcTemplate.queryForInt(queryString);
			if (value > 5000) {
				throw new DAOException("A DDT slot already assigned for the period. "
						+ "Please assign manually a proper id for keyname " + keyName + " in unique_keys");
			}
		} else {
			// Ordinary keys skip the 5xxx and 9xxx bands. The period is matched as a keyname
			// prefix, so period 10 also matches keys for period 100.
			String queryString = "select max(keyvalue) from opc70.dbo.unique_keys "
					+ "where convert(varchar,keyvalue) not like '5___' and "
					+ " convert(varchar,keyvalue) not like '9___' and keyname like 'wasp_" + newCycle.getPeriod() + "%'";
			Integer maxValue = jdbcTemplate.queryForInt(queryString);
			// With no earlier keys for the period, keyValue keeps its default of 1.
			if (maxValue != null && maxValue > 0) {
				// Maxima below 2000 restart the ordinary sequence at 2001.
				if (maxValue < 2000) {
					keyValue = 2001;
				} else {
					// Moves to the next thousand band. For example, a maximum of 3042 takes the
					// leading digit 3, forms 3001, and adds 1000 to give 4001.
					keyValue = Integer.valueOf(maxValue.toString().substring(0, 1) + "001") + 1000;
					// 5001 falls in the band kept for DDT, so the sequence jumps to 6001.
					if (keyValue.equals(5001)) { // skip this
						keyValue = 6001;
					}
					if (keyValue.equals(9001)) {
						// The 9xxx band is excluded, so 8xxx is the last band an ordinary cycle
						// can use.
						throw new DAOException(
								"All slots of ids assigned for the period. Please assign manually a proper id for keyname "
										+ keyName + " in unique_keys");
					}
				}
			}
		}

		try {
			jdbcTemplate.update("insert into opc70.dbo.unique_keys (keyname, keyvalue) values (?, ?)",
					new Object[] { keyName, keyValue });
		} catch (DataAccessException ex) {
			// Every insert failure is logged as a duplicate key and then swallowed, so the caller
			// never sees it.
			LOG.warn("unique key entry \"" + keyName + "\" is already present");
		}
	}

	/**
	 * Find all ordinary cycles.
	 *
	 * @return - list of all ordinary cycles.
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Cycle> findAllOrdinaryCycles() throws DAOException {

		List<Cycle> l;
		try {
			l = getHibernateTemplate().findByNamedQuery("findAllOrdinaryCycles");
			return l;
		} catch (DataAccessException ex) {
			throw new DAOException(ex);
		}

	}

	/**
	 * Find all cycles associated with a given period.
	 *
	 * @param period
	 *            - the period to search for
	 * @return List<Cycle> - list of cycles
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Cycle> findCyclesByPeriod(int period) throws DAOException {
		try {
			// The period is cast to short to match the named query's parameter type, the same as
			// in getCycleIds.
			return getHibernateTemplate().findByNamedQuery("findCyclesByPeriod", (short) period);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Returns all cycles.
	 *
	 * @return List with all cycles
	 * @throws DAOException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Cycle> findAll() throws DAOException {
		try {
			return getHibernateTemplate().findByNamedQuery("findAllCycles");
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Deletes all Cycle entries.
	 *
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void deleteAll() throws DAOException {
		try {
			// Loads every entity before deleting it, so memory use and the number of delete
			// statements grow with the table size.
			List<Cycle> allCycles = getHibernateTemplate().findByNamedQuery("findAllCycles");
			getHibernateTemplate().deleteAll(allCycles);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
}
