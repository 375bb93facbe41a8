/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package alma.obops.mvc;

public class InvalidCoordException extends Exception {
    public InvalidCoordException() {
        super();
    }

    public InvalidCoordException(String msg) {
        super(msg);
    }
}
