package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;

/**
 * Data access for instrument configurations.
 */
public interface InstrumentConfigDAO {

    /**
     * Returns the InstrumentConfig object with the same mode, instrument code and cycle id
     * as the given one.
     * 
     * @param instConfig
     * @return the matching InstrumentConfig object.
     * @throws DataAccessException for database access errors.
     */
    public InstrumentConfig find(final InstrumentConfig instConfig) throws DataAccessException;
    
    /**
     * Returns a List of instrumentConfig's with the given cycleID and Instrument tag.
     * 
     * @param cycleId, Integer.
     * @param inscode
     * @return a List of InstrumentConfig objects.
     * @throws DataAccessException for database access errors.
     */
    public List findByCycleIdInstrument(final Integer cycleId, final String inscode) throws DataAccessException;

    /**
     * Creates the given instrument configuration.
     * 
     * @param instConfig
     * @throws DataAccessException for database access errors.
     */
    public void create(final InstrumentConfig instConfig) throws DataAccessException;
    
    /**
     * Updates the given instrument configuration.
     * 
     * @param instConfig
     * @throws DataAccessException for database access errors.
     */
    public void update(final InstrumentConfig instConfig) throws DataAccessException;
    
    /**
     * Deletes the given instrument configuration.
     * 
     * @param instConfig
     * @throws DataAccessException for database access errors.
     */
    public void delete(final InstrumentConfig instConfig) throws DataAccessException;
    
    
}
