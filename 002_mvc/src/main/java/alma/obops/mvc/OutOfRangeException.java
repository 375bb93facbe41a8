/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package alma.obops.mvc;

public class OutOfRangeException extends Exception {
    public OutOfRangeException() {
	super();
    }

    public OutOfRangeException(String msg) {
	super(msg);
    }
}
