package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Readme;

/** 
 * DAO interface for the Readme class.
 */
public interface ReadmeDAO {
    
    /**
     * Saves or updates a Readme.
     * @param readme
     * @throws DAOException
     */
    public void saveOrUpdate(Readme readme) throws DAOException;

	
    /**
	 * Returns the readme with the given id.
	 * @param id
	 * @return the Readme with the given identifier
	 * @throws DAOException
	 */
	public Readme findById(Integer id) throws DAOException;
    
    /**
     * Returns the Readme with the given run id including the associated
     * Principal Investigator.
     * 
     * @param runId
     * @return Readme
     * @throws DAOException
     */
    public Readme findWithPiByRunId(Integer runId) throws DAOException;
}
