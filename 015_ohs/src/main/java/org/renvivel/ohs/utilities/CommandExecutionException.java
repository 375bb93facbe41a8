/*
 * Keeps the older package's name for the core command failure exception and passes the description
 * straight to it. Code that catches the core type therefore also catches this one.
 */
package org.renvivel.ohs.utilities;

/**
 * Thrown when an external command run by {@link RunCommand} fails: it
 * carries the command's error output as its message. The older package's
 * name for the core utilities' exception.
 */
public class CommandExecutionException
    extends org.renvivel.ohs.core.utilities.CommandExecutionException {

    public CommandExecutionException(String desc) {
        super(desc);
    }
}
