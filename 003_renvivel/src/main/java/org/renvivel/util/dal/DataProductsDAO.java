/*
 * Declares lookups between data product ids and cdb file names in both directions, plus an
 * existence check.
 */
package org.renvivel.util.dal;

/**
 * Access to the data products table.
 */
public interface DataProductsDAO
{
    String getCdbFile(String dpId) throws DAOException;

    String getDpId(String cdbfile) throws DAOException;

    boolean findDpId(String dpId) throws DAOException;
}
