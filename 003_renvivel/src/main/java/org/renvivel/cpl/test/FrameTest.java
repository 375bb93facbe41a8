package org.renvivel.cpl.test;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameType;

public class FrameTest extends TestCase
{
    public FrameTest(String name)
    {
        super(name);
    }

    public void testFrame()
    {
        Frame f1 = new Frame(new File("f1.fits"));
        Frame f2 = new Frame(new File("f2.fits"));
        different(f1, f2);

        // equivalent files make the frames the same
        f1.setFile(new File("same.fits"));
        // Paths with and without a leading "./" must make the frames equal.
        f2.setFile(new File("./same.fits"));
        same(f1, f2);

        // try changing each property and make sure we
        // become different afterwards
        f1.setTag("testing");
        different(f1, f2);
        f2.setTag("testing");
        same(f1, f2);

        f1.setLevel(FrameLevel.INTERMEDIATE);
        different(f1, f2);
        f2.setLevel(FrameLevel.TEMPORARY);
        // Two different non-default levels must still compare unequal.
        different(f1, f2);
        // Restores equal levels; the later same(f1, f2) calls depend on it.
        f2.setLevel(FrameLevel.INTERMEDIATE);
        same(f1, f1); // paranoia

        f1.setGroup(FrameGroup.RAW);
        different(f1, f2);
        f2.setGroup(FrameGroup.PRODUCT);
        different(f1, f2);
        f2.setGroup(FrameGroup.RAW);
        same(f1, f2);

        f1.setType(FrameType.MATRIX);
        different(f1, f2);
        f2.setType(FrameType.TABLE);
        different(f1, f2);
        f2.setType(FrameType.MATRIX);
        same(f1, f2);
    }

    public void testFrameGroup()
    {
        // check the constants have the right strings
        Assert.assertEquals("CALIB", FrameGroup.CALIB.getName());
        Assert.assertEquals("PRODUCT", FrameGroup.PRODUCT.getName());
        Assert.assertEquals("RAW", FrameGroup.RAW.getName());
    }

    public void testFrameLevel()
    {
        // check the constants have the right strings
        Assert.assertEquals("FINAL", FrameLevel.FINAL.getName());
        Assert.assertEquals("INTERMEDIATE",
                FrameLevel.INTERMEDIATE.getName());
        Assert.assertEquals("TEMPORARY", FrameLevel.TEMPORARY.getName());
    }

    public void testFrameType()
    {
        // check the constants have the right strings
        Assert.assertEquals("IMAGE", FrameType.IMAGE.getName());
        Assert.assertEquals("MATRIX", FrameType.MATRIX.getName());
        Assert.assertEquals("TABLE", FrameType.TABLE.getName());
    }

    /** Asserts that the two frames are the same. */
    private static void same(Frame f1, Frame f2)
    {
        Assert.assertTrue(f1.equals(f2));
        // Equal frames must have equal hash codes, as the Object contract requires.
        Assert.assertTrue(f1.hashCode() == f2.hashCode());
        checkClone(f1);
    }

    /** Asserts that the two frames are not the same. */
    private static void different(Frame f1, Frame f2)
    {
        Assert.assertTrue(!f1.equals(f2));
        // Unequal frames may legally share a hash code, but for these inputs a match is treated as
        // a failure.
        Assert.assertTrue("hashcodes match - not necessarily wrong, but probably is",
                f1.hashCode() != f2.hashCode());
        checkClone(f1);
        checkClone(f2);
    }

    /**
     * Makes sure a cloned frame is equivalent to the original, also (as a by-
     * product!) testing that the copy constructor is functional.
     */
    private static void checkClone(Frame f1)
    {
        // Every same and different check also requires each frame to equal its copy.
        Frame f2 = new Frame(f1);
        Assert.assertEquals(f1, f2);
    }

    public static TestSuite suite()
    {
        return new TestSuite(FrameTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
