package org.renvivel.ohs.core.utilities;

/**
 * Thrown when a property of an object can not be read through reflection
 * (no such getter, no access, or the getter itself failed).
 */
public class ReflectionException extends Exception {
    /**
     * @param desc The detailed message for this exception.
     */
    public ReflectionException(String desc) {
        super(desc);
    }
}
