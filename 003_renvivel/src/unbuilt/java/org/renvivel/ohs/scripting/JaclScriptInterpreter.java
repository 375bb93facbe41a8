package org.renvivel.ohs.scripting;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import tcl.lang.Interp;
import tcl.lang.TclException;

/**
 * This class provides scripting support using Tcl-in-Java (JACL).
 * <p>No scripting functionality is exposed to scripts!
 */
public class JaclScriptInterpreter implements ScriptInterpreter {

    /** Singleton instance */
    private static JaclScriptInterpreter instance;

    /** Script languages supported by this interpreter*/
    private static final String[] langs = {"TCL"};

    /** File extensions defined for functionality */
    private static final String[] exts = {"tcl"};

    /** JACL interpreter */
    private static Interp interpreter = null;

    // Class initializer block
    // Instantiate, set and register interpreter instance
    static {
        // Check if the getInterpreter() call will be able to initialize
        // an interpreter instance: if null the JACL interpreter will not
        // be registered with the sci mgr
        if (getInterpreter() != null) {
            // The instance is created and registered only when an interpreter could be built, so
            // without the JACL classes no TCL support is offered.
            instance = new JaclScriptInterpreter();
            ScriptInterpreterManager.getInstance().registerScriptInterpreter(instance);
        }
    }

    // Private constructor to realize singleton pattern
    private JaclScriptInterpreter() {}


    /**
     * Deferred initialization of the interpreter.
     * @return interpreter
     */
    private static Interp getInterpreter() {
        if (interpreter == null) {
            try {
                // Probing the class first lets a missing JACL library surface as
                // ClassNotFoundException and leave the interpreter null instead of failing later.
                Class.forName("tcl.lang.Interp");
                interpreter = new Interp();
            } catch (ClassNotFoundException ex) {
                interpreter = null;
            }
        }

        // Stays null when JACL is absent; a later call retries the class lookup.
        return interpreter;
    }

    /**
     * Execute script string.
     *
     * @param script
     * @throws ScriptInterpreterException
     * @see org.renvivel.ohs.scripting.ScriptInterpreter#executeScript(java.lang.String)
     */
    public void executeScript(String script) throws ScriptInterpreterException {
        String exMsg;

        try {
            // One shared interpreter serves all scripts, so variables and procedures defined by
            // one script persist into the next.
            getInterpreter().eval(script);
        } catch (TclException ex) {
            // The completion code tells a script error (1) apart from other non-normal returns
            // such as break or return.
            int compCode = ex.getCompletionCode();

            // Get possible error (completion code 1 is a Tcl error)
            if (compCode == 1) {
                try {
                    // Get stack traceback information from the global variable
                    exMsg = getInterpreter().getVar("errorInfo", null, 1).toString();
                } catch (TclException tclex) {
                    // Falls back to the interpreter result when errorInfo cannot be read, so some
                    // message is still reported.
                    exMsg = "errorInfo variable not found, " + getInterpreter().getResult().toString();
                }
            } else
                // Dump value that was returned
                exMsg = ex.toString();

            // Every Tcl failure is rethrown as ScriptInterpreterException, with the traceback as
            // its message when available.
            throw new ScriptInterpreterException(exMsg);
        }
    }

    /**
     * Executes a Tcl file by calling <code>executeScript(String script)</code>
     * after reading file contents line by line.
     *
     * @see org.renvivel.ohs.scripting.ScriptInterpreter#executeFile(java.io.File)
     * @param scriptPath path of where the script file is located
     * @throws ScriptInterpreterException
     */
    public void executeFile(File scriptPath) throws ScriptInterpreterException {
        StringBuffer scriptBuffer = new StringBuffer();

        try {
            // The reader is never closed, and an IOException while reading abandons it open.
            LineNumberReader rdr = new LineNumberReader(new FileReader(scriptPath));
            String line = null;
            while((line = rdr.readLine()) != null) {
                // readLine strips line terminators, so a newline is re-added to keep Tcl commands
                // on separate lines.
                scriptBuffer.append(line + "\n");
            }
        } catch (IOException e) {
            throw new ScriptInterpreterException(e.toString());
        }

        executeScript(scriptBuffer.toString());
    }


    /**
     * Basic method to retrieve supported language
     *
     * @return languages
     * @see org.renvivel.ohs.scripting.ScriptInterpreter#getLanguageNames
     */
    public String[] getLanguageNames() {
        return langs;
    }

    /**
     * Basic method to retrieve supported file extensions
     *
     * @return file extensions
     * @see org.renvivel.ohs.scripting.ScriptInterpreter#getFileExtensions
     */
    public String[] getFileExtensions() {
        return exts;
    }
}
