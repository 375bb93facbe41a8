/*
 * Exports a remote object that doubles integers and binds it as "ComputeEngine" in a registry it
 * creates on port 3500, the name and port SimpleClient uses. Construction exports the object, and
 * main then binds it; after main returns, the exported object keeps the JVM running to serve
 * calls.
 */
package org.renvivel.ohs.rmiDemo.server;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.renvivel.ohs.rmiDemo.SimpleInterface;

public class SimpleServer extends UnicastRemoteObject implements SimpleInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor, inherit from the correct parent class
	 * @throws RemoteException an RMI exception
	 */
	protected SimpleServer() throws RemoteException {
		// Exporting through UnicastRemoteObject happens here and can throw RemoteException.
		super();
	}

	/* (non-Javadoc)
     * @see org.renvivel.ohs.rmiDemo.SimpleInterface#doubleThis(int)
     */
    @Override
	public int doubleThis(int input) throws RemoteException {
    	// int overflow wraps, e.g. Integer.MAX_VALUE * 2 gives -2.
    	return input * 2;
    }

    public static void main(String args[]) {
        try {
        	String name = "ComputeEngine";
        	SimpleServer engine = new SimpleServer();
        	// The registry runs inside this JVM; creation throws if port 3500 is already in use.
        	Registry registry = LocateRegistry.createRegistry(3500);
        	// rebind replaces any existing binding under the same name instead of failing.
        	registry.rebind(name, engine);
        	System.out.println("RmiServer bound");
        } catch (Exception e) {
            System.err.println("RmiServer exception:");
            e.printStackTrace();
        }
    }
}
