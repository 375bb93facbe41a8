package org.renvivel.ohs.core.utilities;

/**
 * This is a checked exception, so callers must catch or declare it. It carries only a message.
 */
public class CommandExecutionException extends Exception {
    /**
     * Creates an exception of type <code>CommandExecutionException</code>.
     * The <code>detailMessage</code> is saved for later retrival by the 
     * <code>getMessage()</code> method.
     *
     * @param desc The detailed message for this exception.
     */
    public CommandExecutionException(String desc) {
        super(desc);
    }
}
