/*
 * Exports a DbbQuery as a remote object and passes each call straight to the wrapped query, so
 * clients can set a row count, read rows, test for more rows and fetch the result.
 */
package org.renvivel.ohs.dbb.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

public class DbbRemoteQueryImpl extends UnicastRemoteObject implements DbbRemoteQuery {
	private DbbQuery dbbQ_;

	/**
	 * The implicit UnicastRemoteObject constructor exports this object, which is why construction
	 * can throw RemoteException.
	 */
	public DbbRemoteQueryImpl(DbbQuery dbbQ) throws RemoteException {
		dbbQ_ = dbbQ;
	}

	public void close() throws SQLException, RemoteException {
		dbbQ_.close();
	}

	public DbbSqlQueryResult getResult() throws RemoteException {
		return dbbQ_.getResult();
	}

	public boolean hasMoreRows() throws RemoteException {
		return dbbQ_.hasMoreRows();
	}

	public void readRows() throws SQLException, RemoteException {
		dbbQ_.readRows();
	}

	public void setNumOfRowsToGet(int numOfRows) throws RemoteException {
		dbbQ_.setNumOfRowsToGet(numOfRows);
	}
}
