/*
 * Runs Tcl scripts through Jacl behind the ScriptInterpreter interface. Loading the class triggers
 * the static block, which tries to build the shared Interp. Only when that succeeds does it create
 * the single instance and register it with ScriptInterpreterManager, so loading this class by name
 * is what makes "TCL" and "tcl" selectable. Both execute methods evaluate in the same static
 * Interp, so procedures and variables defined by one script remain visible to later ones. Tcl
 * failures are rethrown as ScriptInterpreterException, preferring the global errorInfo stack
 * trace.
 */
package org.renvivel.ohs.scripting;

import java.io.File;

import tcl.lang.Interp;
import tcl.lang.TclException;

public class JaclScriptInterpreter
    implements ScriptInterpreter
{
    /**
     * Assigned only when an interpreter could be created, so it stays null if Jacl is absent.
     */
    private static JaclScriptInterpreter instance;

    private static final String[] langs = new String[] { "TCL" };
    private static final String[] exts = new String[] { "tcl" };

    // Actual TCL interpreter
    private static Interp interpreter = null;

    static
    {
        // Check if Jacl interpreter available and if so instantiate
        // and register JaclScriptInterpreter with ScriptInterpreterManager
        Interp verifier = getInterpreter();
        if(verifier != null)
        {
            instance = new JaclScriptInterpreter();
            ScriptInterpreterManager.getInstance().registerScriptInterpreter(instance);
        }
    }

    private JaclScriptInterpreter()
    {
    }

    /**
     * Lazily creates the shared interpreter. If the class lookup fails, interpreter stays null, so
     * every later call tries the lookup again and returns null.
     */
    private static Interp getInterpreter()
    {
        if(interpreter == null)
        {
            try
            {
                Class.forName("tcl.lang.Interp");
                interpreter = new Interp();
            }
            catch(ClassNotFoundException e)
            {
                interpreter = null;
            }
        }
        return interpreter;
    }

    public void executeScript(String script)
        throws ScriptInterpreterException
    {
        try
        {
            getInterpreter().eval(script);
        }
        catch(TclException e)
        {
            String message;
            // completion code 1 is a Tcl error; look up the global errorInfo (flag 1)
            if(e.getCompletionCode() == 1)
            {
                try
                {
                    message = getInterpreter().getVar("errorInfo", null, 1).toString();
                }
                catch(TclException errorEx)
                {
                    // Used when errorInfo cannot be read; appends the interpreter's current result
                    // so some error text is still reported.
                    message = new StringBuffer("errorInfo variable not found, ")
                        .append(getInterpreter().getResult().toString()).toString();
                }
            }
            else
            {
                // Completion codes other than 1 have no errorInfo to consult, so the exception's
                // own text is used.
                message = e.toString();
            }

            throw new ScriptInterpreterException(message);
        }
    }

    public void executeFile(File script)
        throws ScriptInterpreterException
    {
        try
        {
            getInterpreter().evalFile(script.getPath());
        }
        catch(TclException e)
        {
            String message = null;
            if(e.getCompletionCode() == 1)
            {
                try
                {
                    message = getInterpreter().getVar("errorInfo", null, 1).toString();
                }
                catch(TclException errorEx)
                {
                    message = new StringBuffer("errorInfo variable not found, ")
                        .append(getInterpreter().getResult().toString()).toString();
                }
            }

            // Unlike executeScript, an empty errorInfo also falls back to the exception text, so
            // the thrown message is never empty.
            if(message == null || message.length() == 0)
            {
                message = e.toString();
            }
            throw new ScriptInterpreterException(message);
        }
    }

    /**
     * Hands out the static array itself, so a caller that edits it changes what the manager
     * matches against, case-insensitively.
     */
    public String[] getLanguageNames()
    {
        return langs;
    }

    public String[] getFileExtensions()
    {
        return exts;
    }
}
