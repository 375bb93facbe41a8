/*
 * Provides an interpreter whose executeScripts does nothing and returns normally, so no
 * initialisation file or script runs; both name accessors return null.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting;

import java.io.File;
import java.util.List;

public class JPythonScriptInterpreter implements ScriptInterpreter {

	@Override
	public void executeScripts(ScriptingBox scriptingBox, List<File> initialisationFiles, List<File> scripts)
			throws ScriptInterpreterException {
		// not implemented
	}

	@Override
	public String[] getFileExtensions() {
		return null;
	}

	@Override
	public String[] getLanguageNames() {
		return null;
	}
}
