package org.renvivel.ohs.dbb.rmi;

import java.rmi.Remote;

import org.renvivel.ohs.dbb.server.DbbSqlEngine;

public interface DbbRemoteEngine extends Remote, DbbSqlEngine
{
}
