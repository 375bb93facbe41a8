/*
 * Drives TimeSpinModel and LocaleUtil through their main demos and through one direct field
 * update, capturing what the demos print to System.out and comparing it line by line.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import org.junit.Test;

/**
 * The time model has an hour, a minute and a second field, visited in turn.
 */
public class TimeSpinModelTest {

    /**
     * Swaps System.out for an in-memory stream while r runs and restores it in finally, so a
     * failing demo cannot leave the output redirected.
     */
    private static String run(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        // Dropping carriage returns lets callers split on \n whatever the platform line separator
        // is.
        return seen.toString().replace("\r", "");
    }

    @Test
    public void demoWalksHourMinuteSecondAndBackToHour() {
        String[] lines = run(new Runnable() {
            public void run() { TimeSpinModel.main(new String[0]); }
        }).split("\n");
        // Four lines: the hour range (max 23), the minute and second ranges (max 59), then the
        // hour range again.
        assertEquals(4, lines.length);
        assertEquals(true, lines[0].endsWith("max=23.0,wrap=false]"));
        assertEquals(true, lines[1].endsWith("max=59.0,wrap=false]"));
        assertEquals(true, lines[2].endsWith("max=59.0,wrap=false]"));
        assertEquals(lines[0], lines[3]);
    }

    @Test
    public void aFieldRangeSetsThatPartOfTheTime() {
        TimeSpinModel model = new TimeSpinModel();
        SpinRangeModel minutes = model.getRange(6);
        minutes.setValue(42);
        // The edited range is handed back through setRange, and the minute is then read both from
        // the Calendar and from a fresh getRange(6).
        model.setRange(6, minutes);
        assertEquals(42, model.getTime().get(Calendar.MINUTE));
        assertEquals(42.0, model.getRange(6).getValue(), 0);
    }

    @Test
    public void localeUtilSortsFieldsByTheirPlaceInTheLine() {
        assertEquals("1; 2; 3; 4; 5; 6; ", run(new Runnable() {
            public void run() { LocaleUtil.main(new String[0]); }
        }));
    }
}
