package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoManagers;
import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;

public interface GtoManagersDAO
{
	public GtoManagers find(GtoManagers gtoManager) throws DataAccessException;

	public GtoManagers findByProperties(GtoManagers gtoManager) throws DataAccessException;

	/**
	 * Looks up the manager by user id and cycle id.
	 */
	public GtoManagers findByUserId(String userId, String cycleId) throws DataAccessException;
	
	/**
	 * Tells whether a manager exists for this user id and cycle id.
	 */
	public boolean gtoManagerExists(String userId, String cycleId) throws DataAccessException;

	/**
	 * Managers linked to the given instrument configuration.
	 */
	public List find(InstrumentConfig instrumentConfig) throws DataAccessException;

	public List getAll() throws DataAccessException;

	public void create(GtoManagers gtoManager) throws DataAccessException;

	public void update(GtoManagers gtoManager) throws DataAccessException;
	
	public void delete(GtoManagers gtoManager) throws DataAccessException;

}
