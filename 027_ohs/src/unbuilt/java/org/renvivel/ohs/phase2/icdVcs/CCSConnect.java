/*
 * Starts the CCS interface by creating an instance of a BOB subclass chosen by class name. Its
 * constructor sets the CCS application name, builds the SCRIPT and EVENT broadcasters and their
 * listeners, and registers itself as the shared instance. Any failure during loading or
 * construction is logged, printed and shown in a warning dialog, and startCcs returns false
 * instead of throwing.
 */
package org.renvivel.ohs.phase2.icdVcs;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.persistence.AppConfig;

public class CCSConnect {


    private static Logger stdlog_ = Logger.getLogger(CCSConnect.class);
    
	  /**
     * The BOB object.
     */
    protected BOB bob_;
    
  
    
    /**
     * Returns true only when the named class loaded, its no-argument constructor finished and the
     * result cast to BOB; bob_ then holds that object.
     */
    public boolean startCcs(String className) {
               
    		// Init the BOB:
        try {
            bob_ = (BOB) Class.forName(className).newInstance();
        } catch (IllegalAccessException e) {
            stdlog_.debug("Access to BOB is not available.");
            e.printStackTrace();
            showCcsFailureErrMsg(e);
            return false;
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is a kind of LinkageError, so this handler must stay ahead of
            // the LinkageError one to keep its shared-library message.
            stdlog_.debug("Access to BOB is not available.");
            e.printStackTrace();
            showCcsFailureErrMsg("CCS shared library not found: ", e);
            return false;
            // It can occur if the CCS (shared library) is NOT found.
        } catch (LinkageError e) {
            stdlog_.debug("Access to BOB is not available.");
            e.printStackTrace();
            showCcsFailureErrMsg("CCS Java class not found: ", e);
            return false;
        } catch (ClassNotFoundException e) {
            stdlog_.debug("Access to BOB is not available.");
            e.printStackTrace();
            showCcsFailureErrMsg("CCS Java class not found: ", e);
            return false;
        } catch (Exception e) {
            // Catches everything else, including a named class that cannot be instantiated or is
            // not a BOB, which fails the cast with ClassCastException.
            stdlog_.debug("Access to BOB is not available: " + e.getMessage());
            e.printStackTrace();
            showCcsFailureErrMsg(e);
            return false;
        }
        
        
        return true;
    }
	  
    
    
    
    /**
     * Show an error message related to CCS problems.
     */
    public void showCcsFailureErrMsg(Throwable e) 
    {
        // !! How can I get the appName string from CCS?
        // something like  CCS.getAppName() ??!!
        showCcsFailureErrMsg(
            "No CCS connection available.\n"
            + "Possible reasons for connection failure include:\n"
            + "  - configuration file missing or incorrect.\n"
            + "  - RTAPENV environment variable missing or wrong.\n"
            + "  - Another CCS process with the same name\n"
            + "    '"+AppConfig.getAppConfig().getCCSServer()+"' is already subscribed.",e);

    }

    /**
     * Show an error message.
     */
    public void showCcsFailureErrMsg(String msg, Throwable e) 
    {
        // With a null parent the modal dialog uses a default frame and blocks the calling thread
        // until the user dismisses it.
        JOptionPane.showMessageDialog(null,
            new Object[] {msg,"Error Message: "+e.getMessage()},
            "No connection to BOB",
            JOptionPane.WARNING_MESSAGE);
    }
    
}
