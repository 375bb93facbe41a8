package org.renvivel.cpl.test;

import javax.swing.Icon;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.gui.Icons;

/** Checks that various miscellaneous icons load OK. */
public class IconsTest extends TestCase
{
    public IconsTest(String name)
    {
        super(name);
    }

    public void testIcons() 
    {
        checkIcon(Icons.ARROW_EES);
        checkIcon(Icons.ARROW_ES);
        checkIcon(Icons.ARROW_SE);
        checkIcon(Icons.ARROW_S);
        checkIcon(Icons.ARROW_WS);
        checkIcon(Icons.EXECOK);
        checkIcon(Icons.EXECERR);
    }
    
    /**
     * Makes sure the icon is defined (height greater than one and sane) on
     * repeated calls.
     */
    private void checkIcon(Icon i)
    {
        // test is not foolproof .. 2x2 icon, for example.
        int sameHeight1 = i.getIconHeight();
        // Height is read twice to check that it stays sane on repeated calls, not only on first
        // load.
        int sameHeight2 = i.getIconHeight();
        Assert.assertTrue(sameHeight1 > 1);
        Assert.assertTrue(sameHeight2 > 1);
        // The 10000 bound rejects absurd sizes, while a height of 1 or less counts as undefined.
        Assert.assertTrue(sameHeight1 < 10000);
        Assert.assertTrue(sameHeight2 < 10000);
    }

    public static TestSuite suite()
    {
        return new TestSuite(IconsTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
