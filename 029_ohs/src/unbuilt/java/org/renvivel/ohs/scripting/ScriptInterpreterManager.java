package org.renvivel.ohs.scripting;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The ScriptInterpreterManager will be a Singleton Class
 *
 */

public class ScriptInterpreterManager {

  // Singleton instance
  private static ScriptInterpreterManager instance;
  /**
   * Registration order decides priority: lookups return the first interpreter that matches.
   */
  private Vector interpreters = new Vector();

  /**
   * Lazy creation without synchronization; concurrent first calls may create two instances.
   */
  public static ScriptInterpreterManager getInstance() {

    if(instance == null) {
      // Make a New Instance
      instance = new ScriptInterpreterManager();
    }
    return instance;
  }

  /**
   * Registers a Script Interpreter.
   */
  public void registerScriptInterpreter(ScriptInterpreter interp) {
    // Duplicates are not rejected, so registering twice lists the same languages twice.
    interpreters.addElement(interp);
  }

 /**
   * Is this Script Interpreter running
   */
  public boolean isRegistered(String interpClass) {
    boolean re = false;
    Enumeration en = interpreters.elements();

    while (en.hasMoreElements()) {
      ScriptInterpreter interp = (ScriptInterpreter)en.nextElement();
      String className = interp.getClass().getName();
      if(interpClass.equals(className)){
	re=true;
	break;
      }
    }
    return re;
  }

  /**
   * Deregister an Interpreter
   */
  public void deregisterScriptInterpreter(ScriptInterpreter interp) {
    interpreters.removeElement(interp);
  }

  /**
   * Select an Interpreter using the File Extension to decide.
   */
  public ScriptInterpreter selectInterpreterByFileExt(String fileExt) {
    ScriptInterpreter resultInterpreter = null;
    // A null or empty extension matches nothing and returns null.
    if(fileExt == null || fileExt.length() <= 0){
      // If its Null or empty.
      return(resultInterpreter);
    }
    Enumeration en = interpreters.elements();
    scriptLp:
    while (en.hasMoreElements()) {
      ScriptInterpreter interp = (ScriptInterpreter)en.nextElement();
      String[] exts = interp.getFileExtensions();
      for(int i=0; i<exts.length; i++) {
        // Extensions match case-insensitively, so "TCL" finds the "tcl" interpreter.
        if(fileExt.equalsIgnoreCase(exts[i])) {
          resultInterpreter = interp;
          break scriptLp;
        }
      }
    }
    return resultInterpreter;
  }

  /**
   * Select an Interpreter using the Language to decide.
   */
  public ScriptInterpreter selectInterpreterByLanguage(String lang) {
    ScriptInterpreter resultInterpreter = null;
    Enumeration en = interpreters.elements();
    scriptLp:
    while (en.hasMoreElements()) {
      ScriptInterpreter interp = (ScriptInterpreter)en.nextElement();
      String[] langs = interp.getLanguageNames();
      for(int i=0; i<langs.length; i++) {
        if(lang.equalsIgnoreCase(langs[i])) {
          resultInterpreter = interp;
          break scriptLp;
        }
      }
    }
    return resultInterpreter;
  }

  /**
   * Gets the languages that can be interpreted.
   */
  public String[] getLanguageNames() {
    String[] result = null;
    Vector langs = new Vector();
    Enumeration en = interpreters.elements();
    while (en.hasMoreElements())  {
      ScriptInterpreter interp = (ScriptInterpreter)en.nextElement();
      String[] s = interp.getLanguageNames();
      for(int i=0; i<s.length; i++) {
        langs.addElement(s[i]);
      }
    }
    result = new String[langs.size()];
    for(int i=0; i<result.length; i++) {
      result[i] = (String)langs.elementAt(i);
    }
    return result;
  }

  /**
   * Gets the file extensions that can be interpreted
   */
  public String[] getFileExtensions() {
    String[] result = null;
    Vector exts = new Vector();
    Enumeration en = interpreters.elements();
    while (en.hasMoreElements())  {
      ScriptInterpreter interp = (ScriptInterpreter)en.nextElement();
      String[] s = interp.getFileExtensions();
      for(int i=0; i<s.length; i++) {
        exts.addElement(s[i]);
      }
    }
    result = new String[exts.size()];
    for(int i=0; i<result.length; i++) {
      result[i] = (String)exts.elementAt(i);
    }
    return result;
  }

  /// Get list of interpreters that have been registered
  public Enumeration getInterpreters(){
    return(interpreters.elements());
  }

  /**
   *  Experimental method that tries to access a class for a
   * script and register it if needed.
   * Argument is the name of the JAVA Class that is actual Script Interpreter.
   */
  public boolean addScriptInterpreter(String interpreter) {
    // Every load failure is swallowed; the result depends only on whether the class registered
    // itself. A class whose interpreter is unavailable loads fine but reports false.
    boolean re=false;
    try{
      // Loading the class lets its static initializer register it
      Class.forName(interpreter);
    }catch (Exception e) {
      // Can't find Class or can't instantiate
    }
    re = isRegistered(interpreter);
    return(re);
  }

  // Test Program
  public static void main(String[] args){
    ScriptInterpreterManager scriptMgr = ScriptInterpreterManager.getInstance();
    String scrString = "org.renvivel.ohs.scripting.JaclScriptInterpreter";
    scriptMgr.addScriptInterpreter(scrString);
    ScriptInterpreter scr = scriptMgr.selectInterpreterByLanguage("tcl");
    if(scr == null){
      System.out.println("Script Interpreter is NULL");
    }else{
        // Expects a path argument; running with no arguments fails here.
        System.out.println("cmd: "+args[ 0 ]);
        // Test on a File
        File f = new File(args[0]);
        // list() returns null for plain files, which the loop guard handles.
        String[] stFile = f.list();
          for (int i=0; stFile!=null && i<stFile.length; i++){
          System.out.println("File ("+i+") "+stFile[i]);
        }
        // execute file
        System.out.println("File: "+f.getAbsolutePath());
        // Try a file
        StringBuffer stB = new StringBuffer();
        try{
          scr.executeFile(f);
        }catch(ScriptInterpreterException e){
          System.out.println("Error in script: "+e.toString());
        }
      }
  }

  /**
   * Private, so getInstance is the only way to obtain the manager.
   */
  private ScriptInterpreterManager() {
  }

}
