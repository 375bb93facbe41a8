/*
 * Server-side RMI object that exports a query handle and forwards row settings, row reading,
 * result retrieval and closing to the wrapped query. getEmptyResult and appendRows are not
 * forwarded and always throw a RemoteException, just as the client-side wrapper does.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

public class DbbRemoteQueryImpl extends UnicastRemoteObject implements DbbRemoteQuery {
	private static final long serialVersionUID = 1L;
	
	private DbbQuery dbbQ_;
	
	/**
	 * The implicit super() call exports this object, which is why the constructor can throw
	 * RemoteException.
	 */
	public DbbRemoteQueryImpl(DbbQuery dbbQ) throws RemoteException {
		this.dbbQ_ = dbbQ;
	}

	public void setNumOfRowsToGet(int n) throws RemoteException {
		dbbQ_.setNumOfRowsToGet(n);
	}

	public DbbSqlQueryResult getResult() throws RemoteException {
		return this.dbbQ_.getResult();
	}

	public boolean hasMoreRows() throws RemoteException {
		return this.dbbQ_.hasMoreRows();
	}

	public void readRows() throws SQLException, RemoteException {
		this.dbbQ_.readRows();
	}

	public DbbSqlQueryResult getEmptyResult() throws RemoteException {
		this.opNotSupported();
		return null;
	}

	private void opNotSupported() throws RemoteException {
		throw new RemoteException("Operation not supported for this object");
	}

	public DbbSqlQueryResult appendRows(DbbSqlQueryResult queryResult) throws RemoteException {
		this.opNotSupported();
		return queryResult;
	}

	public void close() throws SQLException, RemoteException {
		this.dbbQ_.close();
	}
		
	
}
