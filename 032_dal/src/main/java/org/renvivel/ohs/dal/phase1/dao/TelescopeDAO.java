/*
 * Declares lookups and writes for OpcTelescopes. findByTelescopeCode returns at most one telescope
 * for a code, or null when none matches, and findAllTelescopes returns the full list.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcTelescopes;

/**
 * DAO interface to provide persistence to a OpcTelescopes object.
 */

public interface TelescopeDAO {
	
	public OpcTelescopes findByTelescopeCode(String telCodeName) throws DAOException;
	
	public List<OpcTelescopes> findAllTelescopes() throws DAOException;
	
	public void saveOrUpdate(OpcTelescopes opcTelescopes) throws DAOException;
	
	public void delete(OpcTelescopes opcTelescopes) throws DAOException;
	
	public void update(OpcTelescopes opcTelescopes) throws DAOException;

}
