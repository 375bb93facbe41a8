/*
 * Runs TCL scripts through the Jacl interpreter. Each call creates a fresh interpreter and
 * publishes the scripting box to it as a global object. It then evaluates the initialisation files
 * in list order and then the scripts, all in that one interpreter, so procedures and variables
 * that setup files define are visible to later scripts. Any TCL failure stops evaluation and
 * becomes a ScriptInterpreterException, and the interpreter is disposed whether or not evaluation
 * failed.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class JaclScriptInterpreter implements ScriptInterpreter {

	private static final Logger LOG = Logger.getLogger(JaclScriptInterpreter.class);
	private static final String[] langs = { "TCL" };
	/**
	 * The verifier turns this single extension into the filter given to the script finder, so only
	 * files ending in ".tcl" are picked up.
	 */
	private static final String[] exts = { "tcl" };

	@Override
	public void executeScripts(ScriptingBox scriptingBox, List<File> initialisationFiles, List<File> scripts)
			throws ScriptInterpreterException {
		if (LOG.isDebugEnabled()) {
			Date current = new Date();
			LOG.debug(new StringBuilder("-> start executeScripts:").append(current).toString());
		}

		// Declared outside the try so the finally block can dispose it and handleError can read
		// its error variables.
		Interp interpreter = null;
		try {
			interpreter = new Interp();

			// expose the scriptingBox to the scripts as the global variable 'scriptingBox'
			TclObject refObj = ReflectObject.newInstance(interpreter, ScriptingBox.class, scriptingBox);
			// TCL.GLOBAL_ONLY stores the object at global scope, so code inside a TCL procedure
			// must declare scriptingBox global before using it.
			interpreter.setVar("scriptingBox", refObj, TCL.GLOBAL_ONLY);

			// run initialisation files:

			for (File nextInitialisationFile : initialisationFiles) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder("executing initialisation script: ").append(nextInitialisationFile)
							.toString());
				}
				// The first file that raises a TclException ends the loop; no later initialisation
				// file and no script runs after it.
				interpreter.evalFile(nextInitialisationFile.toString());
			}

			for (File nextScript : scripts) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder("executing script: ").append(nextScript).toString());
				}
				interpreter.evalFile(nextScript.toString());
			}
		} catch (TclException ex) {
			// handleError always throws, so the closing debug line below is reached only on
			// success; the finally block still disposes the interpreter before the exception
			// leaves.
			handleError(interpreter, ex);
		} finally {
			if (interpreter != null) {
				interpreter.dispose();
			}
		}
		if (LOG.isDebugEnabled()) {
			Date current = new Date();
			LOG.debug(new StringBuilder("<- end executeScripts:").append(current).toString());
		}
	}

	/**
	 * Builds the exception text from TCL state. For TCL.ERROR it uses the global errorInfo
	 * variable, which holds the error message plus the TCL call trace; if that variable cannot be
	 * read, it falls back to the interpreter result. Other completion codes, such as a stray break
	 * or return, use the exception's own text.
	 */
	private void handleError(Interp interpreter, TclException ex) throws ScriptInterpreterException {
		int compCode = ex.getCompletionCode();
		String exMsg;
		if (compCode == TCL.ERROR) {
			try {
				exMsg = interpreter.getVar("errorInfo", null, TCL.GLOBAL_ONLY).toString();
			} catch (TclException tclex) {
				exMsg = new StringBuilder("errorInfo variable not found, ").append(interpreter.getResult().toString())
						.toString();
			}
		} else {
			exMsg = ex.toString();
		}
		throw new ScriptInterpreterException(exMsg);
	}

	@Override
	public String[] getLanguageNames() {
		return langs;
	}

	@Override
	public String[] getFileExtensions() {
		return exts;
	}

}
