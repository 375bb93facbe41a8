/*
 * Declares batch access to package file entries: delete, find, insert and insert-if-absent all
 * take lists, plus finders by package and time range and by QC filename.
 */
package org.renvivel.util.dal;

import java.sql.Timestamp;
import java.util.List;

/**
 * Access to the files of the packages.
 */
public interface PackageFilesDAO
{
    void delete(List<PackageFile> files) throws DAOException;

    List<PackageFile> find(Integer pkg_id, Timestamp start, Timestamp stop) throws DAOException;

    List<PackageFile> find(List<PackageFile> files) throws DAOException;

    void insert(List<PackageFile> files) throws DAOException;

    void insertIfNotFound(List<PackageFile> files) throws DAOException;

    boolean findByQCFilename(Integer pkgId, String filePath, String qcFilename) throws DAOException;

    /**
     * Takes a single file and returns an int, unlike the list-based methods.
     */
    int addHotflyData(PackageFile file) throws DAOException;
}
