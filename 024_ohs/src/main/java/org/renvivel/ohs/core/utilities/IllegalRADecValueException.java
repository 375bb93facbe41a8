package org.renvivel.ohs.core.utilities;

/**
 * The IllegalRADecValueException is thrown when an invalid value
 * is encountered within an object representing a 
 * celestial coordinate pair.
 */
public class IllegalRADecValueException extends Exception {

    
    /**
     * Constructs a IllegalRADecValueException with a detail message.
     * @param message   The detail message is saved for later retrieval by the java.lang.Throwable.getMessage() method.
     */
    public IllegalRADecValueException(String message) {
        super(message);
    }
    
}
