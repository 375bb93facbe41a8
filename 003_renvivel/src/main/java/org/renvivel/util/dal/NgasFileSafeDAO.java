/*
 * Declares find, save, update and delete of NgasFileSafe entries, with finders by file id, by file
 * id and version, and by file id ignoring version.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Access to the safe-keeping entries of NGAS files.
 */
public interface NgasFileSafeDAO
{
    void delete(NgasFileSafe ngasFile) throws DAOException;

    List<NgasFileSafe> findAll() throws DAOException;

    List<NgasFileSafe> findByFileId(String fileId) throws DAOException;

    List<NgasFileSafe> findByFileIdAndVersion(String fileId, Integer version) throws DAOException;

    List<NgasFileSafe> findByFileIdIgnoreVersion(String fileId) throws DAOException;

    void save(NgasFileSafe ngasFile) throws DAOException;

    /**
     * Unlike save, it returns a boolean.
     */
    boolean saveIfNotFound(NgasFileSafe ngasFile) throws DAOException;

    void update(NgasFileSafe ngasFile) throws DAOException;
}
