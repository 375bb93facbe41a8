package org.renvivel.cpl.jni;

/**
 * Loader of the recipe plug-in libraries. The native side (the dynamic loader the recipe
 * libraries are opened with) is not part of this program; this plain loader stands in for it
 * so the Java side runs: it starts up and loads nothing.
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
}
