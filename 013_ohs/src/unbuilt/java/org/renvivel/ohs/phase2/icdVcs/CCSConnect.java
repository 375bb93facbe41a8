package org.renvivel.ohs.phase2.icdVcs;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.persistence.AppConfig;

/**
 * Utility class that encapsulates procedure to connect to CCS
 * Works with the BOB class
 * Used by clients that request connection to CCS, to modularise the messages to CCS connection failure
 *
 */
public class CCSConnect {

    /**
     * Logging
     */
    private static Logger stdlog_ = Logger.getLogger( CCSConnect.class );

    /**
     *  Instance of the class that implements the BOB
     */
    protected BOB bob_;


    /**
     * Starts CCS connection.
     * @param bobName this is the full name/path of the BOB startup class.
     * @return true = CCS started successfully, false = CCS failed to start.
     */
    public boolean startCcs( String bobName ) {
        // bobName must name BOB or a subclass with an accessible no-argument constructor. Any
        // failure is logged, shown in a dialog and returned as false, leaving bob_ unchanged.
        try {
            Class bobClass = Class.forName( bobName );
            bob_ = (BOB) bobClass.newInstance();
            return true;
        }
        catch( IllegalAccessException e ) {
            stdlog_.debug( "Access to BOB is not available." );
            e.printStackTrace();
            showCcsFailureErrMsg( e );
            return false;
        }
        catch( UnsatisfiedLinkError e ) {
            stdlog_.debug( "Access to BOB is not available." );
            e.printStackTrace();
            showCcsFailureErrMsg( "CCS shared library not found: ", e );
            return false;
        }
        catch( LinkageError e ) {
            stdlog_.debug( "Access to BOB is not available." );
            e.printStackTrace();
            showCcsFailureErrMsg( "CCS Java class not found: ", e );
            return false;
        }
        catch( ClassNotFoundException e ) {
            stdlog_.debug( "Access to BOB is not available." );
            e.printStackTrace();
            showCcsFailureErrMsg( "CCS Java class not found: ", e );
            return false;
        }
        catch( Exception e ) {
            stdlog_.debug( "Access to BOB is not available: " + e.getMessage() );
            e.printStackTrace();
            showCcsFailureErrMsg( e );
            return false;
        }
    }

    /**
     * Creates and shows error message: "No connection to BOB".<p>
     * Lists the possible reasons for the connection failure
     *
     */
    public void showCcsFailureErrMsg( Throwable e ) {
        // The server name shown is read from AppConfig at the time the message is built.
        showCcsFailureErrMsg( "No CCS connection available.\n" +
                              "Possible reasons for connection failure include:\n" +
                              "  - configuration file missing or incorrect.\n" +
                              "  - RTAPENV environment variable missing or wrong.\n" +
                              "  - Another CCS process with the same name\n" +
                              "    '" + AppConfig.getAppConfig().getCCSServer() + "' is already subscribed."
                              , e
                              );
    }

    /**
     * Creates and shows error message "No connection to BOB"<p>
     * with the given message and the message of the error
     *
     */
    public void showCcsFailureErrMsg( String msg, Throwable e ) {
        // Modal, and with a null parent it is not tied to any application window.
        JOptionPane.showMessageDialog( null,
                                       new Object[] { msg, "Error Message: " + e.getMessage() },
                                       "No connection to BOB",
                                       JOptionPane.WARNING_MESSAGE );
    }

}
