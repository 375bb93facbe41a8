package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.OpticalComponent;

/**
 * Data access to what the repository knows of the instruments.
 */
public interface InstrumentDAO {

	/**
	 * The optical components installed in the instruments.
	 */
	public List<OpticalComponent> getInstalledOpticalComponents() throws DAOException;
}
