/*
 * Remote lookup point that hands a client a database engine reference.
 */
package org.renvivel.ohs.core.dbb.rmi;

import java.rmi.RemoteException;
import java.sql.SQLException;

public interface DbbFactory {

    public DbbRemoteEngine getEngine() throws SQLException, RemoteException;
    
}
