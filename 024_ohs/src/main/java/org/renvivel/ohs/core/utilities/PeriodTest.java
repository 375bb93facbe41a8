/*
 * Unit tests for Period.periodVal, which maps a date to a period number. Each test sets a date on
 * a Calendar in the "MET" zone, passes its Date to a new Period, and checks either a fixed number
 * or that the number grows by one across a month boundary.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for computation of periods.
 */

public class PeriodTest extends TestCase {

    /**
     * The calendar is shared by the statements within a test; setUp clears it first so that only
     * the year, month and day set by the test count.
     */
    Calendar currCal_ = Calendar.getInstance(TimeZone.getTimeZone("MET"));

    public PeriodTest(String name) {
        super(name);
        // The log4j configuration property is set before any Period is created, so its logging is
        // configured from the given resource.
        System.setProperty("log4j.configuration", "org/renvivel/ohs/config/log4j.cf");
    }

    public void setUp() throws Exception {
        // Remove time, this will create ambiguities
		currCal_.clear();
    }
    
    public static TestSuite suite() {

        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(PeriodTest.class));
        return suite;
    }

    public void testPeriod68() {
        Period p = new Period();
        // feb 2002, 68th period
        currCal_.set(2002, Calendar.FEBRUARY, 01);
	    // 1 February 2002 must map to period 68.
	    Assert.assertEquals(p.periodVal(currCal_.getTime()), 68);
    }

    public void testPeriodLow() {
        Period p = new Period();
        // feb 1944, 0th period
        currCal_.set(1944, Calendar.FEBRUARY, 01);
	    // A date as early as February 1944 must give period 0.
	    Assert.assertEquals(p.periodVal(currCal_.getTime()), 0);
    }

    public void testPeriodChangeOct() {
        Period p = new Period();
        // The period number must rise by exactly one from 1 October to 1 November, and likewise
        // from 1 April to 1 May below.
        currCal_.set(1998, Calendar.OCTOBER, 01);
	    int periodVal = p.periodVal(currCal_.getTime());
        currCal_.set(1998, Calendar.NOVEMBER, 01);
	    Assert.assertEquals(periodVal+1,p.periodVal(currCal_.getTime()));
    }

   public void testPeriodChangeApr() {
        Period p = new Period();
        currCal_.set(1998, Calendar.APRIL, 01);
	    int periodVal = p.periodVal(currCal_.getTime());
        currCal_.set(1998, Calendar.MAY, 01);
	    Assert.assertEquals(periodVal+1,p.periodVal(currCal_.getTime()));
    }

    public static void main (String[] args) {
        TestRunner.run (new TestSuite(PeriodTest.class));

    }

}
