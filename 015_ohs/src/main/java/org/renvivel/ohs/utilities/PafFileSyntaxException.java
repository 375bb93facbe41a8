/*
 * Keeps the older package's name for the core PAF syntax exception and passes the description
 * straight to it. Code that catches the core type therefore also catches this one.
 */
package org.renvivel.ohs.utilities;

/**
 * Thrown when a PAF file is not in the correct format (see
 * {@link ImportPafFile}); the message is the file's compile error. The older
 * package's name for the core utilities' exception.
 */
public class PafFileSyntaxException
    extends org.renvivel.ohs.core.utilities.PafFileSyntaxException {

    public PafFileSyntaxException(String desc) {
        super(desc);
    }
}
