package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A command for testing port forwarding, etc. Client exits after printing a
 * line and closing a socket. Server exits never. It just binds on a port and
 * waits for a connection and then closes it.
 */
public class ConnectTest
{
   /**
    * printUsage always exits the JVM, so code after each call runs only on valid arguments. That
    * is why args[0] and args[1] can be read without further checks.
    */
   public static void main(String[] args)
   {
	  if (args.length == 0 || args[0].equals("-v"))
	  {
		 printUsage();
	  }

	  // "-server" is matched case-sensitively, while "-client" below ignores case.
	  if (args[0].equals("-server"))
	  {
		 if (args.length < 2)
		 {
			printUsage();
		 }

		 int port = -1;

		 try
		 {
			port = Integer.parseInt(args[1]);
		 }
		 catch (NumberFormatException nfe)
		 {
			port = -1;
		 }

		 if (port <= 0)
		 {
			System.out.println("Invalid port number: " + args[1]);
			printUsage();
		 }

		 try
		 {
			ServerSocket s = new ServerSocket(port);
			System.out.println("Bound port " + port + " waiting....");

			// Accepts forever; the server socket is never closed and the process only ends when
			// killed.
			while (true)
			{
			   Socket incomming = s.accept();
			   System.out.println("Got a connect and am closing it.");
			   incomming.close();
			}
		 }
		 catch (IOException e)
		 {
			System.out.println("Error: " + e.toString());
			e.printStackTrace();
		 }
	  }

	  // A server run that hits an IOException falls through to here and then exits through
	  // printUsage with status 1.
	  if (args[0].equalsIgnoreCase("-client"))
	  {
		 if (args.length < 3)
		 {
			printUsage();
		 }

		 int port = -1;

		 try
		 {
			port = Integer.parseInt(args[2]);
		 }
		 catch (NumberFormatException nfe)
		 {
			port = -1;
		 }

		 if (port <= 0)
		 {
			System.out.println("Invalid port number: " + args[2]);
			printUsage();
		 }

		 try
		 {
			System.out.println("Connecting to " + args[1] + " port: "  + port);
			Socket s = new Socket(args[1], port);
			System.out.println("Connected.");
			s.close();
		 }
		 catch (IOException e)
		 {
			System.out.println("Error: " + e.toString());
			e.printStackTrace();
		 }
	  }
	  else // not a client request.
	  {
		 printUsage();
	  }
   }

   public static void printUsage()
   {
	  System.out.println("Usage " + ConnectTest.class.getName() + " -server <port to bind> | -client <host> <port>");
	  System.exit(1);
   }
}
