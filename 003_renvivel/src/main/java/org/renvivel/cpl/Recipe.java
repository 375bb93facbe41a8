/*
 * Holds a recipe's library, name, version and description, and leaves listing parameters and
 * running the recipe to subclasses. Identity covers only the name, the version and the library's
 * name. Two recipes count as the same even when they come from separate library objects loaded
 * under the same name.
 */
package org.renvivel.cpl;

import org.renvivel.cpl.jni.MessageListener;

/**
 * A recipe of a recipe library: a named, versioned reduction step with parameters that turns
 * input frames into product frames. Two recipes are equal when their library, name and version
 * are.
 */
public abstract class Recipe
{
    private final RecipeLibrary library_;
    private final String name_;
    private final String version_;
    private final String description_;

    /**
     * @param library the library holding the recipe
     * @param name the recipe's name
     * @param version its version
     * @param description what it does, in words
     */
    protected Recipe( RecipeLibrary library, String name, String version, String description )
    {
        library_ = library;
        name_ = name;
        version_ = version;
        description_ = description;
    }

    public RecipeLibrary getLibrary()
    {
        return library_;
    }

    public String getName()
    {
        return name_;
    }

    public String getVersion()
    {
        return version_;
    }

    public String getDescription()
    {
        return description_;
    }

    /**
     * @return new copies of the recipe's parameters, set to their defaults
     */
    public abstract Parameter[] getParameters();

    /**
     * Runs the recipe.
     *
     * @param params the parameters (null: the defaults)
     * @param frames the input frames
     * @param listener where the recipe's messages go (null: standard output and error)
     * @return the product frames, their files written
     * @throws CPLException if the recipe fails
     */
    public abstract FrameList execute( Parameter[] params, FrameList frames,
                                       MessageListener listener )
        throws CPLException;

    /**
     * Libraries are compared by name rather than by object, so a recipe found again through a new
     * loader equals the one it was saved from. The name must not be null, since it is dereferenced
     * here and in hashCode.
     */
    public boolean equals( Object o )
    {
        if ( !( o instanceof Recipe ) ) {
            return false;
        }
        Recipe r = (Recipe) o;
        // String.valueOf makes two null versions equal without a null check, because each becomes
        // the text "null".
        return name_.equals( r.name_ ) && String.valueOf( version_ ).equals( String.valueOf( r.version_ ) )
            && ( library_ == null ? r.library_ == null
                                  : r.library_ != null && library_.getName().equals( r.library_.getName() ) );
    }

    public int hashCode()
    {
        // Leaves the library out, which stays consistent with equals because equal recipes always
        // share name and version. Recipes that differ only by library simply share a hash code.
        return name_.hashCode() * 31 + String.valueOf( version_ ).hashCode();
    }

    public String toString()
    {
        return name_ + " v" + version_;
    }
}
