/*
 * Checks that getDateFormatDMY reads a day, an abbreviated month name and a two-digit year.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * Day, month name and year are read back as that date.
 */
public class DateConverterTest {

    @Test
    public void aDayMonthAndYearSeparatedBySpacesIsReadAsThatDate() {
        // The year "21" is expected to read as 2021.
        Date d = DateConverter.getDateFormatDMY("5 jan 21");
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        assertEquals(5, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
        assertEquals(2021, cal.get(Calendar.YEAR));
        // Validation must accept the month name with a capital letter too.
        assertTrue(DateConverter.validateDateFormatDMY("5 Jan 21"));
    }
}
