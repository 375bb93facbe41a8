/*
 * Evaluates TCL through one shared Jacl Interp and turns evaluation and file-read errors into
 * ScriptInterpreterException. Loading the class checks for tcl.lang.Interp. Only when one can be
 * created is a single instance registered with ScriptInterpreterManager under the language "TCL"
 * and the extension "tcl". executeFile reads the whole file into a string and passes it to
 * executeScript, so both paths share one interpreter and one error-reporting path.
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
    private static final String[] langs = { "TCL"};
    private static final String[] exts = { "tcl"};

    static {
        if(getInterpreter() != null) {
            instance = new JaclScriptInterpreter();
            ScriptInterpreterManager.getInstance().registerScriptInterpreter(instance);
        }
    }

    private JaclScriptInterpreter() { }

    private static Interp interpreter = null;
    /**
     * Creates the Interp on the first call and keeps it for every later call. It returns null when
     * the Jacl classes cannot be found.
     */
    private static Interp getInterpreter() {
        if(interpreter == null) {
            try {
                Class.forName("tcl.lang.Interp");
                interpreter = new Interp();
            } catch(ClassNotFoundException ex) {
                interpreter = null;
            }
        }
        return interpreter;
    }




    public void executeScript(String script) throws ScriptInterpreterException {
        try {
            getInterpreter().eval(script);
        }
        catch (TclException ex) {
            int compCode = ex.getCompletionCode();
            String exMsg;
            // For a TCL.ERROR completion, the message is the global errorInfo variable, which
            // holds the Tcl stack trace. Any other completion code, such as a break or continue
            // that escapes the script, uses the exception's own text.
            if( compCode == TCL.ERROR ) {
		try {
            	    exMsg = getInterpreter().getVar("errorInfo", null, TCL.GLOBAL_ONLY).toString();
		} catch (TclException tclex) {
		    // If errorInfo cannot be read, the interpreter's current result is used instead,
		    // behind a short note.
		    exMsg = "errorInfo variable not found, " + getInterpreter().getResult().toString();
		}
            } else {
		exMsg = ex.toString();
	    }
            throw new ScriptInterpreterException(exMsg);
        }
    }

    public void executeFile(File scriptPath) throws ScriptInterpreterException {
        // Read the whole file and evaluate it as one script
        StringBuffer scriptBuffer = new StringBuffer();
        try {
            LineNumberReader rdr = new LineNumberReader(new FileReader(scriptPath));
            String line = null;
            while( (line = rdr.readLine()) != null ) {
                // readLine strips line terminators, so each line gets "\n" added back. A last line
                // without a newline still gains one, and CRLF files are evaluated with plain LF
                // endings.
                scriptBuffer.append(line + "\n");
            }
        }
        catch(IOException e) {
            throw(new ScriptInterpreterException(e.toString()));
        }
        executeScript(scriptBuffer.toString());
    }

    public String[] getLanguageNames() {
        return langs;
    }

    public String[] getFileExtensions() {
        return exts;
    }


}
