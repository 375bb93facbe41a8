/*
 * Declares the data access operations for InstrumentConfig records: a single lookup that matches a
 * sample config, a list lookup by cycle id and instrument, and create, update and delete, each of
 * which may fail with Spring's DataAccessException.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;

// @CHECKSTYLE IllegimportCheck ON

public interface InstrumentConfigDAO {

    public InstrumentConfig find(InstrumentConfig instConfig)
            throws DataAccessException;

    public List findByCycleIdInstrument(Integer cycleId, String instrument) 
            throws DataAccessException;
    
    public void create(InstrumentConfig instConfig) throws DataAccessException;

    public void update(InstrumentConfig instConfig) throws DataAccessException;

    public void delete(InstrumentConfig instConfig) throws DataAccessException;

}
