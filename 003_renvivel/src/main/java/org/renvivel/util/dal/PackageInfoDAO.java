/*
 * Declares lookup, insert and delete of package descriptions, which are found by run id and
 * instrument.
 */
package org.renvivel.util.dal;

/**
 * Access to the package descriptions.
 */
public interface PackageInfoDAO
{
    /**
     * Returns only the id, whereas find returns the whole PackageInfo.
     */
    Integer getPackageId(String runId, String instrument) throws DAOException;

    void delete(PackageInfo pkg) throws DAOException;

    PackageInfo find(String run_id, String instrument) throws DAOException;

    void insert(PackageInfo pkg) throws DAOException;

    void insertIfNotFound(PackageInfo pkg) throws DAOException;
}
