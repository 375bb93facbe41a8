/*
 * Wraps a named plug-in library whose recipe array is fetched once from the loader when it is
 * built, then served as a copy or by name lookup.
 */
package org.renvivel.cpl.jni;

import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.RecipeLibrary;

/**
 * A native recipe plug-in library, opened through the library loader. Its recipes are those the
 * loader finds in it.
 */
public class PluginLibrary implements RecipeLibrary
{
    private final String name_;
    private final Recipe[] recipes_;

    /**
     * Opens a plug-in library.
     *
     * @param name the library's name
     * @param loader the loader to open it with
     * @throws LTDLException if it cannot be opened
     */
    public PluginLibrary( String name, LibraryLoader loader ) throws LTDLException
    {
        name_ = name;
        recipes_ = loader.loadPlugins( name );
    }

    public String getName()
    {
        return name_;
    }

    public Recipe[] getRecipes()
    {
        // A shallow copy: callers may change the array they get without changing this library's,
        // but the Recipe objects are shared.
        return recipes_.clone();
    }

    public Recipe getRecipe( String name )
    {
        // Linear search returning the first recipe with an equal name, or null when none matches.
        for ( Recipe r : recipes_ ) {
            if ( r.getName().equals( name ) ) {
                return r;
            }
        }
        return null;
    }

    public String toString()
    {
        return name_;
    }
}
