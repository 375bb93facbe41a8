/*
 * Declares the operations of an engine that works on SQL chunk and table objects. It can start a
 * query, count its rows, register default column chunks, and add single-column or composite join
 * conditions between a primary-key table and a foreign-key table. Every method may throw
 * RemoteException, MalformedURLException and NotBoundException as well as SQLException. Callers
 * must therefore handle all four checked exceptions on each call.
 */
package org.renvivel.ohs.dbb.server;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

public interface DbbSqlEngine {

    DbbQuery startQuery(org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks queryChunks)
            throws   RemoteException,
            SQLException,
            MalformedURLException,
            NotBoundException;

    /**
     * Utility method used to get the row count of a query
     *
     * @throws java.sql.SQLException
     */
    int execSqlCount(org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks queryChunks)
            throws SQLException,
            RemoteException,
            java.net.MalformedURLException,
            java.rmi.NotBoundException;

    void addDefaultColumnsChunk(org.renvivel.ohs.dbb.sql.DbbSqlChunk chunk)
            throws SQLException,
            RemoteException,
            java.net.MalformedURLException,
            java.rmi.NotBoundException;

    /**
     * Returns the chunks as an array, while addDefaultColumnsChunk adds them one at a time.
     */
    org.renvivel.ohs.dbb.sql.DbbSqlChunk[] getDefaultColumnsChunk()
            throws SQLException,
            RemoteException,
            java.net.MalformedURLException,
            java.rmi.NotBoundException;

    /**
     * Takes one column name per table, pairing pkColumnName in pkTable with fkColumnName in
     * fkTable.
     */
    void addJoinCondition(org.renvivel.ohs.dbb.sql.DbbSqlTable pkTable,
                          String pkColumnName,
                          org.renvivel.ohs.dbb.sql.DbbSqlTable fkTable,
                          String fkColumnName)
            throws SQLException,
            RemoteException,
            java.net.MalformedURLException,
            java.rmi.NotBoundException;


    /**
     * Takes arrays of column names instead of single names, plus a leftOutsideJoin flag that the
     * single-column variant lacks.
     */
    void addCompositeJoinCondition(org.renvivel.ohs.dbb.sql.DbbSqlTable pkTable,
                                   String[] multiPkColumnName,
                                   org.renvivel.ohs.dbb.sql.DbbSqlTable fkTable,
                                   String[] multiFkColumnName,
                                   boolean leftOutsideJoin)
            throws SQLException,
            RemoteException,
            java.net.MalformedURLException,
            java.rmi.NotBoundException;

}
