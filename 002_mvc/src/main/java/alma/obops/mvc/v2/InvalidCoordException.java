package alma.obops.mvc.v2;

/**
 * Thrown when positional coordinates don't define an object location.
 */
public class InvalidCoordException extends Exception {


    /**
     * Creates a new <code>InvalidCoordException</code> instance without
     * detail message.
     */
    public InvalidCoordException() {
    }


    /**
     * Constructs an <code>InvalidCoordException</code> with the specified
     * detail message.
     *
     * @param msg the detail message.
     */
    public InvalidCoordException(String msg) {
        // The message becomes the standard detail message, returned by getMessage().
        super(msg);
    }
}
