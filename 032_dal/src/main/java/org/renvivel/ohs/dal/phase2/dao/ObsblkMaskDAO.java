package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ObsblkMask;

/**
 * Data access for ObsblkMask rows, which link OBs to masks. Lookups return lists because one OB or
 * one mask can have several links.
 */
public interface ObsblkMaskDAO {
    /**
     * Method saveOrUpdate.
     * @param obsblkMask
     */
    public void saveOrUpdate(ObsblkMask obsblkMask) throws DAOException;
    
    /**
     * Method save.
     * @param obsblkMask
     */
    public void save(ObsblkMask obsblkMask) throws DAOException;
    
    /**
     * Method delete.
     * @param obsblkMask
     */
    public void delete(ObsblkMask obsblkMask) throws DAOException;
    
    
    /**
     * Method update.
     * @param obsblkMask
     */
    public void update(ObsblkMask obsblkMask) throws DAOException;
    
    /**
     * Retrieves a list of ObsblkMask given an ob Id.
     * @param obId
     * @return
     */
    public List<ObsblkMask> findByObId(Integer obId) throws DAOException;
    
    /**
     * Retrieves a list of ObsblkMask given a mask Id.
     * @param maskId
     * @return
     */
    public List<ObsblkMask> findByMaskId(Integer maskId) throws DAOException;
}
