/*
 * Client-side DbbQuery that forwards paging, reading and closing calls to a query reference
 * obtained from the remote engine, retrying each call on RemoteException. Each public call loops
 * through checkConnection, the forwarded call and logCompletedTransaction, which also clears
 * retryCount_. On failure, resetServerConnection counts the attempt and asks factory() for a
 * replacement. getEmptyResult and appendRows are not forwarded and throw RemoteException.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;

public class DbbLocalQuery implements DbbQuery {

  private final static String rcsid =
      "$Id: DbbLocalQuery.java,v 1.2 2004/04/08 12:09:51 devuser Exp $";

  private static Logger stdlog_ = Logger.getLogger(DbbLocalQuery.class);
  public boolean debug = false;
  private static final int MAX_RETRIES = 10;

  private int retryCount_ = 0;
  /**
   * Set by the constructor, and replaced only when factory() returns a non-null query.
   */
  private DbbQuery rmiMgr_;

  public DbbLocalQuery(DbbQuery dbbQ) {
    rmiMgr_ = dbbQ;
  }

  /**
   * When the reference is null and factory() yields none, the RemoteException thrown here is
   * caught by the calling loop like any other remote failure.
   */
  private void checkConnection() throws RemoteException {
    if (rmiMgr_ == null) {
      resetServerConnection(null);
      if (rmiMgr_ == null) {
        throw new RemoteException("Server connection unavailable");
      }
    }
  }

  /**
   * The counter spans calls on this object until one succeeds. Past MAX_RETRIES it goes back to 0
   * and e is rethrown. The replacement query comes from factory(), which subclasses may override.
   */
  private void resetServerConnection(RemoteException e) throws RemoteException {

    retryCount_++;

    if (retryCount_ > MAX_RETRIES) {
      retryCount_ = 0;
      throw (e != null) ? e : new RemoteException("Server connection unavailable");
    }

    // the exception is only logged, the connection is re-established
    if (e != null) stdlog_.warn("", e);

    // retry the lookup once if it fails
    DbbRemoteQuery newMgr;
    try {
      newMgr = factory();
    }
    catch (RemoteException exc) {
      newMgr = factory();
    }
    // without a new reference the current one is kept and tried again
    if (newMgr != null) rmiMgr_ = newMgr;

    stdlog_.debug("Reset server connection: done");
  }

  /**
   * Unlike the engine, this class resets the retry count on success here, as part of logging.
   */
  private void logCompletedTransaction(String caller) {
    retryCount_ = 0;

    if (stdlog_.isDebugEnabled()) {
      String msg = "Completed call to " + caller;
      stdlog_.debug(msg);
    }
  }

  /**
   * Returns null here, so resetServerConnection keeps retrying the same reference; a subclass can
   * return a fresh query instead.
   */
  protected DbbRemoteQuery factory() throws RemoteException {
    return null;
  }

  public void setNumOfRowsToGet(int n) throws RemoteException {

    // If the server keeps failing, each of the first ten failures is followed by another try on
    // the same reference, and the eleventh rethrows, for eleven attempts.
    while (true) {
      try {
        checkConnection();

        rmiMgr_.setNumOfRowsToGet(n);

        logCompletedTransaction("setNumOfRowsToGet");

        return;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  public DbbSqlQueryResult getResult() throws RemoteException {

    while (true) {
      try {
        checkConnection();

        DbbSqlQueryResult result = rmiMgr_.getResult();

        logCompletedTransaction("getResult");

        return result;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  public boolean hasMoreRows() throws RemoteException {

    while (true) {
      try {
        checkConnection();

        boolean result = rmiMgr_.hasMoreRows();

        logCompletedTransaction("hasMoreRows");

        return result;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  public void readRows() throws SQLException, RemoteException {

    while (true) {
      try {
        checkConnection();

        rmiMgr_.readRows();

        logCompletedTransaction("hasMoreRows");

        return;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }

  /**
   * Ends in a RemoteException from opNotSupported, because this wrapper has no local result to
   * offer.
   */
  public DbbSqlQueryResult getEmptyResult() throws RemoteException {
    opNotSupported();
    return null;
  }

  private void opNotSupported() throws RemoteException {
    throw new RemoteException("Operation not supported for this object");
  }

  public DbbSqlQueryResult appendRows(DbbSqlQueryResult queryResult) throws
      RemoteException {
    opNotSupported();
    return queryResult;
  }

  public void close() throws SQLException, RemoteException {

    while (true) {
      try {
        checkConnection();

        rmiMgr_.close();

        logCompletedTransaction("close");

        return;
      }
      catch (RemoteException e) {
        resetServerConnection(e);
      }
    }
  }
}
