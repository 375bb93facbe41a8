package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoManagers;
import org.renvivel.ohs.dfs.phase1.GtoObservations;
import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;

/**
 * Data access for GTO observations. Most finders signal "no rows" by throwing
 * IllegalArgumentException rather than returning an empty list.
 */
public interface GtoObservationsDAO {

    /**
     * Returns a list of GTO observations with the same properties as the given one.
     * 
     * @param gtoObservation
     * @return a list of matching <code>GtoObservations</code> objects.
     * @throws DataAccessException for database access errors.
     * 
     * @throws IllegalArgumentException if no matching observation is found.
     */

    public List find(GtoObservations gtoObservation) throws DataAccessException;

    /**
     * Returns a GtoObservations object with the given id.
     * 
     * @param gtoObservation
     * @return a GtoObservations object.
     * @throws DataAccessException for database access errors.
     */
    public GtoObservations findById(final GtoObservations gtoObservation) throws DataAccessException;
    
    /**
     * Returns a GtoObservations object with the given id (String).
     * 
     * @param gtoId
     * @return a GtoObservations object with this id.
     * @throws DataAccessException for database access errors.
     */
    public GtoObservations findById(String gtoId) throws DataAccessException;  

    /**
     * Returns a list of GTO observations with the given instrument configuration.
     * 
     * @param insConfig the instrument configuration.                     
     * @return a list of GTO observations with this instrument configuration.
     * @throws DataAccessException for database access errors.
     */
    public List find(final InstrumentConfig insConfig) throws DataAccessException ;


    /**
     * Returns a list of GTO observations for the given GTO manager.
     * 
     * @param gtoManager
     *                   
     * @return a list of GTO observations made by this GTO manager.
     * @throws DataAccessException for database access errors.
     */
    public List findByGtoManager(final GtoManagers gtoManager) throws DataAccessException ;
    
    /**
     * Retrieves a list of GTO observations with the given cycle ids.
     * 
     * @param cycleIds
     *            The cycle ids.
     * @return a List of all <code>GtoObservations</code> elements. 
     * @throws DataAccessException
     *             for database access errors.
     */
    public List<GtoObservations> findByCycleIds(List<Integer> cycleIds) throws DataAccessException;

    /**
     * Creates the given GtoObservations object.
     * 
     * @param gtoObservation
     * 
     * @throws DataAccessException for database access errors.
     */
    public void create(final GtoObservations gtoObservation) throws DataAccessException;
    
    /**
     * Updates the given GtoObservations object.
     * 
     * @param gtoObservation
     * @throws DataAccessException for database access errors.
     */
    public void update(GtoObservations gtoObservation) throws DataAccessException;
    
    /**
     * Deletes the given GtoObservations object.
     * 
     * @param gtoObservation
     * @throws DataAccessException for database access errors.
     */
    public void delete(final GtoObservations gtoObservation) throws DataAccessException;

 
}
