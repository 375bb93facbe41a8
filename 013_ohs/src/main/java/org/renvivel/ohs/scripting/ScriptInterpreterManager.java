package org.renvivel.ohs.scripting;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The manager of the system of Script Interpreters.
 * This class is a kind of intelligent "switch" that
 * knows about the Script Interpreters that are available
 * in the environment and selects the appropriate one
 * to be used.
 *
 * Its main task is to select the appropriate Script Interpreter
 * for a given language, or file type.  Which language or file type
 * it chooses obviously depends on which Script Interpreters are registered
 * with it.
 *
 * This class implements the Singleton pattern.
 *
 * @see ScriptInterpreter
 */
public class ScriptInterpreterManager {

	/**
	 * Registration order matters, because both select methods return the first interpreter that
	 * matches.
	 */
	private Vector interpreters = new Vector();
	private static ScriptInterpreterManager instance;
	
	private ScriptInterpreterManager(){}

	/**
	 * Get the singleton instance.
	 */
	public static ScriptInterpreterManager getInstance(){
		if(instance == null){
			instance = new ScriptInterpreterManager();
		}
		return instance;
	}
	
	public void registerScriptInterpreter(ScriptInterpreter si){
		// Duplicates are not checked. An interpreter registered twice has its names listed twice.
		interpreters.addElement(si);
	}

	//////////////////////////////////////////////////////////////
	/**
	 * Check to see if a particular Script Interpreter is
	 * currently available in the system.
	 * The check is based on the class names.
	 * So the driverName is actually a class name (as a string).
	 */	
	public boolean isRegistered(String driverName){
		boolean rc = false;
		Enumeration e = interpreters.elements();
		while(e.hasMoreElements()){
			ScriptInterpreter scrint = (ScriptInterpreter) e.nextElement();
			// Compares exact class names, so the name must be fully qualified and interface or
			// superclass names never match.
			if(driverName.equals(scrint.getClass().getName())){
				rc = true;
				break;
			}
		}	
		return rc;
	}

	public void deregisterScriptInterpreter(ScriptInterpreter si){
		interpreters.removeElement(si);
	}
	
	/**
	 * Select a Script Interpreter by the File Extension.
	 * This looks at all of the file extensions of all the
	 * Script Interpreters that have been registered until
	 * it finds one who's file extension matches the one
	 * it is looking for.  If none of the interpreters
	 * can handle this file extension then it returns null.
	 */
	public ScriptInterpreter selectInterpreterByFileExt(String ext){
		ScriptInterpreter rc = null;
		// A null or empty extension returns null without scanning. The extension is given without
		// a dot; "PY" matches "py", but ".py" does not.
		if(ext != null && ext.length() > 0){
			Enumeration e = interpreters.elements();
			while(e.hasMoreElements()){
				ScriptInterpreter scrint = (ScriptInterpreter)e.nextElement();
				String[] fileExts = scrint.getFileExtensions();
				for(int i=0;i<fileExts.length;i++){
					if(ext.equalsIgnoreCase(fileExts[i])){
						rc = scrint;
						break;
					}
				}
				// The inner break only leaves the extension loop; this check ends the scan over
				// interpreters.
				if(rc != null){
					break;
				}
			}
		}
		return rc;	
	}

	/**
	 * Select a Script Interpreter by the Language.
	 * This looks at all of the languages of all the
	 * Script Interpreters that have been registered and
	 * picks the first one that matches the one it is looking for.
	 * If none of the Script Interpreters can handle the requested
	 * language then it returns null.
	 */
	public ScriptInterpreter selectInterpreterByLanguage(String lang){
		ScriptInterpreter rc = null;
		Enumeration e = interpreters.elements();
		while(e.hasMoreElements()){
			ScriptInterpreter scrint = (ScriptInterpreter)e.nextElement();
			String[] langs = scrint.getLanguageNames();
			for(int i=0;i<langs.length;i++){
				// Case is ignored, so "tcl" matches "TCL". Unlike the extension lookup, lang must
				// not be null.
				if(lang.equalsIgnoreCase(langs[i])){
					rc = scrint;
					break;
				}
			}
			if(rc != null){
				break;
			}

		}
		return rc;	
	}


	/**
	 * Return all of the languages that are supported by
	 * any of the Script Interpreters registered.
	 */
	public String[] getLanguageNames(){
		String[] rc = null;
		Vector langVec = new Vector();
		Enumeration e = interpreters.elements();
		while(e.hasMoreElements()){
			ScriptInterpreter scrint = (ScriptInterpreter)e.nextElement();
			String[] langs = scrint.getLanguageNames();
			for(int i=0;i<langs.length;i++){
				// Names are collected in registration order, and duplicates are kept.
				langVec.addElement(langs[i]);
			}
		}
		rc = new String[langVec.size()];
		for(int i=0;i<rc.length;i++){
			rc[i] = (String) langVec.elementAt(i);
		}
		return rc;
	}

	/**
	 * Returns all of the file extensions that are supported by
	 * the Script Interpreters that have been registered.
	 */
	public String[] getFileExtensions(){
		String[] rc = null;
		Vector fileExtVec = new Vector();
		Enumeration e = interpreters.elements();
		while(e.hasMoreElements()){
			ScriptInterpreter scrint = (ScriptInterpreter)e.nextElement();
			String[] fExts = scrint.getFileExtensions();
			for(int i=0;i<fExts.length;i++){
				fileExtVec.addElement(fExts[i]);
			}
		}
		rc = new String[fileExtVec.size()];
		for(int i=0;i<rc.length;i++){
			rc[i] = (String) fileExtVec.elementAt(i);
		}
		return rc;
	}
	/**
	 * Returns all of the the Script Interpreters that have
	 * been registered.
	 */
	public Enumeration getInterpreters(){
		// The enumeration walks the live vector, so it reflects any later registrations or
		// removals.
		return interpreters.elements();
	}

	/**
	 * Load the Script Interpreter class with the given name, so that
	 * it can register itself, and report whether it is now registered.
	 */
	public boolean addScriptInterpreter(String className){
		boolean rc = true;
		try {
			// Loading the class runs its static initializer, which registers it when its library
			// is available. Any failure is swallowed, and the result comes only from isRegistered.
			Class.forName(className);
		} catch (Exception e){
		}
		
		rc = isRegistered(className);	
		return rc;
	}
	

	//////////////////////////////////////////////////////////////

	public static void main(String args[]){


	ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
	man.addScriptInterpreter("org.renvivel.ohs.scripting.JaclScriptInterpreter");
	// Lowercase works because language matching ignores case.
	ScriptInterpreter si = man.selectInterpreterByLanguage("tcl");
	if(si == null){
	    System.out.println("Script Interpreter is NULL");
	} else {
	    // args[0] must be given; it is the path of the script to run.
	    System.out.println("cmd: "+args[0]);

	    File script = new File(args[0]);

	    // list() returns null for anything that is not a directory, which is why the loop guards
	    // against null.
	    String files[] = script.list();
	    for(int i=0; files != null && i<files.length;i++){
		System.out.println("File ("+i+") "+files[i]);
	    }
	    System.out.println("File: "+script.getAbsolutePath());

	    StringBuffer scriptBuffer = new StringBuffer();
	    try {

		si.executeFile(script);

	    } catch (ScriptInterpreterException e){
		System.out.println("Error in script: "+ e.toString());
	    }
	}
	    
    }

	
	///////////////////////////////////////////////////////////////
}
