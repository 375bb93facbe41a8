package org.renvivel.ohs.scripting;

import java.io.File;

/**
 * A script interpreter (Jacl, JPython, ...) registered with the ScriptInterpreterManager, which
 * picks one by language name or script file extension.
 */
public interface ScriptInterpreter {

    /**
     * Executes the script given as text.
     */
    public void executeScript(String script) throws ScriptInterpreterException;

    /**
     * Executes the script held in a file.
     */
    public void executeFile(File scriptFile) throws ScriptInterpreterException;

    /**
     * The names of the languages this interpreter runs.
     */
    public String[] getLanguageNames();

    /**
     * The extensions (without the dot) of the script files this interpreter runs.
     */
    public String[] getFileExtensions();
}
