/*
 * Listens to the NetBeans CVS client library and prints each message event as one line, sending it
 * to one of two streams according to the event's error flag. The streams can be passed in, so
 * output can go somewhere other than the console.
 */
package org.renvivel.ohs.core.utilities.cvsproxy;

import java.io.PrintStream;

import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.MessageEvent;

/**
 * Shows what the CVS server answers to the commands of a CvsProxy: its messages on standard
 * output, its error messages on standard error.
 */
public class CvsConsole extends CVSAdapter {

    private final PrintStream out;
    private final PrintStream err;

    public CvsConsole() {
        this(System.out, System.err);
    }

    public CvsConsole(PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
    }

    public void messageSent(MessageEvent e) {
        String line = e.getMessage();
        if (line == null) {
            // Events without text print nothing rather than the word "null".
            return;
        }
        (e.isError() ? err : out).println(line);
    }
}
