package org.renvivel.ohs.core.utilities;

import java.io.IOException;

/*
 * Indicates that IOExceptions occurred during the copy operation.
 *
 */

class FileCopyException extends IOException {

    /**
     * Constructs an <code>FileCopyException</code> exception with the
     * specified detail message.
     *
     * @param   msg   the detail message.
     */
    public FileCopyException(String msg) {
        // Package-private, so code outside this package can only catch it as an IOException.
        super(msg);
    }
}
