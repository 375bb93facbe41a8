/*
 * Client-side DbbSqlEngine that forwards each call to a remote engine looked up over RMI,
 * reconnecting when a call fails. The remote engine is fetched lazily: each public method runs
 * checkConnection and makes the remote call, and on RemoteException it calls
 * resetServerConnection. That method logs, counts the attempt and looks up a fresh engine before
 * the loop tries again. retryCount_ is shared by all methods of one instance, and a successful
 * call clears it. Queries come back wrapped in DbbLocalQuery, so their own calls get the same
 * retry treatment.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbLocalEngine implements DbbSqlEngine {

  private final static String rcsid =
      "$Id: DbbLocalEngine.java,v 1.2 2004/04/08 12:09:51 devuser Exp $";

  private static Logger stdlog_ = Logger.getLogger(DbbLocalEngine.class);
  protected static final int MAX_RETRIES = 10;

  /**
   * RMI name passed to Naming.lookup; it must name a bound DbbFactory, or the cast in factory
   * fails.
   */
  protected final String SERVER_URL;
  protected int retryCount_ = 0;
  /**
   * Null until the first call and replaced on each reset; every forwarding method reads it only
   * after checkConnection.
   */
  protected DbbRemoteEngine rmiMgr_;

  /**
   * Constructor
   *
   * @param url the RMI URL of the engine factory
   */
  public DbbLocalEngine(String url) {
    SERVER_URL = url;
  }

  /**
   * A RemoteException from the lookup here reaches the caller's catch. A failed pass therefore
   * counts twice: once inside this reset and once more in that catch.
   */
  private void checkConnection() throws RemoteException, SQLException,
      MalformedURLException, NotBoundException {
    if (rmiMgr_ == null) {
      resetServerConnection(null);
    }
  }

  /**
   * retryCount_ belongs to the engine and is cleared after each successful call or when it
   * passes MAX_RETRIES. So the eleventh reset in a row rethrows e instead of reconnecting.
   */
  private void resetServerConnection(RemoteException e) throws RemoteException, SQLException, MalformedURLException, NotBoundException {

    logCompletedTransaction("Reset server connection: begin");

    retryCount_++;

    if (retryCount_ > MAX_RETRIES) {
      retryCount_ = 0;
      throw (e != null) ? e : new RemoteException("Max retries exceeded: " + SERVER_URL);
    }

    // the exception is only logged, the connection is re-established
    if (e != null) stdlog_.warn("", e);

    // retry the lookup once if it fails
    try {
      rmiMgr_ = factory();
    }
    catch (RemoteException exc) {
      // A second failure leaves this method. When the reset came from checkConnection, the
      // caller's loop catches it; when it came from a catch block, it ends the public call.
      rmiMgr_ = factory();
    }

    logCompletedTransaction("Reset server connection: done");
  }

  private void logCompletedTransaction(String caller) {

    if (stdlog_.isDebugEnabled()) {
      String msg = "Completed call to " + caller;
      stdlog_.debug(msg);
    }
  }

  /**
   * NotBoundException and MalformedURLException from the lookup are not retried; they pass
   * straight out of whichever method asked for the reset.
   */
  protected DbbRemoteEngine factory() throws RemoteException, SQLException,
      MalformedURLException, NotBoundException {
    logCompletedTransaction("Server url: " + SERVER_URL);
    return ((DbbFactory)Naming.lookup(SERVER_URL)).getEngine();
  }

  public DbbQuery startQuery(DbbSqlQueryChunks chunks) throws SQLException,
      RemoteException,
      MalformedURLException,
      NotBoundException {

    // Only RemoteException loops back; SQLException and the lookup exceptions reach the caller at
    // once. If lookups succeed but calls keep failing, the first ten failures each reconnect and
    // the eleventh rethrows, for eleven attempts in all.
    while (true) {
      try {
        checkConnection();

        // The remote query is wrapped so that calls on it are also retried on RemoteException.
        DbbQuery result = new DbbLocalQuery(rmiMgr_.startQuery(chunks));

        // Cleared here only on success. A call that ends with an exception other than
        // RemoteException leaves the count standing for the next call.
        retryCount_ = 0;
        logCompletedTransaction("startQuery");

        return result;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  public int execSqlCount(DbbSqlQueryChunks chunks) throws SQLException,
      RemoteException,
      MalformedURLException,
      NotBoundException {

    while (true) {
      try {
        checkConnection();

        int result = rmiMgr_.execSqlCount(chunks);

        retryCount_ = 0;
        logCompletedTransaction("execSqlCount");

        return result;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  public void addDefaultColumnsChunk(DbbSqlChunk chunk) throws SQLException,
      RemoteException,
      MalformedURLException,
      NotBoundException {

    while (true) {
      try {
        checkConnection();

        rmiMgr_.addDefaultColumnsChunk(chunk);

        retryCount_ = 0;
        logCompletedTransaction("addDefaultColumnsChunk");

        return;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  public DbbSqlChunk[] getDefaultColumnsChunk() throws SQLException,
      RemoteException,
      MalformedURLException,
      NotBoundException {

    while (true) {
      try {
        checkConnection();

        DbbSqlChunk[] chunks = rmiMgr_.getDefaultColumnsChunk();

        retryCount_ = 0;
        logCompletedTransaction("addDefaultColumnsChunk");

        return chunks;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  public void addJoinCondition(DbbSqlTable from_tbl,
                               String from_col,
                               DbbSqlTable to_tbl,
                               String to_col) throws SQLException,
      RemoteException,
      MalformedURLException,
      NotBoundException {

    while (true) {
      try {
        checkConnection();

        rmiMgr_.addJoinCondition(from_tbl, from_col, to_tbl, to_col);

        retryCount_ = 0;
        logCompletedTransaction("addJoinCondition");

        return;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  public void addCompositeJoinCondition(DbbSqlTable from_tbl,
                                        String[] from_cols,
                                        DbbSqlTable to_tbl,
                                        String[] to_cols,
                                        boolean leftOuterJoin) throws
      SQLException, RemoteException, MalformedURLException,
      NotBoundException {

    while (true) {
      try {
        checkConnection();

        rmiMgr_.addCompositeJoinCondition(from_tbl, from_cols,
                                          to_tbl, to_cols, leftOuterJoin);

        retryCount_ = 0;
        logCompletedTransaction("addLeftOuterJoinCondition");

        return;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }
}
