package org.renvivel.ohs.core.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Observing periods (ohs.utilities.Period): two a year, an odd period from
 * 1 May to 31 October, an even one from 1 November to 30 April; plus the
 * first and last day of a given period.
 */
public class Period extends org.renvivel.ohs.utilities.Period {

    public Period() {
        super();
    }

    public Period(String timezone) {
        super(timezone);
    }

    /**
     * Returns the first day (at midnight, MET) of period.
     */
    public static Date periodStartDateVal(int period) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("MET"));
        cal.clear();
        int year = ESO_ORIG + period / NUM_PERIODS_YEAR;
        if (period % NUM_PERIODS_YEAR == 1) {
            cal.set(year, Calendar.MAY, 1);
        } else {
            cal.set(year - 1, Calendar.NOVEMBER, 1);
        }
        return cal.getTime();
    }

    /**
     * Returns the last second (MET) of the last day of period.
     */
    public static Date periodEndDateVal(int period) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("MET"));
        cal.setTime(periodStartDateVal(period + 1));
        cal.add(Calendar.SECOND, -1);
        return cal.getTime();
    }
}
