/*
 * Provides a Python script interpreter that registers itself with ScriptInterpreterManager when
 * the class loads, but only if a PythonInterpreter can be created. One shared interpreter is
 * created lazily. Every script and file runs in it, and Python errors come back as
 * ScriptInterpreterException.
 */
package org.renvivel.ohs.scripting;

import java.io.File;

import org.python.core.PyException;
import org.python.util.PythonInterpreter;

public class JPythonScriptInterpreter implements ScriptInterpreter {

  private static JPythonScriptInterpreter instance;
  private static final String[] langs = { "Python" };
  private static final String[] exts = { "py" };
  
  /**
   * Static and shared, so state left by one script stays visible to the scripts that run after it.
   */
  private static PythonInterpreter interpreter = null;

  static {
    // Loading the class is enough to register it; ScriptInterpreterManager.addScriptInterpreter
    // relies on this through Class.forName.
    if(getInterpreter() != null) {
      instance = new JPythonScriptInterpreter();
      ScriptInterpreterManager.getInstance().
        registerScriptInterpreter(instance);
    }
  }

  private static final PythonInterpreter getInterpreter() {
    // If the class lookup failed before, the field is still null, so each call tries again.
    if(interpreter == null) {
      try {
	// try to load the PythonInterpreter class:
	Class.forName("org.python.util.PythonInterpreter");
	
	// if everything went fine, get the interpreter instance
	interpreter = new PythonInterpreter();
      } catch (ClassNotFoundException ex) {
	// jPython was not present on the system
	interpreter = null;
      }
    }
    return interpreter;
  }

  public void executeScript(String scriptContent) throws ScriptInterpreterException {
    try {
      getInterpreter().exec(scriptContent);
    } catch(PyException ex) {
      // Only the exception text is carried over; the Python exception object is not kept.
      throw new ScriptInterpreterException(ex.toString());
    }
  }

  public void executeFile(File scriptFile) throws ScriptInterpreterException {
    try {
      getInterpreter().execfile(scriptFile.getPath());
    } catch(PyException ex)  {
      throw new ScriptInterpreterException(ex.toString());
    }
  }

  public String[] getLanguageNames() {
    return langs;
  }

  public String[] getFileExtensions() {
    return exts;
  }

  /**
   * The constructor is private, so only the static initializer creates the one registered
   * instance.
   */
  private JPythonScriptInterpreter() {
  }
}
