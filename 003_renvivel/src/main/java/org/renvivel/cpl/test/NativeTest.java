/*
 * Checks how LibraryLoader.loadLibrary resolves a name. The fully qualified name of a class that
 * implements RecipeLibrary yields an instance of that class. A plain name such as "giraffe" yields
 * a PluginLibrary. A class that is not a recipe library is rejected with an LTDLException whose
 * message mentions "no recipe library".
 */
package org.renvivel.cpl.test;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.PluginLibrary;

/**
 * Loads recipe libraries by name through the library loader: a Java library by its class name,
 * anything else as a plug-in library.
 */
public class NativeTest extends TestCase
{
    public NativeTest(String name)
    {
        super(name);
    }

    public void testLoadJavaLibrary() throws LTDLException
    {
        RecipeLibrary lib = new LibraryLoader().loadLibrary(TestLibrary.class.getName());
        // The loader must make an instance of the named class itself, not a wrapper around it.
        Assert.assertTrue(lib instanceof TestLibrary);
        Assert.assertNotNull(lib.getRecipe("mbias"));
    }

    public void testLoadPluginLibrary() throws LTDLException
    {
        RecipeLibrary lib = new LibraryLoader().loadLibrary("giraffe");
        Assert.assertTrue(lib instanceof PluginLibrary);
        Assert.assertEquals("giraffe", lib.getName());
    }

    public void testNoRecipeLibraryClass()
    {
        try {
            // String exists as a class but does not implement RecipeLibrary.
            new LibraryLoader().loadLibrary(String.class.getName());
            Assert.fail("a String loaded as a recipe library");
        }
        catch (LTDLException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("no recipe library"));
        }
    }

    public static TestSuite suite()
    {
        return new TestSuite(NativeTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
