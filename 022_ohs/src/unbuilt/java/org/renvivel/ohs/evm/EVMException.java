package org.renvivel.ohs.evm;

/**
 *  Wrapper for exceptions in loading and execution of
 *  the ESO OHS scripting.
 *
 */
public class EVMException extends Exception {

    /**
     * Only a message is carried; no cause is chained.
     */
    public EVMException(String msg) {
        super(msg);
    }
}
