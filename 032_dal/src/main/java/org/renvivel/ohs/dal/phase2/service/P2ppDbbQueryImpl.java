/*
 * Wraps an already built DbbSqlQueryResult behind the DbbQuery interface: a caller stores the
 * result with setDbbSqlQueryResult, and both getResult and getDbbSqlQueryResult hand back that
 * same reference. The row-fetching methods do no work and return null, false or nothing, so the
 * stored result is all this query ever yields.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

public class P2ppDbbQueryImpl implements DbbQuery, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until the setter runs; getResult returns null in that case.
	 */
	private DbbSqlQueryResult dbbSqlQueryResult;
	
	public DbbSqlQueryResult getDbbSqlQueryResult() {
		return dbbSqlQueryResult;
	}

	public void setDbbSqlQueryResult(DbbSqlQueryResult dbbSqlQueryResult) {
		this.dbbSqlQueryResult = dbbSqlQueryResult;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.core.dbb.server.DbbQuery#getResult()
	 */
	public DbbSqlQueryResult getResult() throws RemoteException {
		return dbbSqlQueryResult;
	}

	
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.core.dbb.server.DbbQuery#appendRows(org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult)
	 */
	public DbbSqlQueryResult appendRows(DbbSqlQueryResult result) throws SQLException, RemoteException {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.core.dbb.server.DbbQuery#close()
	 */
	public void close() throws SQLException, RemoteException {
		
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.core.dbb.server.DbbQuery#getEmptyResult()
	 */
	public DbbSqlQueryResult getEmptyResult() throws SQLException, RemoteException {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.core.dbb.server.DbbQuery#hasMoreRows()
	 */
	public boolean hasMoreRows() throws RemoteException {
		// Reports false in every case, so a loop that calls readRows while rows remain stops at
		// once.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.core.dbb.server.DbbQuery#readRows()
	 */
	public void readRows() throws SQLException, RemoteException {
		
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.core.dbb.server.DbbQuery#setNumOfRowsToGet(int)
	 */
	public void setNumOfRowsToGet(int numOfRows) throws RemoteException {
		
	}

}
