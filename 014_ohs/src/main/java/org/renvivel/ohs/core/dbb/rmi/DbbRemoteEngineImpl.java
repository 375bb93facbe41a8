/*
 * Server-side RMI object that exports a local SQL engine and passes each engine call straight to
 * it, with no retry of its own. startQuery is the exception: it wraps the query it gets back in a
 * DbbRemoteQueryImpl, so the client receives a remote stub rather than a serialized copy. Logging
 * goes to an optional logger and is skipped when none was given.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlCompositeKey;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.Logger;

public class DbbRemoteEngineImpl extends UnicastRemoteObject
implements DbbRemoteEngine {
	private static final long serialVersionUID = 1L;

	private DbbSqlEngine dbbQ_;
	private Logger logger_;
	private String clientHost_;
	
	public DbbRemoteEngineImpl(DbbSqlEngine dbbQ, Logger logger, String clientHost)
	throws RemoteException {
		// UnicastRemoteObject's constructor exports this object on an anonymous port, which is why
		// construction can throw RemoteException.
		super();
		this.dbbQ_ = dbbQ;
		this.logger_ = logger;
		this.clientHost_ = clientHost;
	}
	
	/**
	 * Both the logger and the client host are null here, so every log call made by this instance
	 * does nothing.
	 */
	public DbbRemoteEngineImpl(DbbSqlEngine dbbQ)
		throws RemoteException {
		this(dbbQ, null, null);
	}

	public DbbQuery startQuery(DbbSqlQueryChunks chunks)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		// Records the client host given at construction, if a logger was supplied.
		this.log("Queried from " + this.clientHost_);
		return new DbbRemoteQueryImpl(this.dbbQ_.startQuery(chunks));
	}

	public int execSqlCount(DbbSqlQueryChunks chunks)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		return this.dbbQ_.execSqlCount(chunks);
	}

	public void addDefaultColumnsChunk(DbbSqlChunk chunk)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		this.dbbQ_.addDefaultColumnsChunk(chunk);
	}

	public DbbSqlChunk[] getDefaultColumnsChunk()
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		return this.dbbQ_.getDefaultColumnsChunk();
	}

	public void addJoinCondition(DbbSqlTable from_tbl, String from_col, DbbSqlTable to_tbl, String to_col)
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		this.dbbQ_.addJoinCondition(from_tbl, from_col, to_tbl, to_col);
	}
	
	
	public DbbSqlCompositeKey addCompositeJoinCondition(DbbSqlTable from_tbl, String[] from_cols, DbbSqlTable to_tbl, String[] to_cols, boolean leftOuterJoin) 
		throws SQLException, RemoteException, MalformedURLException, NotBoundException {
		return this.dbbQ_.addCompositeJoinCondition(from_tbl, from_cols, to_tbl, to_cols, leftOuterJoin);
	}
	
	public void log(String msg) {
		if (this.logger_ != null) {
			this.logger_.log(msg);
		}
	}

	public void log(String msg, Exception e) {
		if (this.logger_ != null) {
			this.logger_.logException(msg, e);
		}
	}


	public String sqlBuildQuery(DbbSqlQueryChunks chunks, boolean isCount)
			throws SQLException {
		return null;
	}


	public void setDefaultColumnsChunk(DbbSqlChunk[] chunk) {
		
	}


	public DbbSqlCompositeKey getCompositeJoin(DbbSqlTable obsMasks) {
		return null;
	}

}
