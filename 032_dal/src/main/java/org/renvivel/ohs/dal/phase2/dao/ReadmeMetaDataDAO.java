package org.renvivel.ohs.dal.phase2.dao;

import java.io.File;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;

/**
 * Reads the readme meta data (the readme's descriptions and attributes) that an instrument
 * package ships.
 */
public interface ReadmeMetaDataDAO {

    /**
     * @param readmeDirectory the instrument package's readme directory
     * @param obsRun the run whose readme the meta data is for
     */
    public ReadmeMetaData getInstrumentMetaData(File readmeDirectory, ObsRun obsRun) throws DAOException;
}
