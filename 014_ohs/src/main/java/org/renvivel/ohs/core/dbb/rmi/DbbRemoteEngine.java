/*
 * Makes the SQL engine interface callable over RMI.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.rmi.Remote;

import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;

public interface DbbRemoteEngine extends Remote, DbbSqlEngine {
}
