/*
 * Declares lookup by id and the write operations for SkyTransparency entities, with failures
 * reported to callers as DAOException.
 */
package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.SkyTransparency;

/**
 * DAO interface to provide persistence to a SkyTransparency object.
 */

public interface SkyTransparencyDAO {
	
	public SkyTransparency findBySkyTransparencyId(Integer skyTransparencyId) throws DAOException;
	
	public void saveOrUpdate(SkyTransparency skyTransparency) throws DAOException;
	
	public void delete(SkyTransparency skyTransparency) throws DAOException;
	
	public void update(SkyTransparency skyTransparency) throws DAOException;

}
