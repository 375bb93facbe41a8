/*
 * Tests Convert's sexagesimal and ISO date conversions. HH:MM:SS and DD:MM:SS strings are parsed
 * to milliarcseconds and formatted back, and checked with round trips, exact expected strings, and
 * inputs that must raise IllegalArgumentException. The ISO tests convert between seconds since
 * 1970 and "yyyy-MM-ddTHH:mm:ss" strings, and complete partial dates against a base date. setUp
 * fixes the default time zone before each test, and the ISO expectations depend on it.
 */
package org.renvivel.ohs.core.utilities;

import java.text.ParseException;
import java.util.TimeZone;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
* Driver for testing the Convert class
* 
*/

public class ConvertDriver extends TestCase {

    /**
     * Set default timezone to UTC to ensure predictable test results
     *
     */
    public void setUp() throws Exception {
        
        // JUnit runs setUp before every test method. With a zero-offset zone, 3600 seconds formats
        // as "1970-01-01T01:00:00". The change applies to the whole JVM and stays in effect for
        // tests that run later in the same suite.
        TimeZone.setDefault(TimeZone.getTimeZone("UT"));
    }

    public ConvertDriver(String name) {
        super(name);
    }

    /**
    * Returns a test suite containing all the tests defined in this class
    *
    */

    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(ConvertDriver.class));
        return suite;
    }

    /**
    * "All-Inclusive Stress Test (tm)"
    * 
    */

    public void test000() {

        // This test only requires that no IllegalArgumentException is thrown; the returned values
        // are discarded. Colon-separated and packed-digit forms are both accepted, with an
        // optional "+" for hours and "+" or "-" for degrees. Exactly 90 degrees is accepted with
        // either sign.
        try {
            //HH:MM:SS.sss +/- DD:MM:SS.sss tests
            String hhsss = "23:59:59.999";
            Convert.HHMMSSToMilliarcsec(hhsss); //- works OK
            hhsss = "+23:59:59.999";
            Convert.HHMMSSToMilliarcsec(hhsss); //- works OK too
            hhsss = "235959.999";
            Convert.HHMMSSToMilliarcsec(hhsss); //- works OK too
            hhsss = "+235959.999";
            Convert.HHMMSSToMilliarcsec(hhsss); //- works OK too
            String ddsss = "90:00:00";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK
            ddsss = "900000";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK too
            ddsss = "+90:00:00";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK
            ddsss = "+900000";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK too
            ddsss = "-90:00:00";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK
            ddsss = "-900000";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK too
            ddsss = "+471140.650";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK too
            ddsss = "+47:11:40.650";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK too
            ddsss = "-471140.650";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK too
            ddsss = "-47:11:40.650";
            Convert.DDMMSSToMilliarcsec(ddsss); //- works OK too
        } catch (IllegalArgumentException iae) {
            Assert.fail(iae.getMessage());
        }
    }

    /**
    * "All-Inclusive Stress Test (tm)"
    * 
    */

    public void testHHMMSS001() {

        int delta = 0, delta2 = 0;
        String str = null;

        // HH:MM:SS to milliarcsec
        // HH:MM.ss
        String[] v = { "12:34", "12:34:56", "12:34:56.789", "12", " 12",
            "  12", "     12", "123", "123.456", "2723.456", "12723.456",
            "123456.", "123456.0", "123456.789", "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9" };

        for (int i = 0; i < v.length; i++) {
            try {
                // Round trip: parse, format with milliarcsecToHHMMSS, parse again and compare the
                // two ints, so formatting must keep the full precision that parsing produced.
                delta = Convert.HHMMSSToMilliarcsec(v[i]);
                delta2 = Convert
                    .HHMMSSToMilliarcsec(Convert.milliarcsecToHHMMSS(delta));
                Assert.assertEquals("Conversion failed:", delta, delta2);

            } catch (IllegalArgumentException e) {
                Assert.fail(e.getMessage());
            }
        }
    }

    /**
     *  Test illegal HH:MM:SS inputs
     *
     */

    public void testHHMMSS002() {

        // Each string must be rejected: letters, a leading minus (which the hours parser refuses
        // although the degrees parser accepts it), 32 hours, 99 minutes or 99 seconds in both
        // colon and packed form, and a packed value with seven integer digits.
        String[] s = { "abcd", "1a2b3c.4d", "123.d4",
            "-12:34:56.789",
            " 32:34:56.789",
            " 12:99:56.789",
            " 12:34:99.789",
            "-123456.789",
            " 323456.789",
            " 129956.789",
            " 123499.789",
            "1234000.789"
        };
        for (int i = 0; i < s.length; i++) {
            try {
                Convert.HHMMSSToMilliarcsec(s[i]);
            } catch (IllegalArgumentException iae) {
                // A thrown exception is the expected outcome, so continue skips the Assert.fail
                // below; reaching that fail means the string was accepted.
                continue;
            }
            Assert.fail("Expected IllegalArgumentException with '" + s[i] + "'");
        }
    }

    /**
    * Another HH:MM:SS test 
    * 
    */

    public void testHHMMSS003() {

        int delta = 0;
        String str = null;
        // HH:MM:SS to milliarcsec
        // HH:MM.ss
        String[] v = { "12:34", "12:3", "12:34:56", "12:34:56.789", "12:",
            " 12", "  12:", "                         12:", "123",
            "\t\t12.3    ", "2" };
        // Expected outputs always have two-digit fields and three decimals, and the first
        // character is a blank for a non-negative value. Missing fields become zero: "12:" gives
        // 12:00:00.000 and "12:3" gives 12:03:00.000. Packed digits without a decimal point fill
        // from the hour, so "123" gives 12:30:00. "\t\t12.3", which has a point, is read as 12.3
        // seconds. Surrounding tabs and spaces are ignored.
        String[] w = { " 12:34:00.000", " 12:03:00.000", " 12:34:56.000",
            " 12:34:56.789", " 12:00:00.000", " 12:00:00.000",
            " 12:00:00.000", " 12:00:00.000", " 12:30:00.000",
            " 00:00:12.300", " 02:00:00.000" };
        for (int i = 0; i < v.length; i++) {
            try {
                delta = Convert.HHMMSSToMilliarcsec(v[i]);
                str = Convert.milliarcsecToHHMMSS(delta);
                Assert.assertEquals("Conversion failed:", w[i], str);
            } catch (IllegalArgumentException e) {
                Assert.fail(e.getMessage());
            }
        }
    }

    /**
    * A DD:MM:SS round-trip test 
    * 
    */

    public void testDDMMSS004() {

        int delta = 0, delta2 = 0;
        String str = null;

        // DD:MM:SS to milliarcsec
        // DD:MM.ss
        String[] v = { "66:34", "66:34:56", "66:34:56.789", "-12", " 12",
            "  -12", "     90:", "-1", "0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "-0", "-1", "-2", "-3", "-4", "-5", "-6", "-7",
            "-8", "-9" };

        for (int i = 0; i < v.length; i++) {
            try {
                // This is the same round trip as for hours, now with signed degrees, including
                // "-0" and negative single digits.
                delta = Convert.DDMMSSToMilliarcsec(v[i]);
                delta2 = Convert
                    .DDMMSSToMilliarcsec(Convert.milliarcsecToDDMMSS(delta));
                Assert.assertEquals("Conversion failed:", delta, delta2);

            } catch (IllegalArgumentException e) {
                Assert.fail(e.getMessage());
            }
        }
    }

    /**
     *  Test illegal DD:MM:SS inputs
     *
     */

    public void testDDMMSS005() {

        // Each must be rejected: letters, -90 degrees with extra minutes and seconds (which
        // exceeds 90 in magnitude), 91 degrees, 99 minutes or 99 seconds, and a seven-digit packed
        // value.
        String[] s = { "abcd", "-90:34:56.789", 
            " 91", " 12:99:56.789", " 12:34:99.789", "1234567"
        };
        for (int i = 0; i < s.length; i++) {
            try {
                Convert.DDMMSSToMilliarcsec(s[i]);
            } catch (IllegalArgumentException iae) {
                continue;
            }
            Assert.fail("Expected IllegalArgumentException with '" + s[i] + "'");
        }
    }

    /**
    * Yet Another DD:MM:SS test 
    * 
    */

    public void testDDMMSS006() {

        int delta = 0;
        String str = null;
        // DD:MM:SS to milliarcsec
        String[] v = { "-12:34", "12:34:56", "-12:34:56.789", "12:", " 12.1",
            "  12", "  12.", "              -12:", "-12:3", "-123", "-123.0",
            "-1", "-0:0:0.001" };
        // Negative results start with "-" and non-negative ones with a blank. "-123" fills from
        // the degrees and gives -12:30:00.000, whereas "-123.0" has a decimal point and becomes
        // -00:01:23.000, that is 123 seconds. "-0:0:0.001" keeps its minus sign even though the
        // degree field is zero.
        String[] w = { "-12:34:00.000", " 12:34:56.000", "-12:34:56.789",
            " 12:00:00.000", " 00:00:12.100", " 12:00:00.000",
            " 00:00:12.000", "-12:00:00.000", "-12:03:00.000",
            "-12:30:00.000", "-00:01:23.000", "-01:00:00.000",
            "-00:00:00.001" };
        for (int i = 0; i < v.length; i++) {
            try {
                delta = Convert.DDMMSSToMilliarcsec(v[i]);
                str = Convert.milliarcsecToDDMMSS(delta);
                Assert.assertEquals("Conversion failed:", w[i], str);
            } catch (IllegalArgumentException e) {
                Assert.fail(e.getMessage());
            }
        }
    }

    /**
     * Convert seconds to ISO date and compare with known ISO date 
     *
     */

     public void testISO000() throws ParseException {

        // These are seconds since 1970-01-01T00:00:00 in the zone set by setUp; for example, 3601
        // is one hour and one second after that, giving "1970-01-01T01:00:01".
        long[]   sec  = { 3600, 3601, 1022691456, 1234571490, 1002624750, 1014225054 };
        String[] date = { "1970-01-01T01:00:00",
                          "1970-01-01T01:00:01",
                          "2002-05-29T16:57:36",
                          "2009-02-14T00:31:30",
                          "2001-10-09T10:52:30",
                          "2002-02-20T17:10:54"   
        };
        
        for (int i = 0; i < sec.length; i++) {
            String isoDate = Convert.longToISODate(sec[i]);
            Assert.assertEquals("Conversion failed: ", date[i], isoDate);
        }        
    }


    public void testISO001() throws ParseException {

        // long to string to long must return the same count, starting with zero, the epoch itself.
        long[]   sec  = { 0, 1, 555555555, 1002617550 };

        for (int i = 0; i < sec.length; i++) {
            String isoDate = Convert.longToISODate(sec[i]);
            long   back    = Convert.ISOdateToLong(isoDate);
            Assert.assertEquals("long->string->long failed: ", sec[i], back);
        }
    }
    
    public void testISO002() throws ParseException {

        // None of these strings has fractional seconds, matching the format that longToISODate
        // produces in testISO000, so the string round trip can compare them exactly.
        String[] date = { "1970-01-01T01:00:00",
                                                    "1970-01-01T01:00:01",
                                  "2009-02-14T00:31:30",
                                  "2001-10-09T10:52:30"   
        };
                        
        for (int i = 0; i < date.length; i++) {
            String back = Convert.longToISODate(Convert.ISOdateToLong(date[i]));
            Assert.assertEquals("string->long->string failed: ", date[i], back);
        }        
    }  
    
    public void testISO003() throws ParseException {

        String[] date = { "1970-01-01T01:00:00",
                                                    "1990-10-16T01:01:01",
                                  "2009-02-14T00:31:30",
                                  "2001-10-09T10:52:30"   
        };
        
        // These values line up by index with date; 3600, for example, matches the first string,
        // one hour after the epoch.
        long[]   sec  = { 3600, 656038861, 1234571490, 1002624750 };
                        
        for (int i = 0; i < date.length; i++) {
            long back = Convert.ISOdateToLong(date[i]);
            Assert.assertEquals("Conversion failed: ", sec[i], back);
        }        
    }   

    /**
     * Try some progressively more difficult date strings
     *
     */

    public void testISO004() throws ParseException {
        String base = "1997-08-14T00:00:00";
        // Entries come in pairs: an input at an even index, followed by its expected completion.
        // Fields missing at the front are taken from base: "07" alone replaces the day, "10-07"
        // replaces the month and day, and "15T05" replaces the day and hour, with minutes and
        // seconds set to zero. Single-digit fields are padded ("1998-2-1" gives 1998-02-01), and a
        // fraction of a second is kept as given.
        String[] v = {
            "        07            ",
            "1997-08-07T00:00:00",
            "     10-07            ",
            "1997-10-07T00:00:00",
            "  1998-2-1            ",
            "1998-02-01T00:00:00",
            "1998-01-01            ",
            "1998-01-01T00:00:00",
            "        15T05         ",
            "1997-08-15T05:00:00",
            "        15T05:30      ",
            "1997-08-15T05:30:00",
            "        20T5:5:30.00  ",
            "1997-08-20T05:05:30.00",
            "     10-16T21:30      ",
            "1997-10-16T21:30:00",
            "1999-12-31T23:59:59.99",
            "1999-12-31T23:59:59.99"
        };

        String s,r;
        
        System.out.println("");
        for (int i = 0; i < v.length; i++) {
            s = v[i];
            // ++i takes the expected value, so together with the loop increment each iteration
            // advances by two; the array length must stay even.
            r = v[++i];
            s = Convert.completeISODateString(s,base);
            System.out.println(">>> '"+v[i-1]+"' '"+s+"' '"+r+"'");
            Assert.assertEquals("Completion failed: ", r, s);
        }        
    }

    
     /**
     * Try some illegal date completions
     *
     */

     public void testISO006() {
         String base = "1997-08-14T00:00:00";

         // Each must raise ParseException: a two-digit year, a date before 1970, a date in 2038, a
         // month written as text, a second of 61, and a string with every field out of range.
         String[] v = {
             "    98-2-1",
             "1969-12-31",
             "2038-01-01",
             "2001-Oct-09",
             "1999-12-31T23:59:61",
             "0001-55-55T66:66:66"
         };

         String s;
         
         for (int i = 0; i < v.length; i++) {
             s = v[i];
             try {
                 s = Convert.completeISODateString(s,base);
             }
             catch( ParseException pe ){// this is O.K.
                 continue;
             }
             // Reached only when completion succeeded; prints the input that was accepted and its
             // result before failing.
             System.out.println("This was not caught: '"+v[i]+"' '"+s+"'");
             Assert.fail("Expected ParseException with '" + v[i] + "'");
         }
     }

    /**
    * Runs all the tests defined in this class.
    *
    */

    public static void main(String[] args) {

        TestRunner.run(new TestSuite(ConvertDriver.class));
    } // main
}
