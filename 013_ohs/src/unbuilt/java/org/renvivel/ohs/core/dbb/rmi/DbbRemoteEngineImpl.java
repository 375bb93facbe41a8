/*
 * Server-side RMI object that exposes a local DbbSqlEngine to remote clients by passing each
 * engine call straight to it. Query starts are logged with the client host and their results are
 * wrapped in DbbRemoteQueryImpl. The other calls return or throw whatever the wrapped engine does.
 * Logging happens only when a logger was supplied.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.Logger;

/** implementation of DbbRemoteEngine */
public class DbbRemoteEngineImpl extends UnicastRemoteObject implements
    DbbRemoteEngine {

  /**
   * The engine that does the real work; every engine method here delegates to it.
   */
  private DbbSqlEngine dbbQ_;
  private Logger logger_;
  /**
   * Used only in the startQuery log message; it is null when the one-argument constructor is used.
   */
  private String clientHost_;

  /**
   * Building a UnicastRemoteObject exports it for remote calls, which is why both constructors
   * declare RemoteException.
   */
  public DbbRemoteEngineImpl(DbbSqlEngine dbbQ, Logger logger, String clientHost) throws
      RemoteException {
    dbbQ_ = dbbQ;
    logger_ = logger;
    clientHost_ = clientHost;
  }

  public DbbRemoteEngineImpl(DbbSqlEngine dbbQ) throws RemoteException {
    this(dbbQ, null, null);
  }

  public DbbQuery startQuery(DbbSqlQueryChunks chunks) throws SQLException,
      RemoteException,
      MalformedURLException,
      NotBoundException {
    log("Queried from " + clientHost_);

    // The engine's query is wrapped before it is returned, so the client receives a query it can
    // call remotely.
    return new DbbRemoteQueryImpl(dbbQ_.startQuery(chunks));
  }

  public int execSqlCount(DbbSqlQueryChunks chunks) throws SQLException,
      RemoteException,
      MalformedURLException,
      NotBoundException {
    return dbbQ_.execSqlCount(chunks);
  }

  public void addDefaultColumnsChunk(DbbSqlChunk chunk) throws SQLException,
      RemoteException, MalformedURLException, NotBoundException {
    dbbQ_.addDefaultColumnsChunk(chunk);
  }

  public DbbSqlChunk[] getDefaultColumnsChunk() throws SQLException,
      RemoteException, MalformedURLException, NotBoundException {
    return dbbQ_.getDefaultColumnsChunk();
  }

  public void addJoinCondition(DbbSqlTable from_tbl,
                               String from_col,
                               DbbSqlTable to_tbl,
                               String to_col) throws SQLException,
      RemoteException, MalformedURLException, NotBoundException {
    dbbQ_.addJoinCondition(from_tbl, from_col, to_tbl, to_col);
  }

  public void addCompositeJoinCondition(DbbSqlTable from_tbl,
                                        String[] from_cols,
                                        DbbSqlTable to_tbl,
                                        String[] to_cols,
                                        boolean leftOuterJoin) throws
      SQLException, RemoteException, MalformedURLException,
      NotBoundException {
    dbbQ_.addCompositeJoinCondition(from_tbl, from_cols,
                                    to_tbl, to_cols, leftOuterJoin);
  }

  /**
   * With a null logger, both log methods do nothing, so the one-argument constructor yields an
   * engine that never logs.
   */
  public void log(String msg) {
    if (logger_ != null) {
      logger_.log(msg);
    }
  }

  public void log(String msg, Exception e) {
    if (logger_ != null) {
      logger_.logException(msg, e);
    }
  }
}
