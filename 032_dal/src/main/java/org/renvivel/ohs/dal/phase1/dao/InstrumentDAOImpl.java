package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcInstruments;
import org.springframework.dao.DataAccessException;

/**
 * <p>
 * Data Access Object for Instrument DTO.
 * </p>
 */
public class InstrumentDAOImpl extends HibernateDAO<OpcInstruments> implements InstrumentDAO {

	/**
	 * Not implemented, always returns <code>null</code>.
	 *
	 * @param instrumentId
	 *            - id of the instrument.
	 * @return - <code>null</code>
	 * @throws DAOException
	 */
	@Override
	public OpcInstruments findByInstrumentId(Integer instrumentId) throws DAOException {
		return null;
	}

	/**
	 * Return all instruments
	 *
	 * @return List<OpcInstruments>
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<OpcInstruments> findAllInstruments() throws DAOException {

		try {
			List<OpcInstruments> opcInstrumentsList = (List<OpcInstruments>) getHibernateTemplate().findByNamedQuery(
					"findAllInstruments");
			return opcInstrumentsList;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}

	}

	/**
	 * Find offered instruments given a cycleId
	 *
	 * @param cycleId
	 * @return List<OpcInstruments>
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<OpcInstruments> findOfferedInstruments(Integer cycleId) throws DAOException {
        Object[] param = new Object[1];
        param[0] = cycleId;
        try {
        // Wraps only DataAccessException; any other runtime exception from the query reaches the
        // caller unwrapped.
        List<OpcInstruments> offeredInstruments = (List<OpcInstruments>) getHibernateTemplate().findByNamedQuery("findOfferedInstruments",param);
        return offeredInstruments;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}

	/**
	 * Update the database entry according to the instrument object passed through the argument
	 *
	 * @param opcInstruments
	 *            - the instrument object
	 * @throws DAOException
	 */
	@Override
	public void update(OpcInstruments opcInstruments) throws DAOException {
		// Only delegates to the generic HibernateDAO update; this class adds no behaviour of its
		// own.
		super.update(opcInstruments);
	}

	/**
	 * Find the single instrument with the given instrument and telescope codes.
	 *
	 * @return the instrument, or <code>null</code> if none matches
	 * @throws DAOException
	 *             if more than one instrument matches
	 */
	@SuppressWarnings("unchecked")
	@Override
	public OpcInstruments findByInstrTelCode(String instr, String tel) throws DAOException {
		OpcInstruments instrument = null;
		Object[] params = new Object[2];
		params[0] = instr;
		params[1] = tel;
		try {
			List<OpcInstruments> OpcInstrumentsList = (List<OpcInstruments>) getHibernateTemplate().findByNamedQuery("findByInstrTelCode",
                    params);
            // Exactly one match is returned. No match leaves instrument null, and more than one
            // match is an error.
            if (OpcInstrumentsList.size() == 1) {
				instrument = OpcInstrumentsList.get(0);
			} else if (OpcInstrumentsList.size() > 1) {
				throw new DAOException("Instrument with code " + instr + " should be not more than one.\n"
						+ " Instead found " + OpcInstrumentsList.size() + " entries");
			} else {
				// Changing the parameter has no effect on the caller, so the no-match branch still
				// returns null.
				tel = null;
			}
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return instrument;
	}

	/**
	 * Update database. If the state of the instruments is "persistent", then updates. Else save
	 *
	 * @param opcInstruments
	 *            - the instrument object
	 * @throws DAOException
	 */
	@Override
	public void saveOrUpdate(OpcInstruments opcInstruments) throws DAOException {
		// Only delegates to the generic HibernateDAO saveOrUpdate.
		super.saveOrUpdate(opcInstruments);
	}

	/**
	 * Find OpcInstruments given an instrument code
	 *
	 * @param instrumentCode
	 * @return List<OpcInstruments>
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<OpcInstruments> findByInstrumentCode(String instrumentCode) throws DAOException {
        Object[] param = new Object[1];
        param[0] = instrumentCode;
        try {
            // The result may be empty; it is returned without further checks.
            List<OpcInstruments> offeredInstruments = (List<OpcInstruments>) getHibernateTemplate().findByNamedQuery("findByInstrumentCode",param);
            return offeredInstruments;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }
}
