/*
 * Splits a Date into day of month, a month string from Convert.getMonth, and year, using
 * Calendar.getInstance with the default time zone and locale, and stores them in a plain mutable
 * holder.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds a date as day of month, month name and year.
 */
public class DateContainer {

	private int day_;

	private String month_;

	private int year_;

	public DateContainer(int day, String month, int year) {
		day_ = 0;
		month_ = "";
		year_ = 0;
		setDay(day);
		setMonth(month);
		setYear(year);
	}

	public void setDay(int day_) {
		this.day_ = day_;
	}

	public int getDay() {
		return day_;
	}

	public void setMonth(String month_) {
		this.month_ = month_;
	}

	public String getMonth() {
		return month_;
	}

	public void setYear(int year) {
		year_ = year;
	}

	public int getYear() {
		return year_;
	}
	
	// Static Functions
	
	public static DateContainer convertDate(Date dateObj)
	{
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(dateObj);
		
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, with January as 0, and is passed to Convert.getMonth
		// unchanged.
		int calendarMonth = cal.get(Calendar.MONTH);
		String month = Convert.getMonth(calendarMonth); 
		// Calendar.DATE is the day of the month, 1 to 31.
		int day = cal.get(Calendar.DATE);
		
		DateContainer date = new DateContainer(day, month, year);
		
		return date;
		
	}
}
