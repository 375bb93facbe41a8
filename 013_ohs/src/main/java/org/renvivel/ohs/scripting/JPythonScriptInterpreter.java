/*
 * Runs Python source through one shared Jython PythonInterpreter and reports Python errors as
 * ScriptInterpreterException. When the class loads, its static block checks for the Jython
 * classes. Only if an interpreter can be built does it register one instance with
 * ScriptInterpreterManager, which can then pick it by the language "Python" or the extension "py".
 * Both execute methods go through getInterpreter, so scripts and files run in the same
 * interpreter.
 */
package org.renvivel.ohs.scripting;

import java.io.File;

import org.python.core.PyException;
import org.python.util.PythonInterpreter;

public class JPythonScriptInterpreter implements ScriptInterpreter {

    private static JPythonScriptInterpreter instance;
    private static final String[] langs = { "Python"};
    private static final String[] exts = { "py"};

    static {
        if(getInterpreter() != null) {
            instance = new JPythonScriptInterpreter();
            ScriptInterpreterManager.getInstance().registerScriptInterpreter(instance);
        }
    }

    private JPythonScriptInterpreter() { }


    private static PythonInterpreter interpreter = null;
    /**
     * Builds the interpreter on the first call and reuses it after that. If Class.forName cannot
     * find the Jython class, the method returns null and the static block registers nothing.
     */
    private static PythonInterpreter getInterpreter() {
        if(interpreter == null) {
            try {
                Class.forName("org.python.util.PythonInterpreter");
                interpreter = new PythonInterpreter();
            } catch(ClassNotFoundException ex) {
                interpreter = null;
            }
        }
        return interpreter;
    }



    public void executeScript(String script) throws ScriptInterpreterException {
        try {
            getInterpreter().exec(script);
        }
        catch (PyException ex) {
            // Callers get only the text of the PyException, not the exception object.
            throw new ScriptInterpreterException(ex.toString());
        }
    }

    public void executeFile(File scriptPath) throws ScriptInterpreterException {
        try {
            getInterpreter().execfile(scriptPath.getPath());
        }
        catch (PyException ex) {
            throw new ScriptInterpreterException(ex.toString());
        }
    }

    public String[] getLanguageNames() {
        // Returns the static array itself, so a caller that writes into it changes what the
        // manager matches against.
        return langs;
    }

    public String[] getFileExtensions() {
        return exts;
    }

}
