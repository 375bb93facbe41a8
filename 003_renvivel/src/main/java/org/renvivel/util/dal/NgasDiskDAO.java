/*
 * Declares lookup, save, update and delete of NGAS disk entries; the finders by id and by name
 * return lists, while findLastEntry returns a single entry.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Access to the NGAS disk entries.
 */
public interface NgasDiskDAO
{
    List<NgasDisk> findAll() throws DAOException;

    List<NgasDisk> findByDiskId(String id) throws DAOException;

    List<NgasDisk> findByLogicalName(String name) throws DAOException;

    /**
     * Returns NgasFile entries, not disks: the files recorded against that disk id.
     */
    List<NgasFile> findFilesByDiskId(String Id) throws DAOException;

    NgasDisk findLastEntry() throws DAOException;

    void save(NgasDisk entry) throws DAOException;

    void saveIfNotFound(NgasDisk entry) throws DAOException;

    void update(NgasDisk entry) throws DAOException;

    void delete(NgasDisk entry) throws DAOException;
}
