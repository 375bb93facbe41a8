package org.renvivel.cpl.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.renvivel.cpl.EnumConstraint;
import org.renvivel.cpl.ParameterConstraint;
import org.renvivel.cpl.ParameterType;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.RangeConstraint;

/**
 * Tests functionality and expected behaviour of RangeConstraint and
 * EnumConstraint.
 */
public class ConstraintTest extends TestCase
{
    public ConstraintTest(String name)
    {
        super(name);
    }

    public void testEnumConstraint() throws ParameterValueException
    {
        // Test that the EnumConstraint behaves as expected
        // TODO: test when options contains null?
        // TODO: setOptions()?
        String[] animals = {"cow", "pig", "mouse"};
        List<String> animalList = Arrays.asList(animals);
        EnumConstraint con = new EnumConstraint(animals);
        // The array and List constructors must yield the same options and the same description.
        EnumConstraint con2 = new EnumConstraint(animalList);
        // Both sides are copied into ArrayLists so the comparison is by contents in order,
        // whatever collection getOptions returns.
        Assert.assertEquals(new ArrayList<String>(animalList),
                new ArrayList<Object>(con.getOptions()));
        Assert.assertNotNull(con.getDescription());
        Assert.assertEquals(new ArrayList<Object>(con.getOptions()),
                new ArrayList<Object>(con2.getOptions()));
        Assert.assertEquals(con.getDescription(), con2.getDescription());
        goodValue(con, "pig");
        goodValue(con, "cow");
        goodValue(con, "mouse");
        badValue(con, "sheep");
    }

    public void testRangeConstraint() throws ParameterValueException
    {
        // Test that the RangeConstraint behaves as expected
        int min = 23;
        int max = 801;
        Integer bot = new Integer(min);
        Integer top = new Integer(max);
        RangeConstraint con =
                new RangeConstraint(ParameterType.INT, bot, top);
        Assert.assertEquals(bot, con.getMinimum());
        Assert.assertEquals(top, con.getMaximum());
        // Both bounds are inclusive: 23 and 801 must pass, while 22 and 802 must be rejected.
        badValue(con, new Integer(min - 1));
        goodValue(con, new Integer(min));
        goodValue(con, new Integer(min + 1));
        goodValue(con, new Integer(max - 1));
        goodValue(con, new Integer(max));
        badValue(con, new Integer(max + 1));
    }

    /** Succeeds if and only if passed the valid value. */
    private void goodValue(ParameterConstraint p1, Object value)
            throws ParameterValueException
    {
        // Any ParameterValueException propagates and fails the calling test.
        p1.checkValue(value);
    }

    /** Succeeds if and only if passed the invalid value. */
    private void badValue(ParameterConstraint p1, Object value)
    {
        try
        {
            p1.checkValue(value);
            // Reached only if checkValue accepted the value, so acceptance fails the test.
            Assert.fail();
        }
        catch (ParameterValueException expected)
        {
            // this is expected behaviour!
        }
    }

    public static TestSuite suite()
    {
        return new TestSuite(ConstraintTest.class);
    }

    /** Allows this class to be run as an application. */
    public static void main (String[] args)
    {
        TestRunner.run (suite ());
    }
}
