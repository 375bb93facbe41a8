package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.UniqueKeys;

/**
 * DAO interface to provide persistence to a UniqueKeys object.
 * 
 */

public interface UniqueKeysDAO {
	
	/**
	 * Inserts a new UniqueKeys row.
	 */
	public void save(UniqueKeys uniqueKeys) throws DAOException;
	
	public List<UniqueKeys> findAll() throws DAOException;
	
	/**
	 * Removes every UniqueKeys row.
	 */
	public void deleteAll() throws DAOException;
	
}
