/*
 * Checks FrameList equality and its selectBy methods on three frames built from file names. setUp
 * rebuilds the frames and list before each test method, so changes one test makes never reach
 * another. Within a test, changes to f1, f2 or f3 are seen by every list holding that same object.
 */
package org.renvivel.cpl.test;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.FrameType;

/** Tests the {@link org.renvivel.cpl.FrameList} class. */
public class FrameListTest extends TestCase
{
    private Frame f1, f2, f3;
    private FrameList flist;

    public FrameListTest(String name)
    {
        super(name);
    }

    public void setUp()
    {
        f1 = new Frame(new File("f1.fits"));
        f2 = new Frame(new File("f2.fits"));
        f3 = new Frame(new File("f3.fits"));
        flist = new FrameList(new Frame[] { f1, f2, f3 });
    }

    public void testEquality()
    {
        FrameList other = new FrameList();
        Assert.assertTrue(!flist.equals(other));
        other.add(f2);
        // add(0, f1) inserts at the front, giving [f1, f2] before f3's copy is appended, so the
        // order matches flist.
        other.add(0, f1);
        // A separate Frame with f3's file, so later changes to f3 affect flist only.
        other.add(new Frame(f3.getFile()));
        Assert.assertEquals(flist, other);

        // tweaking a frame shared by both lists keeps them equal
        f2.setLevel(FrameLevel.FINAL);
        Assert.assertEquals(flist, other);
        // if we change a property in a frame, then
        // the frames change in equality
        f3.setGroup(FrameGroup.PRODUCT);
        Assert.assertTrue(!flist.equals(other));
    }

    public void testSelections()
    {
        // test that the methods for selecting individual frames from a
        // collection work correctly
        Assert.assertEquals(0, flist.selectByGroup(FrameGroup.RAW).size());
        Assert.assertEquals(0, flist.selectByLevel(FrameLevel.FINAL).size());
        Assert.assertEquals(0, flist.selectByType(FrameType.IMAGE).size());
        Assert.assertEquals(0, flist.selectByTag("GutenTag").size());
        Assert.assertEquals(0, flist.selectByTag("").size());
        // A null selector matches every frame, so each call returns the full list.
        Assert.assertEquals(flist, flist.selectByGroup(null));
        Assert.assertEquals(flist, flist.selectByLevel(null));
        Assert.assertEquals(flist, flist.selectByType(null));
        Assert.assertEquals(flist, flist.selectByTag(null));

        FrameList others = new FrameList();
        exerciseSelections(flist, others);
        others.add(f1);
        exerciseSelections(flist, others);
        others.add(f2);
        exerciseSelections(flist, others);
        others.add(f3);
    }

    /**
     * Marks every frame in others with one group, level, type and tag, then expects each selector
     * on flist to return exactly others. Marks persist between calls, so as others grows from [f1]
     * to [f1, f2], each call must still pick up the frames marked earlier.
     */
    private void exerciseSelections(FrameList flist, FrameList others)
    {
        for (Frame f : (Iterable<Frame>) others) {
            f.setGroup(FrameGroup.RAW);
            f.setLevel(FrameLevel.FINAL);
            f.setType(FrameType.IMAGE);
            f.setTag("GutenTag");
        }
        Assert.assertEquals(others, flist.selectByGroup(FrameGroup.RAW));
        Assert.assertEquals(others, flist.selectByLevel(FrameLevel.FINAL));
        Assert.assertEquals(others, flist.selectByType(FrameType.IMAGE));
        Assert.assertEquals(others, flist.selectByTag("GutenTag"));
    }

    public static TestSuite suite()
    {
        return new TestSuite(FrameListTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
