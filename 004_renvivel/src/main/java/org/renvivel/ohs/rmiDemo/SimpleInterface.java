package org.renvivel.ohs.rmiDemo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI will use Java generated stubs or Java dynamic proxies, this is
 * the interface which they use to communicate.
 * The methods declared in this interface are forwarded to remote implementations
 * e.g. implemented on the server.
 */
public interface SimpleInterface extends Remote
{
	/**
	 * This methods parameters follow the following guidelines:
	 * - All remote object must implement the Remote interface, either directly or indirectly.
	 * - Objects that are not remote objects must implement the Serializable interface if you 
	 *   need to copy the object from one JVM to another.  The object will be copied by value
	 *   to another JVM.
	 *   
	 * @param s an input to the method
	 * @return doubleS the function multiplies S by two.
	 * @throws RemoteException standard RMI exception.
	 */
	public int doubleThis(int s) throws RemoteException;
}
