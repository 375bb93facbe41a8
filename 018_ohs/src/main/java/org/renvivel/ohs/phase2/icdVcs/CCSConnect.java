package org.renvivel.ohs.phase2.icdVcs;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;

/**
 * Class which encapsulates the creation of the CCS Broker Of Bits (BOB) object.
 * If the creation fails, an error dialog is shown to the user.
**/
public class CCSConnect {

    private static Category stdlog_ = Category.getInstance(CCSConnect.class);

    // Handle on the CCS BOB
    protected BOB bob_;

    /**
     * Attempt to start the CCS system given the name of the BOB class.
     * @param bobclass Name of the BOB class, which should subclass from BOB
     * @return true if the BOB object was created
     */
    public boolean startCcs(String bobclass) {

	// On any failure a dialog is shown and false is returned, and bob_ keeps its previous value,
	// because the assignment only happens after a successful cast.
	try {

	    // Instantiate an object of the given class
	    bob_ = (BOB) Class.forName(bobclass).newInstance();

	} catch( IllegalAccessException e ) {

	    stdlog_.debug("Access to BOB is not available.");
	    e.printStackTrace();

	    // Display an error message to friendly user.
	    showCcsFailureErrMsg( e );
	    return false;

	} catch ( UnsatisfiedLinkError e ) {

	    stdlog_.debug("Access to BOB is not available.");
	    e.printStackTrace();

	    // Display an error message to friendly user.
	    showCcsFailureErrMsg( "CCS shared library not found: ", e );
	    return false;

	} catch ( LinkageError e ) {

	    stdlog_.debug("Access to BOB is not available.");
	    e.printStackTrace();

	    // Display an error message to friendly user.
	    showCcsFailureErrMsg( "CCS Java class not found: ", e );
	    return false;

	} catch ( ClassNotFoundException e ) {

	    stdlog_.debug("Access to BOB is not available.");
	    e.printStackTrace();

	    // Display an error message to friendly user.
	    showCcsFailureErrMsg( "CCS Java class not found: ", e );
	    return false;

	} catch ( Exception e ) {

	    stdlog_.debug("Access to BOB is not available: " + e.getMessage());
	    e.printStackTrace();

	    // Display an error message to friendly user.
	    showCcsFailureErrMsg( e );
	    return false;

	}
	return true;
    }


    /**
     * Informs user that the connection to CCS was unsuccessful, showing
     * the given exception that was thrown by the BOB.
     */
    public void showCcsFailureErrMsg( Throwable throwable ) {

	showCcsFailureErrMsg( "No CCS connection available.\n" +
			      "Possible reasons for connection failure include:\n" +
			      "  - ccs.cf configuration file missing or incorrect.\n" +
			      "  - RTAPENV environment variable missing or wrong.\n" +
			      "  - Another CCS process with the same name\n" +
			      "    '" + AppConfig.getAppConfig().getCCSServer() + "' is already subscribed.",
			      throwable );
    }


    /**
     * Informs user that the connection to CCS was unsuccessful, showing
     * the given exception that was thrown by the BOB, together with an
     * additional error message to explain what went wrong.
     */
    public void showCcsFailureErrMsg( String msg, Throwable throwable ) {

	// The null parent centres the modal dialog on the screen, and the call blocks until the user
	// dismisses it. A throwable with no message is shown as "Error Message: null".
	JOptionPane.showMessageDialog( null,
			       new Object[] { msg,
					      "Error Message: " + throwable.getMessage() },
			       "No connection to BOB",
			       JOptionPane.WARNING_MESSAGE );
    }

}
