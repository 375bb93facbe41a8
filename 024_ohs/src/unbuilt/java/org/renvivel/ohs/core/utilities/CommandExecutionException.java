package org.renvivel.ohs.core.utilities;

/**
 * Represents the default message when a exception
 * during the command execustion occurs
 * Message should explain the reason for the failure
 */
public class CommandExecutionException extends Exception {
    /**
     * The message is the only state carried; no cause is chained.
     */
    public CommandExecutionException(String msg) {
        super(msg);
    }
}
