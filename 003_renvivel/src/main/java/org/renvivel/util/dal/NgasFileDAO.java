/*
 * Declares access to NGAS file entries: several deletes that return an int, finders by file id,
 * disk and version, save and update, and a total size over a list of file ids.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Access to the NGAS file entries.
 */
public interface NgasFileDAO
{
    int delete(NgasFile ngasFile) throws DAOException;

    int deleteByDiskId(String diskId) throws DAOException;

    int deleteByDiskIdAndFileId(String diskId, String fileId) throws DAOException;

    List<NgasFile> findByFileId(String fileId) throws DAOException;

    /**
     * Returns a single entry, whereas findByFileId returns every match.
     */
    NgasFile findMostRecentByFileId(String fileId) throws DAOException;

    List<NgasFile> find(String fileId, String diskId, Integer version) throws DAOException;

    List<NgasFile> findAll() throws DAOException;

    void save(NgasFile ngasFile) throws DAOException;

    int update(NgasFile ngasFile) throws DAOException;

    /**
     * Returns a boolean, unlike save, which returns nothing.
     */
    boolean saveIfNotFound(NgasFile ngasFile) throws DAOException;

    Long getSize(List<String> fileIds) throws DAOException;
}
