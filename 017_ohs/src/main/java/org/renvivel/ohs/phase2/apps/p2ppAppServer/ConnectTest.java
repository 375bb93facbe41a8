/*
 * Command-line probe that either binds a port and closes each incoming connection as soon as it is
 * accepted, or makes one connection to a given host and port and reports whether it succeeded.
 * main picks the mode from the first argument and checks the port; on a missing or bad argument it
 * calls printUsage, which ends the JVM with status 1.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This is a utility class that is used to test if a connection can be made
 * to a given port on a given host.
 */
public class ConnectTest
{
    public static void main( String[] args ) {
        
        // printUsage never returns, so the later reads of args[0] only happen when at least one
        // argument was given.
        if( args.length == 0 || args[0].equals( "-v") ) {
            printUsage();
        }
        
        if( args[0].equals( "-server" ) ) {

            if( args.length < 2 ) {
                
                printUsage();
            }
            
            // The -1 stays if parsing fails, so an input such as "abc" or "0" is rejected by the
            // check below.
            int port = -1;
            try {
                port = Integer.parseInt( args[1] );
            }
            catch( NumberFormatException ex ) {
                // Rejected by the port check below
            }
            
            if( port <= 0 ) {
                System.out.println("Invalid port number: " + args[1] );
                printUsage();
            }

            try
            {
                ServerSocket socket = new ServerSocket( port );
                System.out.println( "Bound port " + port + " waiting....");
                // This loop ends only when accept throws, so a client can observe only whether its
                // connect succeeded.
                while( true ) {

                    Socket s = socket.accept();
                    System.out.println( "Got a connect and am closing it.");
                    s.close();
                }
            }
            catch( IOException ex ) {
                
                System.out.println( "Error: " + ex.toString() );
                ex.printStackTrace();
            }            
        }
        
        // This option is matched case-insensitively, unlike "-server". When the server branch ends
        // on an IOException, control falls through to the else branch, which exits with status 1.
        if( args[0].equalsIgnoreCase( "-client" ) ) {

            if( args.length < 3 ) {
                
                printUsage();
            }
            
            int port = -1;
            try {
                port = Integer.parseInt( args[2] );
            }
            catch( NumberFormatException ex ) {
                // Rejected by the port check below
            }
            
            if( port <= 0 ) {
                System.out.println("Invalid port number: " + args[2] );
                printUsage();
            }

            try
            {
                System.out.println( "Connecting to " + args[1] + " port: " + port ); 
                // A refused connection or an unknown host raises an IOException, which the catch
                // block below reports.
                Socket s = new Socket( args[1], port );
                System.out.println( "Connected." );
                s.close();
            }
            catch( IOException ex ) {
                
                System.out.println( "Error: " + ex.toString() );
                ex.printStackTrace();
            }            
        }
        else {
            printUsage();
        }
    }
    
    public static void printUsage() {
        
        System.out.println( "Usage " + ConnectTest.class.getName() + " -server <port to bind> | -client <host> <port>" );
        // The exit status is 1 even when usage is shown for -v.
        System.exit(1);
    }
}
