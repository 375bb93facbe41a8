/*
 * Database-browser engine that builds no SQL locally. Each startQuery sends the collected default
 * chunks together with the caller's chunks to the P2ppService in one call, then keeps the column
 * chunks returned with the result. getDefaultColumnsChunk therefore returns null until the first
 * startQuery completes, and afterwards returns the columns of the latest query. The join, count
 * and SQL-building methods throw RuntimeException, so callers can rely only on chunk collection
 * and startQuery. setRemoteService must be called before the first query.
 */
package org.renvivel.ohs.p2pp.gui.dbb;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlCompositeKey;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dal.phase2.service.P2ppService;

/**
 * SQL engine that forwards queries to the remote P2PP service.
 */
public class DelayingSqlEngine implements DbbSqlEngine {

	private static final Logger LOG = Logger.getLogger(DelayingSqlEngine.class);
	
	private P2ppService remoteService;

	/**
	 * Replaced by the chunks of each query's combined result; null before the first query.
	 */
	private DbbSqlChunk [] defaultColumns;

	/**
	 * Chunks collected here are sent along with every query; a chunk of a label already collected
	 * (the browser built again) is not added twice.
	 */
	private List<DbbSqlChunk> defaultChunks = new ArrayList<DbbSqlChunk>();
	
    public DbbSqlCompositeKey addCompositeJoinCondition(DbbSqlTable fromTable, String[] fromColumn, DbbSqlTable toTable, String[] toColumn, boolean leftOuterJoin) throws SQLException, RemoteException, MalformedURLException, NotBoundException {
    	throw new RuntimeException("not implemented");
    }
    
    public void addDefaultColumnsChunk(DbbSqlChunk chunk) throws SQLException, RemoteException, MalformedURLException, NotBoundException {
    	// Duplicates are found with List.contains, which uses DbbSqlChunk.equals. First-added
    	// order is kept and sent as it is.
    	if (!defaultChunks.contains(chunk)) {
    		defaultChunks.add(chunk);
    	}
    }
    
    public void addJoinCondition(DbbSqlTable fromTable, String fromColumn, DbbSqlTable toTable, String toColumn) throws SQLException, RemoteException, MalformedURLException, NotBoundException {
    	throw new RuntimeException("not implemented");
    }
    
    public int execSqlCount(DbbSqlQueryChunks chunks) throws SQLException, RemoteException, MalformedURLException, NotBoundException {
    	throw new RuntimeException("not implemented");
    }
    
    public DbbSqlChunk [] getDefaultColumnsChunk() throws SQLException, RemoteException, MalformedURLException, NotBoundException {
    	return defaultColumns;
    }
    
    public String sqlBuildQuery(DbbSqlQueryChunks chunks, boolean isCount) throws SQLException {
    	throw new RuntimeException("not implemented");
    }
    
    /**
     * Returns null instead of throwing, so a caller asking for a composite join receives no join
     * rather than an error.
     */
    public DbbSqlCompositeKey getCompositeJoin(DbbSqlTable obsMasks) {
    	return null;
    }

    public DbbQuery startQuery(DbbSqlQueryChunks queryChunks) throws RemoteException, SQLException, MalformedURLException, NotBoundException {
    	if(LOG.isDebugEnabled()) {
    		LOG.debug("-> startQuery");
    	}
    	// Defaults and query go out in a single remote call. If the call fails, the exception
    	// reaches the caller and defaultColumns keeps the previous query's value.
    	P2ppService.CombinedSqlResult result = remoteService.query(defaultChunks, queryChunks);
    	defaultColumns = result.getChunks();
    	if(LOG.isDebugEnabled()) {
    		LOG.debug("<- startQuery");
    	}
    	return result.getQuery();
    }

	/**
	 * Injected setter; it must run before startQuery.
	 */
	public void setRemoteService(P2ppService remoteService) {
		this.remoteService = remoteService;
	}

	public void setDefaultColumnsChunk(DbbSqlChunk[] chunk) {
		throw new RuntimeException("not implemented");
	}

}
