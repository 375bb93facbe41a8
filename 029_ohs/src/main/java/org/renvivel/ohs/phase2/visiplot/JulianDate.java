package org.renvivel.ohs.phase2.visiplot;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class contains static members for converting java.Date to a Julian date
 * and for adding minutes to a date.
**/

public class JulianDate {

	// Get a logging Category
	private  static org.apache.log4j.Category stdlog_ =
		org.apache.log4j.Category.getInstance(JulianDate.class);

	/**
	 * An application queries to get the value for a julian date for the given
	 * date, having added <code>popNum</code> times <code>jinc</code> minutes
	 * (only when <code>popNum</code> is positive).
	*/

	public static double getJDC(Date date, int jinc, int popNum) {

		// The calendar uses UT

		java.util.GregorianCalendar gc = new GregorianCalendar(java.util.TimeZone.getTimeZone("UT"));
		gc.setTime(date);

		if (popNum > 0) {
			gc.add(GregorianCalendar.MINUTE, jinc * popNum);
		}

		int pjd_min = gc.get(Calendar.MINUTE);
		int pjd_hour = gc.get(Calendar.HOUR_OF_DAY);
		int pjd_day = gc.get(Calendar.DAY_OF_MONTH);
		int pjd_month = gc.get(Calendar.MONTH) + 1;
		int pjd_year = gc.get(Calendar.YEAR);
		int pjd_sec = gc.get(Calendar.SECOND);

		// Seconds are ignored; the time of day is kept in hours with minute resolution.
		double pjd = pjd_hour +((double)pjd_min / 60);

		double pjd_gdr = 0.0;
		// Gregorian correction terms apply only to years after 1585.
		if (pjd_year > 1585) { pjd_gdr = 1.0;}

		double pjd_e1 = -1.0 * Math.floor(7.0 * (Math.floor(((double)pjd_month + 9.0) / 12.0) + (double)pjd_year) / 4.0);
		double pjd_s = 1.0; if ((pjd_month - 9) < 0) {pjd_s = -1.0;}
		double pjd_e2 = -1.0 * Math.floor((Math.floor(((Math.floor((double)pjd_year + pjd_s * Math.floor(Math.abs(pjd_month - 9)/7.0)))/100.0)+1) * 3.0/4.0));

		// Worked check: for 2000-01-01 12:00 UT, e1=-3500, 275*1/9 gives 30, e2=-15, and the sum
		// is 2451545.0.
		pjd = pjd_e1 + Math.floor((275.0*(double)pjd_month)/9.0) +(double) pjd_day + (pjd_gdr * pjd_e2) + 1721027.0 + 2.0 * pjd_gdr + 367.0 * (double) pjd_year - .5 + (pjd/24.0d);

		return pjd;
	}

	/**
	 * This returns the Julian date in DAYS for the given date.
	 **/

	public static double getJDC(Date date) {
		return getJDC(date, 0, 0);
	}

	/**
	 * Return a date for the given date, having added "int" minutes
	**/

	public static Date getJDC(Date date, int min) {

		// The calendar uses UT

		java.util.GregorianCalendar gc = new GregorianCalendar(java.util.TimeZone.getTimeZone("UT"));
		gc.setTime(date);

		// A negative min moves the date backwards.
		gc.add(GregorianCalendar.MINUTE, min);
		return gc.getTime();

	}
	public static void main(String[] args) {
	}

	
}
