/*
 * Checked exception carrying only a message; JaclScriptInterpreter fills it with TCL error text.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting;

public class ScriptInterpreterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScriptInterpreterException(String msg) {
		super(msg);
	}
}
