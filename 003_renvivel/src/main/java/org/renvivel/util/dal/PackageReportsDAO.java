/*
 * Declares access to package reports, one at a time or in lists, with finders by package id and by
 * package id plus url.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Access to the reports of the packages.
 */
public interface PackageReportsDAO
{
    void delete(PackageReport report) throws DAOException;

    void delete(List<PackageReport> reports) throws DAOException;

    PackageReport find(Integer pkgId, String url) throws DAOException;

    void insert(PackageReport report) throws DAOException;

    /**
     * Combines the insert and update paths in one call, alongside the separate insert and update.
     */
    void insertOrUpdate(PackageReport report) throws DAOException;

    void update(PackageReport report) throws DAOException;

    List<PackageReport> find(Integer pkgId) throws DAOException;
}
