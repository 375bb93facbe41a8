/*
 * Checked exception that carries only a message string from the script interpreters.
 */
package org.renvivel.ohs.scripting;

public class ScriptInterpreterException extends Exception {

    public ScriptInterpreterException(String msg) {
        super(msg);
    }

}
