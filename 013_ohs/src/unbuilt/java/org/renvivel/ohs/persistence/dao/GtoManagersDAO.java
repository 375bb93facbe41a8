package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.GtoManagers;
import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;

/**
 * This is the interface for GTO managers back end access, which allows
 * to create new entries in the gto_managers table
 *
 * @see org.renvivel.ohs.domain.phase1.GtoManagers
 */

public interface GtoManagersDAO {

    /**
     * Finds a specified gtoManager.
     * @param gtoManager the instance to look up
     * @return the gto_managers DTO
     * @throws DataAccessException if a database exception occurs
     */

    public GtoManagers find ( GtoManagers gtoManager )
        throws DataAccessException;


    /**
     * Finds a specified gtoManager.
     * @param gtoManager the instance to look up
     * @return the gto_managers DTO
     * @throws DataAccessException if a database exception occurs
     */

    public GtoManagers findByProperties ( GtoManagers gtoManager )
        throws DataAccessException;


    
    
     /**
     * Finds a specified gtoManager by user id and cycle id.
     * @param userId the user id
     * @param cycleId the cycle id
     * @return GtoManagers gtoManager
     * @throws DataAccessException if a database exception occurs
     */

    public GtoManagers findByUserId ( String userId , String cycleId)
        throws DataAccessException;
    
    
     /**
     * Checks if a gto_manager exists, by user id and cycle id.
     * @param userName the user id
     * @param cycleId the cycle id
     * @return true or false
     * @throws DataAccessException if a database exception occurs
     */
    
    
    public boolean gtoManagerExists ( String userName , String cycleId)
        throws DataAccessException;   
    
    
    

    /**
     * Finds a specified gtoManager.
     * @param insConfig a list of instruments
     * @return a list of gto_managers DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List find ( InstrumentConfig insConfig )
        throws DataAccessException;



     /**
     * Returns a list with all the gto_managers
     * @return a list of GtoManagers objects
     * @throws DataAccessException if a database exception occurs
     */
    
    
    public List getAll() throws DataAccessException;
    
    
    /**
     * Persists a new GtoManager.
     * @param gtoManager the gtoManager instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( GtoManagers gtoManager )
        throws DataAccessException;


    /**
     * Updates an GtoManager object
     * @param gtoManager the GtoManager instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void update ( GtoManagers gtoManager )
        throws DataAccessException;


    /**
     * Deletes an GtoManager object
     * @param gtoManager the GtoManager instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( GtoManagers gtoManager )
        throws DataAccessException;


}
