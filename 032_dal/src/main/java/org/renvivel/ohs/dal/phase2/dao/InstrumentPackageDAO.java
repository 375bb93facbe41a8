package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.InstrumentPackage;
import org.renvivel.ohs.domain.phase2.InstrumentPackageId;

/**
 * Data access to the instrument packages stored in the repository.
 */
public interface InstrumentPackageDAO {

	/**
	 * The package of the given instrument and version, null if there is none.
	 */
	public InstrumentPackage find(InstrumentPackageId id) throws DAOException;
}
