/*
 * Remote interface joining RMI's Remote with DbbFactory, narrowing getEngine to return a
 * DbbRemoteEngine and throw SQLException or RemoteException.
 */
package org.renvivel.ohs.core.dbb.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.renvivel.ohs.core.dbb.rmi.DbbFactory;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;

public interface DbbEngineFactory extends Remote, DbbFactory
{
  @Override
  DbbRemoteEngine getEngine() throws SQLException, RemoteException;
}
