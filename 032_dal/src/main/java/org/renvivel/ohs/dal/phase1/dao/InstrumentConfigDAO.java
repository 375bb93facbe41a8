package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.InstrumentConfig;

/**
 * <p>
 * Data Access Object for the InstrumentConfig DTO.
 * </p>
 */
public interface InstrumentConfigDAO {

	/**
	 * Fetch instrument configurations given a cycle id
	 *
	 * @param cycleId
	 *            - cycle id
	 * @return List<InstrumentConfig>
	 * @throws DAOException
	 */
	List<InstrumentConfig> findByCycleId(Integer cycleId) throws DAOException;
}
