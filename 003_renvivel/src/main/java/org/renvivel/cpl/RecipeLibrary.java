package org.renvivel.cpl;

/**
 * A library of recipes: the plug-ins of a native recipe library, or recipes written in Java.
 */
public interface RecipeLibrary
{
    /**
     * @return the name the library is loaded by again (a plug-in library's name, a Java library's
     *         class name)
     */
    String getName();

    /**
     * @return the recipes of the library, in order
     */
    Recipe[] getRecipes();

    /**
     * @param name a recipe name
     * @return the recipe of that name, or null if the library has none
     */
    Recipe getRecipe( String name );
}
