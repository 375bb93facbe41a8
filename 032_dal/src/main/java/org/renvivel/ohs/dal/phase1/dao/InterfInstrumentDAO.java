package org.renvivel.ohs.dal.phase1.dao;

import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.InterfInstrument;

/**
 * <p>
 * Data Access Object interface for retrieving InterfInstrument data.
 * </p>
 */
public interface InterfInstrumentDAO {
	/**
	 * Returned as a Set, so entries that compare equal appear only once.
	 */
	Set<InterfInstrument> getAll() throws DAOException;
}
