package org.renvivel.ohs.evm;

/**
 * A generic EVM exception.
 */
public class EVMException extends Exception {
    /**
     * Throw an exception.
     *
     * @param msg The error message.
     */
    public EVMException(String msg) {
        // The message becomes the detail message, which callers read back through getMessage.
        super(msg);
    }
}
