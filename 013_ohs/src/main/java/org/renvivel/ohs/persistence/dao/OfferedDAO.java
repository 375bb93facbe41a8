/*
 * Declares lookups of offered instrument data for a cycle: the instrument names, the telescope for
 * one instrument, and a combined map from instrument to telescope. It also declares two list
 * lookups keyed by a GtoConflicts sample, and a create operation.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.HashMap;
import java.util.List;

import org.renvivel.ohs.domain.phase1.GtoConflicts;
import org.renvivel.ohs.domain.phase1.Offered;
import org.springframework.dao.DataAccessException;

// @CHECKSTYLE IllegimportCheck ON

public interface OfferedDAO {

    public List find(GtoConflicts gtoConflict) throws DataAccessException;

    public List findById(GtoConflicts gtoConflict) throws DataAccessException;

    public void create(Offered offered) throws DataAccessException;
    
    public HashMap<String, String> getOfferedForCycle(Integer cycleId) 
        throws DataAccessException;

    public String getTelescopeName(Integer cycleId, String Instrument) 
        throws DataAccessException;

    public List<String> getInstrumentsName(Integer cycleId) 
        throws DataAccessException;

}
