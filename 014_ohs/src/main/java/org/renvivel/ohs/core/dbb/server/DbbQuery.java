package org.renvivel.ohs.core.dbb.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

/**
 * A running query of the DBB engine: its rows are read in blocks of
 * a chosen size, each block becoming the current result.
 * Implemented locally (DbbQueryImpl) and over RMI (DbbLocalQuery,
 * DbbRemoteQueryImpl); its methods are remote methods.
 */
public interface DbbQuery extends Remote
{
    /**
     * Sets how many rows the next readRows() reads.
     */
    void setNumOfRowsToGet( int numOfRows ) throws RemoteException;

    /**
     * Returns the rows read by the last readRows().
     */
    DbbSqlQueryResult getResult() throws RemoteException;

    /**
     * Returns true while the query has rows not read yet.
     */
    boolean hasMoreRows() throws RemoteException;

    /**
     * Reads the next block of rows into the result.
     */
    void readRows() throws SQLException, RemoteException;

    /**
     * Ends the query and releases what it holds.
     */
    void close() throws SQLException, RemoteException;
}
