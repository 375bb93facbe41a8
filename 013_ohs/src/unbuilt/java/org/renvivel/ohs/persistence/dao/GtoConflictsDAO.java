package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.GtoConflicts;
import org.springframework.dao.DataAccessException;

/**
 * This is the interface for conflicts back end access, which allows
 * to create new entries in the gto_conflicts table
 *
 * @see org.renvivel.ohs.domain.phase1.GtoConflicts
 */

public interface GtoConflictsDAO {

    /**
     * Finds all entries for a specified gtoConflict.
     * @param gtoConflict a gtoConflict object for whom we want to find any matching old conflict
     * @return a list of gto_conflict DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List find ( GtoConflicts gtoConflict )
        throws DataAccessException;


    /**
     * Finds a specified gtoConflict.
     * @param gtoConflict a gtoConflict object for whom we want to find any matching old conflict
     * @return a list of gto_conflict DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List findById ( GtoConflicts gtoConflict )
        throws DataAccessException;


    /**
     * Finds all GTO conflicts entries for a specified programme id.
     * @param programmeId  the id of the programme we want to retrieve all related conflicts
     * @return a list of GtoConflicts DTOs
     * @throws DataAccessException if a database exception occurs
     */

    public List findByProgrammeId ( Long programmeId )
        throws DataAccessException;


    /**
     * Persists a new GtoConflict.
     * @param gtoConflict the gtoConflict instance to be persisted
     * @throws DataAccessException if an exception occurs during transaction
     */
    public void create ( GtoConflicts gtoConflict )
        throws DataAccessException;


    /**
     * Updates an GtoConflict object
     * @param gtoConflict the GtoConflict instance to be updated
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void update ( GtoConflicts gtoConflict )
        throws DataAccessException;


    /**
     * Deletes an GtoConflict object
     * @param gtoConflict the GtoConflict instance to be deleted
     * @throws DataAccessException if an exception occurs during transaction
     */

    public void delete ( GtoConflicts gtoConflict )
        throws DataAccessException;


}
