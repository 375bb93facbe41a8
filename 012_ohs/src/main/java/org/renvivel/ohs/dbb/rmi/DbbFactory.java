/*
 * Declares the single call that hands out a DbbRemoteEngine, failing with SQL or RMI exceptions.
 */
package org.renvivel.ohs.dbb.rmi;

import java.rmi.RemoteException;
import java.sql.SQLException;

public interface DbbFactory
{

	/**
	 * Factory method
	 * 
	 * @return DbbRemoteEngine
	 * @exception SQLException
	 * @exception RemoteException
	 */
	public DbbRemoteEngine getEngine() throws SQLException, RemoteException;

}
