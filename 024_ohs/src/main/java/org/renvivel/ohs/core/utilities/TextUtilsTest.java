/*
 * JUnit 3 tests for TextUtils string helpers, plus one check of commons-lang StringUtils.escape.
 * Each test builds an input, calls the helper and compares the result with a literal expectation.
 * The escape tests compare lengths first and then each character, so a failure points at the first
 * differing character. suite() and main let the class run on its own through the text runner.
 */
package org.renvivel.ohs.core.utilities;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.StringUtils;

public class TextUtilsTest extends TestCase {
    protected static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger.getLogger(TextUtilsTest.class);
    public TextUtilsTest(String text) {
        super(text);
    }

    private String dirname_ =
        "org" +File.separator
        +"eso"  +File.separator
        +"ohs"  +File.separator
        +"utilities" + File.separator
        +"test" + File.separator
        +"refdata" + File.separator;

    public void setUp() throws Exception {
    }

    public static TestSuite suite() {
        TestSuite suite =  new TestSuite();
        suite.addTest(new TestSuite(TextUtilsTest.class));
        return suite;
    }

    /**
     * Each form feed in the source must come out as a backslash followed by the letter f.
     */
    public void testEscapeBackslashString() throws Exception {

        String sourceStr = "abc\fdf\fdfadg";
        String endStr    = "abc\\fdf\\fdfadg";

        String intStr = StringUtils.escape(sourceStr);

        stdlog_.debug("source String " + sourceStr);
        stdlog_.debug("end    String " + endStr);
        stdlog_.debug("escapedString " + intStr);

        Assert.assertEquals(endStr.length(), intStr.length());

        for (int i = 0; i < endStr.length(); i++) {
            char expected = endStr.charAt(i);
            char actual   = intStr.charAt(i);
            Assert.assertEquals(expected,actual);
        }

    }

    /**
     * Every dollar sign gains a backslash before it, including one before a digit or inside a
     * word, which adds three characters here.
     */
    public void testEscapeDollarString() throws Exception {

        String  sourceStr = "abc $fdf $8 f$dfadg";
        String  endStr    = "abc \\$fdf \\$8 f\\$dfadg";
        String  intStr    = TextUtils.escapeDollarString(sourceStr);

        stdlog_.debug("source String " + sourceStr);
        stdlog_.debug("end    String " + endStr);
        stdlog_.debug("escapedString " + intStr);

        Assert.assertEquals(endStr.length(), intStr.length());

        for (int i = 0; i < endStr.length(); i++) {
            char expected = endStr.charAt(i);
            char actual   = intStr.charAt(i);
            Assert.assertEquals(expected,actual);
        }

    }
    /**
     * A lone backslash at the end has nothing after it, so revertEscapedString appends the
     * backslash itself and the input comes back unchanged.
     */
    public void testBackslashAtEnd() throws Exception {
        String inString = "abc\\";
        String outString = TextUtils.revertEscapedString(inString);
        Assert.assertEquals("Does not decode terminating backslash", inString, outString);
    }
    public void testDoubleQuotes() throws Exception {
        Assert.assertEquals("Does not decode double quotes", "abc\"",
                            TextUtils.revertEscapedString("abc\\\""));
    }


    public void testIsASCIIPrintable() {

        String goodAscii = "abcd";
        Assert.assertEquals("Reports non-existent non-ASCII char", -1,
                     TextUtils.isASCIIPrintable(goodAscii));

        // Character.MIN_VALUE is below 32 and is not a tab, line break or form feed, so index 4 is
        // reported.
        String malformedASCII1 = goodAscii + Character.MIN_VALUE;
        Assert.assertEquals("Does not report non-ASCII char", malformedASCII1.length()-1,
                     TextUtils.isASCIIPrintable(malformedASCII1));

        // A limit of 4 checks only indices 0 to 3, so the bad character at index 4 is never
        // reached.
        Assert.assertEquals("Check does not terminate at the specified length",  -1,
                            TextUtils.isASCIIPrintable(malformedASCII1,
                                                      malformedASCII1.length()-1));

    }


    public void testBreakString() {
        String temp;
        String result;

        temp = "abcd";
        result = "abcd";
        // The input has no space, so breakString returns the word whole even when it is longer
        // than the limit.
        Assert.assertEquals("\nbreakString/1.2 failed:", result, TextUtils.breakString(temp,2));
        Assert.assertEquals("\nbreakString/1.4 failed:", result, TextUtils.breakString(temp,4));
        Assert.assertEquals("\nbreakString/1.5 failed:", result, TextUtils.breakString(temp, 5));


        temp = "abcd fghi";
        result = "abcd\nfghi";
        // With limit 2 there is no space at or before index 1, so the first space, at index 4, is
        // used as the break.
        Assert.assertEquals("\nbreakString/2.2 failed:", result, TextUtils.breakString(temp,2));
        Assert.assertEquals("\nbreakString/2.4 failed:", result, TextUtils.breakString(temp,4));
        Assert.assertEquals("\nbreakString/2.5 failed:", result, TextUtils.breakString(temp, 5));


        // With limit 10, each line breaks at the last space at or before index 9. The 13-digit
        // token has no such space, so the next space after it is used and the token stays whole.
        temp = "abc abc abcd abcd abcde abcde 0123456789123 abcdef";
        result = "abc abc\nabcd abcd\nabcde\nabcde\n0123456789123\nabcdef";
        Assert.assertEquals("\nbreakString/3.10 failed:", result, TextUtils.breakString(temp, 10));
    }

    public void testArrayString() {
        String orig = "abcd,1234,acdb";
        String e1 = "abcd";
        String e2 = "1234";
        String e3 ="acdb";

        // The string is split on commas with trimming and then joined back, and the round trip
        // must reproduce the input.
        String [] arr = TextUtils.stringToStringArray(orig,",",true);

        Assert.assertEquals(e1, arr[0]);
        Assert.assertEquals(e2, arr[1]);
        Assert.assertEquals(e3, arr[2]);

        String str = TextUtils.arrayToString(arr,",", true);
        Assert.assertEquals(orig,str);
    }

    public static void main(String [] args) {
    TestRunner.run(new TestSuite(TextUtilsTest.class));
  }


}
