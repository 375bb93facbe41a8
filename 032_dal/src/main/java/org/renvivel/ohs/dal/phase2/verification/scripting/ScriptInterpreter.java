package org.renvivel.ohs.dal.phase2.verification.scripting;

import java.io.File;
import java.util.List;

/**
 * Allows multiple languages to be used to verify OBs.
 */
public interface ScriptInterpreter {
    /**
     * Runs the initialisation files and then the scripts, with the scripting box available to them.
     */
    public void executeScripts(ScriptingBox scriptingBox, List<File> initialisationFiles, List<File> scripts)
            throws ScriptInterpreterException;

    /**
     * Names of the languages this interpreter supports, such as "TCL".
     */
    public String[] getLanguageNames();

    /**
     * Extensions without a leading dot; the finder adds the dot.
     */
    public String[] getFileExtensions();
}
