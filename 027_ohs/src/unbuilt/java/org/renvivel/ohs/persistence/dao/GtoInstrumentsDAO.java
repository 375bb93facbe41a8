/*
 * Declares persistence for GtoInstruments: listing the instruments tied to a GtoManagers entry,
 * and creating, updating and deleting single instruments.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoInstruments;
import org.renvivel.ohs.dfs.phase1.GtoManagers;
import org.springframework.dao.DataAccessException;

public interface GtoInstrumentsDAO {

	public List find(GtoManagers gtoManager) throws DataAccessException;

	public void create(GtoInstruments gtoInstrument) throws DataAccessException;

	public void update(GtoInstruments gtoInstrument) throws DataAccessException;
	
	public void delete(GtoInstruments gtoInstrument) throws DataAccessException;

}
