/*
 * Opens plug-in libraries by name through PluginLibrary and LibraryLoader. The library "test" must
 * open, report its name and list its recipes, while an empty name must fail with LTDLException.
 * This needs a loadable plug-in called "test".
 */
package org.renvivel.cpl.test;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.PluginLibrary;

/**
 * Opens plug-in libraries through the library loader.
 */
public class PluginLibraryTest extends TestCase
{
    public PluginLibraryTest(String name)
    {
        super(name);
    }

    /** @return the plug-in library "test" */
    public static PluginLibrary getTestLibrary() throws LTDLException
    {
        return new PluginLibrary("test", new LibraryLoader());
    }

    public void testOpen() throws LTDLException
    {
        PluginLibrary lib = getTestLibrary();
        Assert.assertEquals("test", lib.getName());
        // Only a non-null result is required; the recipe list may be empty.
        Assert.assertNotNull(lib.getRecipes());
    }

    public void testNoName() throws LTDLException
    {
        try {
            // No library has an empty name, so opening must fail before any recipe is read.
            new PluginLibrary("", new LibraryLoader());
            Assert.fail("a library with no name opened");
        }
        catch (LTDLException e) {
            // expected
        }
    }

    public static TestSuite suite()
    {
        return new TestSuite(PluginLibraryTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
