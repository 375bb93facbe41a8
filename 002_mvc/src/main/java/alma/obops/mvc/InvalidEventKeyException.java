/*
 * Unchecked exception, so callers need not declare it; the key constructor quotes the key, e.g.
 * abc becomes Invalid event key: 'abc'.
 */
package alma.obops.mvc;

public class InvalidEventKeyException extends RuntimeException {
    public InvalidEventKeyException() {
        super();
    }

    public InvalidEventKeyException(String key) {
        super("Invalid event key: '" + key + "'");
    }
}
