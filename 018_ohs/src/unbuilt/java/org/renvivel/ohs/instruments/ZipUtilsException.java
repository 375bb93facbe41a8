/*
 * Checked exception carrying the message of a package verification or temp-folder failure.
 */
package org.renvivel.ohs.instruments;

public class ZipUtilsException extends Exception {

    public ZipUtilsException(String s) {
        super(s);
    }
}
