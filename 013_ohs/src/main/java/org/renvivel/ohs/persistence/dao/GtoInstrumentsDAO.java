package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.GtoInstruments;
import org.renvivel.ohs.domain.phase1.GtoManagers;
import org.springframework.dao.DataAccessException;

/**
 * This is the interface for GTO instruments back end access, which allows
 * to create new entries in the gto_instruments table
 *
 * @see org.renvivel.ohs.domain.phase1.GtoInstruments
 */

public interface GtoInstrumentsDAO {

    /**
     * Finds the GTO instruments of a specified gtoManager.
     * @param gtoManager the instance to look up
     * @return a list of gto_instruments DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List find ( GtoManagers gtoManager )
        throws DataAccessException;


    /**
     * Persists a new GtoInstrument.
     * @param gtoInstrument the gtoInstrument instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( GtoInstruments gtoInstrument )
        throws DataAccessException;


    /**
     * Updates an GtoInstrument object
     * @param gtoInstrument the gtoInstrument instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void update ( GtoInstruments gtoInstrument )
        throws DataAccessException;


    /**
     * Deletes an GtoInstrument object
     * @param gtoInstrument the GtoInstrument instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( GtoInstruments gtoInstrument )
        throws DataAccessException;


}
