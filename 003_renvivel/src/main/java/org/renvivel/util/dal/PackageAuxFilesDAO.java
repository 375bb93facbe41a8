/*
 * Declares reading, inserting and deleting the auxiliary files of packages, keyed by package id;
 * the Map forms take a String key with a list of Strings, matching the fileId and filename pairs
 * of the single-file methods.
 */
package org.renvivel.util.dal;

import java.util.List;
import java.util.Map;

/**
 * Access to the auxiliary files of the packages.
 */
public interface PackageAuxFilesDAO
{
    List<String> getAuxFiles(String fileId) throws DAOException;

    /**
     * The overloads differ: by file id alone a flat list comes back, by package id a map.
     */
    Map<String, List<String>> getAuxFiles(Integer pkgId) throws DAOException;

    Map<String, List<String>> getAuxFiles(Integer pkgId, List<String> fileIds) throws DAOException;

    void insertPackageAuxFile(Integer pkgId, String fileId, String filename) throws DAOException;

    void insertPackageAuxFiles(Integer pkgId, Map<String, List<String>> packageFiles) throws DAOException;

    void insertPackageAuxFilesIfNotFound(Integer pkgId, Map<String, List<String>> packageFiles) throws DAOException;

    boolean findPackageAuxFile(Integer pkgId, String fileId, String filename) throws DAOException;

    void deletePackageAuxFile(Integer pkgId, String fileId, String filename) throws DAOException;

    void deletePackageAuxFiles(Integer pkgId, Map<String, List<String>> packageFiles) throws DAOException;
}
