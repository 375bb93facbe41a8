/*
 * Contract for a run's user support file at a site, its Chilean-run flag, the constraint sets of
 * its scheduled blocks, and saving files and their logs.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.Collection;
import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.domain.phase2.UsgLog;

/**
 * DAO for the user support files (review status, remarks, logs) of runs.
 */
public interface UsgFileDAO {

    /**
     * @return the run's file kept at the given site, or null if there is none
     */
    public UsgFile getUsgFilePerRun(Integer runId, String siteCode) throws DAOException;

    /**
     * @return whether the run is flagged as a Chilean run
     */
    public boolean isChileanFlag(Integer runId) throws DAOException;

    /**
     * @return the constraint sets of the observation blocks of the scheduled run, as
     *         UsdReadmeConstraintSet
     */
    public List findConstraintSetObs(Integer schedRepId) throws DAOException;

    /**
     * Inserts the file, or updates the stored one.
     */
    public void saveOrUpdate(UsgFile usgFile) throws DAOException;

    /**
     * Stores a whole collection of UsgLog entries in one call.
     */
    public void saveOrUpdate(Collection<UsgLog> usgLogs) throws DAOException;
}
