/*
 * Loads a BOB implementation by class name through reflection. On any failure it logs the error,
 * prints the stack trace and shows a modal warning dialog. startCcs is the entry point. Both
 * showCcsFailureErrMsg overloads end in the same JOptionPane dialog, and the one-argument form
 * adds a generic list of causes that names the configured CCS server.
 */
package org.renvivel.ohs.icdVcs;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;

public class CCSConnect {

  private static Category stdlog_ = Category.getInstance(CCSConnect.class.getName());

    /**
     * Set only when startCcs succeeds; a failed attempt leaves any earlier instance in place.
     */
    protected BOB bob_;

/**
 * Instantiates the given BOB subclass by name.
 * @return whether or not connection is established successfully
 */
public boolean startCcs(String bobSubClassName) {

    try {
        // Uses the public no-argument constructor. A class that is not a BOB fails the cast and
        // lands in the generic Exception branch.
        bob_ = (BOB) (Class.forName(bobSubClassName).newInstance());
    } catch (IllegalAccessException ciae) {
        stdlog_.debug("Access to BOB is not available.");
        ciae.printStackTrace();
        showCcsFailureErrMsg(ciae);
        return false;

    } catch (UnsatisfiedLinkError ule) {
        // UnsatisfiedLinkError is a LinkageError, so this branch must come before the next one to
        // report a missing native library rather than a missing class.
        stdlog_.debug("Access to BOB is not available.");
        ule.printStackTrace();
        showCcsFailureErrMsg("CCS shared library not found: ", ule);
        return false;

    } catch (LinkageError le) {
        stdlog_.debug("Access to BOB is not available.");
        le.printStackTrace();
        showCcsFailureErrMsg("CCS Java class not found: ", le);
        return false;

    } catch (ClassNotFoundException cnfe) {
        stdlog_.debug("Access to BOB is not available.");
        cnfe.printStackTrace();
        showCcsFailureErrMsg("CCS Java class not found: ", cnfe);
        return false;

    } catch (Exception e) {
        // Catches everything left, such as InstantiationException for abstract classes or classes
        // without a usable nullary constructor.
        stdlog_.debug("Access to BOB is not available: " + e.getMessage());
        e.printStackTrace();
        showCcsFailureErrMsg(e);
        return false;
    }

    return true;
}

    /**
     * Pops up a modal dialog box notifying the user of the
     * impossibility of contacting a BOB, listing possible reasons.
     */
    public void showCcsFailureErrMsg(Throwable e) {
        showCcsFailureErrMsg(
                "No CCS connection available.\n" +
                        "Possible reasons for connection failure include:\n" +
                        "  - ccs.cf configuration file missing or incorrect.\n" +
                        "  - RTAPENV environment variable missing or wrong.\n" +
                        "  - Another CCS process with the same name\n" +
                        "    '" + AppConfig.getAppConfig().getCCSServer() +
                        "' is already subscribed.",
                e
        );
    }
    /**
     * Pops up a modal dialog box notifying the user of the
     * impossibility of contacting a BOB.
     */
    public void showCcsFailureErrMsg(String reason, Throwable e) {
        // A null parent centres the dialog on screen, and the call blocks the caller until the
        // user closes it.
        JOptionPane.showMessageDialog(
            null,
            new Object[] {
                reason,
                "Error Message: " + e.getMessage(),
            },
            "No connection to BOB",
            JOptionPane.WARNING_MESSAGE
        );
    }

}
