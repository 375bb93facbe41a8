package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.GtoManagers;
import org.renvivel.ohs.domain.phase1.GtoObservations;
import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;

/**
 * This is the interface for observations back end access, which allows
 * to create new entries in the gto_observations table
 *
 * @see org.renvivel.ohs.domain.phase1.GtoObservations
 */

public interface GtoObservationsDAO {

    /**
     * Finds all entries for a specified GTO observation.
     * @param gtoObservation the gto observation instance to look up
     * @return a list of GtoObservations DTOs or empty list if <intr>not found</intr>
     * @throws DataAccessException if a database exception occurs
     */

    public List find ( GtoObservations gtoObservation )
        throws DataAccessException;
        
        
    /**
     * Finds a specific entry for a specified GTO observation.
     * @param gtoObservation the gto observation instance to look up
     * @return a gto observation if found or null if <instr>not found</instr>
     * @throws DataAccessException if a database exception occurs
     */

    public GtoObservations findById ( GtoObservations gtoObservation )
        throws DataAccessException;  
    
  
    
     /**
     * Finds a specific entry for a specified GTO observation.
     * @param observationId the observation id
     * @return a gto observation if found or null if <instr>not found</instr>
     * @throws DataAccessException if a database exception occurs
     */

     
    
    public GtoObservations findById ( String observationId )
        throws DataAccessException; 
        
        
        
    /**
     * Finds all GTO observations related to the specified gto manager instance.
     * @param gtoManager the gto manager instance
     * @return a list of GtoObservations DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List findByGtoManager ( GtoManagers gtoManager )
        throws DataAccessException;
        
    /**
     * Finds all GTO observations on all the cycle ids listed in the input
     * @param cycleIds a list of cycle ids
     * @return a list of GtoObservations DTOs
     * @throws DataAccessException if a database exception occurs
     */
    public List<GtoObservations> findByCycleIds (List<Integer> cycleIds) throws DataAccessException;

    /**
     * Finds all GTO observations related to the specified insConfig instance.
     * @param insConfig the instrument configuration instance
     * @return a list of GtoObservations DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List find ( InstrumentConfig insConfig )
        throws DataAccessException;


    /**
     * Persists a new GtoObservation.
     * @param gtoObservation the gto observation instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( GtoObservations gtoObservation )
        throws DataAccessException;


    /**
     * Updates a GtoObservation object
     * @param gtoObservation the gto observation instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void update ( GtoObservations gtoObservation )
        throws DataAccessException;


    /**
     * Deletes a GtoObservation object
     * @param gtoObservation the GtoObservation instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( GtoObservations gtoObservation )
        throws DataAccessException;


}
