package alma.obops.mvc.v2;

/**
 * Thrown when a value lies out of its allowed range.
 */
public class OutOfRangeException extends Exception {


    /**
     * Creates a new <code>OutOfRangeException</code> instance without
     * detail message.
     */
    public OutOfRangeException() {
    }


    /**
     * Constructs an <code>OutOfRangeException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public OutOfRangeException(String msg) {
        // The message becomes the standard detail message, returned by getMessage().
        super(msg);
    }
}
