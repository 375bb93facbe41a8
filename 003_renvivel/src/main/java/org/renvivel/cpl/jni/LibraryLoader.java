/*
 * Resolves a library name either as a Java class implementing RecipeLibrary or, when no such class
 * can be loaded, as a plug-in library whose recipes come from loadPlugins. Only a null or empty
 * name makes loadPlugins throw; any other name gives an empty array.
 */
package org.renvivel.cpl.jni;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/**
 * Loader of the recipe plug-in libraries. The native side (the dynamic loader the recipe
 * libraries are opened with) is not part of this program; this plain loader stands in for it
 * so the Java side runs: it starts up and finds no native plug-ins. Recipe libraries written in
 * Java are loaded by their class name.
 */
public class LibraryLoader
{
    /**
     * Starts the loader.
     *
     * @throws LTDLException if the loader cannot start
     */
    public LibraryLoader() throws LTDLException
    {
    }

    /**
     * @param name a plug-in library's name
     * @return the recipes of its plug-ins: none, there is no native loader
     * @throws LTDLException if the library cannot be opened
     */
    public Recipe[] loadPlugins( String name ) throws LTDLException
    {
        if ( name == null || name.length() == 0 ) {
            throw new LTDLException( "No library name" );
        }
        return new Recipe[ 0 ];
    }

    /**
     * Loads a recipe library by the name it gives ({@link RecipeLibrary#getName}): the class of
     * a Java recipe library (built with no arguments), else a plug-in library.
     *
     * @param name the library's name
     * @return the library
     * @throws LTDLException if it cannot be loaded
     */
    public RecipeLibrary loadLibrary( String name ) throws LTDLException
    {
        Class<?> c = null;
        try {
            // A name that is not a loadable class, or whose class fails to link, is handed to
            // PluginLibrary. For example Class.forName("") fails, and the PluginLibrary
            // constructor then calls loadPlugins(""), which throws "No library name".
            c = Class.forName( name );
        }
        catch ( ClassNotFoundException e ) {
            return new PluginLibrary( name, this );
        }
        catch ( LinkageError e ) {
            return new PluginLibrary( name, this );
        }
        // A class that is found but does not implement RecipeLibrary is rejected, not treated as a
        // plug-in.
        if ( !RecipeLibrary.class.isAssignableFrom( c ) ) {
            throw new LTDLException( name + " is no recipe library" );
        }
        try {
            // Needs an accessible no-argument constructor; any failure making the instance is
            // rethrown as LTDLException with the cause's text.
            return (RecipeLibrary) c.newInstance();
        }
        catch ( Exception e ) {
            throw new LTDLException( "Cannot make recipe library " + name + ": " + e );
        }
    }
}
