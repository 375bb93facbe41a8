/*
 * Provides a Tcl interpreter that registers itself with ScriptInterpreterManager from its static
 * initializer, but only when a tcl.lang.Interp can be created. One shared Interp is created lazily
 * and runs all scripts. executeFile reads the whole file into a string and passes it to
 * executeScript, so scripts and files report errors the same way through
 * ScriptInterpreterException.
 */
package org.renvivel.ohs.scripting;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;

public class JaclScriptInterpreter implements ScriptInterpreter {

    private static JaclScriptInterpreter instance;
    private static final String[] langs = {
        "TCL"
    };
    private static final String[] exts = {
        "tcl"
    };
    /**
     * Shared by every call, so Tcl variables and procedures defined by one script stay defined for
     * later ones.
     */
    private static Interp interpreter = null;

    static {

        if(getInterpreter() != null) {
            instance = new JaclScriptInterpreter();
            ScriptInterpreterManager.getInstance().registerScriptInterpreter(instance);
        }
    }

    private static final Interp getInterpreter() {
        if(interpreter == null) {
            try {
                // try to load the Jacl Interp class:
                Class.forName("tcl.lang.Interp");

                // if everything went fine, get the interpreter instance
                interpreter = new Interp();
            } catch(ClassNotFoundException ex) {
                // Jacl was not present on the system
                interpreter = null;
            }
        }
        return interpreter;
    }

    public void executeScript(String scriptContent) throws ScriptInterpreterException {
        String outputMessage;

        try {
            getInterpreter().eval(scriptContent);
        } catch(TclException ex) {
            // The completion code separates real errors from other ways a Tcl script can finish
            // with an exception.
            int code = ex.getCompletionCode();

            switch(code) {
                // For errors, the global errorInfo variable holds Tcl's fuller error trace, so it
                // is preferred to the plain exception text.
                case TCL.ERROR :
                    try {
                        outputMessage = getInterpreter().getVar("errorInfo", null, TCL.GLOBAL_ONLY).toString();
                    } catch(TclException ex2) {
                        // If errorInfo cannot be read, the interpreter's current result is used
                        // instead and prefixed with a note saying so.
                        outputMessage = "errorInfo variable not found, "+getInterpreter().getResult().toString();
                    }
                    break;
                default :
                    // Any code other than TCL.ERROR is reported with the exception's own text.
                    outputMessage = ex.toString();
                    break;
            }
            throw new ScriptInterpreterException(outputMessage);
        }
    }

    public void executeFile(File scriptFile) throws ScriptInterpreterException {
        StringBuffer fileContent;

        fileContent = new StringBuffer();

        try {
            // The file is read line by line and each line gets a "\n", so line endings become "\n"
            // and a final newline is always added. For example, "a\r\nb" becomes "a\nb\n".
            LineNumberReader reader = new LineNumberReader(new FileReader(scriptFile));
            String line = null;

            while((line = reader.readLine()) != null) {
                fileContent.append(line+"\n");
            }
        } catch(IOException ex) {
            // Read failures are wrapped in the same exception type, and in that case nothing is
            // evaluated.
            throw new ScriptInterpreterException(ex.toString());
        }
        ;

        // The whole file is evaluated in one call, not line by line.
        executeScript(fileContent.toString());
    }

    public String[] getLanguageNames() {
        return langs;
    }

    public String[] getFileExtensions() {
        return exts;
    }

    private JaclScriptInterpreter() {
    }
}
