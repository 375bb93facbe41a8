/*
 * Looks up "ComputeEngine" in an RMI registry on port 3500, calls doubleThis(10) and prints the
 * result, 20. Any failure, such as no registry or no binding, is printed by the catch.
 */
package org.renvivel.ohs.rmiDemo.client;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.renvivel.ohs.rmiDemo.SimpleInterface;

public class SimpleClient {

    public static void main(String args[]) {
        try {
        	String name = "ComputeEngine";
        	// With only a port, the local host is used; no connection is made until lookup.
        	Registry registry = LocateRegistry.getRegistry(3500);
        	SimpleInterface comp = (SimpleInterface) registry.lookup(name);
        	System.out.println(comp.doubleThis(10));
        } catch (Exception e) {
            System.err.println("RmiClient exception:");
            e.printStackTrace();
        }
    }
}
