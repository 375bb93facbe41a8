package org.renvivel.ohs.scripting;

/** 
 * An <code>ScriptInterpreterException</code> object is an exception associated with
 * the execution of a script by the corresponding script interpreter.
 * 
 */

public class ScriptInterpreterException extends Exception {

    /**
     * Creates a new <code>ScriptInterpreterException</code> with the specified 
     * message string. 
     * 
     * @param errMsg the detail message.
     */
    public ScriptInterpreterException(String errMsg) {
        // Only the message is kept. The interpreter-specific exception is not attached as a cause.
        super(errMsg);
    }

}
