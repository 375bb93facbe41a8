package org.renvivel.ohs.scripting;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Single registry of script interpreters. Interpreters add themselves from their static
 * initialisers. Lookups return the first match in registration order.
 */
public class ScriptInterpreterManager

{
    private ScriptInterpreterManager()
    {
    }

    /**
     * Registration order decides precedence when two interpreters claim the same language or
     * extension.
     */
    private Vector interpreters = new Vector();

    private static ScriptInterpreterManager instance;

    /**
     * Returns instance
     * @return  instance of the manager 
     */
    public static ScriptInterpreterManager getInstance()
    {
        // Created on first call. Registration from static initialisers relies on this lazy
        // creation.
        if(instance == null)
            instance = new ScriptInterpreterManager();

        return instance;
    }

    /**
     * Register an interpreter
     * @param interpreter interpreter to register
     */
    public void registerScriptInterpreter(ScriptInterpreter interpreter)
    {
        // No duplicate check is made, so registering twice lists the interpreter's names and
        // extensions twice.
        interpreters.addElement(interpreter);
    }

    /**
     * Checks if a particular interpreter is registered already
     * @param className class name of the interpreter
     */
    public boolean isRegistered(String className)
    {
        boolean found = false;
        Enumeration e = interpreters.elements();
        while(e.hasMoreElements())
        {
            ScriptInterpreter si = (ScriptInterpreter)e.nextElement();
            // Matches the exact fully qualified runtime class name, e.g.
            // "org.renvivel.ohs.scripting.JaclScriptInterpreter".
            if(className.equals(si.getClass().getName()))
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Deregister an interpreter
     * @param interpreter interpreter to unregister
     */
    public void deregisterScriptInterpreter(ScriptInterpreter interpreter)
    {
        // Vector.removeElement removes only the first occurrence that is equal.
        interpreters.removeElement(interpreter);
    }

    /**
     * Select an interpreter by its extension name
     * @param ext file extension name
     */
    public ScriptInterpreter selectInterpreterByFileExt(String ext)
    {
        ScriptInterpreter interpreter = null;
        // A null or empty extension returns null without searching. Matching ignores case, so
        // "TCL" finds the "tcl" entry. The extension is given without a dot.
        if((ext != null) && (ext.length() > 0))
        {
            boolean extFound = false;
            Enumeration enumer = interpreters.elements();
            while(enumer.hasMoreElements())
            {
                ScriptInterpreter currInterp = (ScriptInterpreter)enumer.nextElement();
                String[] interpExts = currInterp.getFileExtensions();
                for(int i = 0; i < interpExts.length; i++)
                {
                    if(ext.equalsIgnoreCase(interpExts[i]))
                    {
                        extFound = true;
                        interpreter = currInterp;
                        break;
                    }
                }
                // Stops at the first interpreter whose list matches, so earlier registrations win.
                if(extFound == true)
                    break;
            }
        }
        return interpreter;
    }

    /**
     * Get an interpreter by the desired language
     * @param lang language name
     */
    public ScriptInterpreter selectInterpreterByLanguage(String lang)
    {
        ScriptInterpreter interpreter = null;

        // lang is not null-checked. It must be non-null whenever any interpreter is registered.
        boolean langFound = false;
        Enumeration enumer = interpreters.elements();
        while(enumer.hasMoreElements())
        {
            ScriptInterpreter currInterp = (ScriptInterpreter)enumer.nextElement();
            String[] interpLang = currInterp.getLanguageNames();
            for(int i = 0; i < interpLang.length; i++)
            {
                if(lang.equalsIgnoreCase(interpLang[i]))
                {
                    langFound = true;
                    interpreter = currInterp;
                    break;
                }
            }
            if(langFound == true)
                break;
        }
        return interpreter;
    }

    /**
     * Return an array of supported languages
     * @return String[]
     */
    public String[] getLanguageNames()
    {
        String[] allNames = null;

        // Concatenates every interpreter's names in registration order. Duplicates are kept.
        Vector nameVector;
        nameVector = new Vector();
        Enumeration enumer = interpreters.elements();
        while(enumer.hasMoreElements())
        {
            ScriptInterpreter currInterp = (ScriptInterpreter)enumer.nextElement();
            String[] interpLang = currInterp.getLanguageNames();
            for(int i = 0; i < interpLang.length; i++)
                nameVector.addElement(interpLang[i]);
        }

        allNames = new String[nameVector.size()];
        for(int i = 0; i < allNames.length; i++)
            allNames[i] = (String)nameVector.elementAt(i);

        return allNames;
    }

    /**
     * Return an array of supported file extensions
     * @return String[]
     */
    public String[] getFileExtensions()
    {
        String[] allExts = null;

        Vector extVector;
        extVector = new Vector();
        Enumeration enumer = interpreters.elements();
        while(enumer.hasMoreElements())
        {
            ScriptInterpreter currInterp = (ScriptInterpreter)enumer.nextElement();
            String[] interpExt = currInterp.getFileExtensions();
            for(int i = 0; i < interpExt.length; i++)
                extVector.addElement(interpExt[i]);
        }

        allExts = new String[extVector.size()];
        for(int i = 0; i < allExts.length; i++)
            allExts[i] = (String)extVector.elementAt(i);

        return allExts;
    }

    /* will return a list of Interpreter objects */
    public Enumeration getInterpreters()
    {
        // Enumerates the registry Vector itself, not a copy.
        return interpreters.elements();
    }

    /**
     * Loads the named class so that it can register itself.
     * Returns true if an interpreter of that class is then registered.
     */
    public boolean addScriptInterpreter(String className)
    {
        int ret = 1;

        try
        {
            // Class.forName initialises the class, which runs its static block. That block is
            // where an interpreter such as JaclScriptInterpreter registers itself.
            Class.forName(className);
        }
        catch(Exception e)
        {
            // Doesn't really matter if no ScriptInterpreter class is there 
        }

        // The result depends on registration, not on loading. A class that loads but cannot create
        // its engine gives false.
        return isRegistered(className);
    }
}
