package org.renvivel.ohs.dbb.rmi;

import java.rmi.Remote;

import org.renvivel.ohs.dbb.server.DbbQuery;

/**
 * Remote form of DbbQuery, so queries can be exported over RMI.
 */
public interface DbbRemoteQuery extends Remote, DbbQuery
{
}
