/*
 * The err-prefixed builders only put a fixed prefix before the text and return it, without
 * logging. errmsg logs its text, and errDialog logs with the stack trace and then blocks on a
 * modal dialog.
 */
package org.renvivel.ohs.core.utilities;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Builds the messages of broken contracts (preconditions, postconditions, invariants) and of
 * forbidden SQL, and reports errors to the user in a dialog.
 */
public class MsgManager {

    private static final Logger LOG = Logger.getLogger(MsgManager.class);

    public static String errPrecondition(String msg) {
        return "Precondition violated: " + msg;
    }

    public static String errPostcondition(String msg) {
        return "Postcondition violated: " + msg;
    }

    public static String errInvariant(String msg) {
        return "Invariant violated: " + msg;
    }

    public static String errContract(String msg) {
        return "Contract violated: " + msg;
    }

    /**
     * @param sql the statement with each forbidden word marked as ->word<-
     */
    public static String errCISP(String sql) {
        return "Forbidden SQL statement: " + sql;
    }

    /**
     * Logs an error message and returns it.
     */
    public static String errmsg(String msg) {
        LOG.error(msg);
        return msg;
    }

    public static void errDialog(String msg) {
        errDialog(msg, null);
    }

    public static void errDialog(Throwable e) {
        // The exception's class name serves as the message, and errDialog(String, Throwable) adds
        // the exception's own message.
        errDialog(e.getClass().getName(), e);
    }

    public static void errDialog(String msg, Throwable e) {
        LOG.error(msg, e);
        // "Save failed" with an exception saying "disk full" shows "Save failed:\ndisk full"; with
        // no exception, or one with no message, only "Save failed" is shown.
        String text = (e == null || e.getMessage() == null) ? msg : msg + ":\n" + e.getMessage();
        // A null parent leaves the placement to JOptionPane's default frame, and the call returns
        // only when the user closes the dialog.
        JOptionPane.showMessageDialog(null, text, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
