package org.renvivel.ohs.persistence.dao;

import org.renvivel.ohs.domain.phase1.Cycles;
import org.springframework.dao.DataAccessException;

/**
 *
 * This is the interface for cycles back end access, which allows
 * to add entries to the cycles table
 *
 * @see org.renvivel.ohs.domain.phase1.CycleProperties
 */

public interface CyclesDAO {

    /**
     * Persists a new Cycle
     *
     * @param cycles the cycle instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( Cycles cycles )
               throws DataAccessException;


}
