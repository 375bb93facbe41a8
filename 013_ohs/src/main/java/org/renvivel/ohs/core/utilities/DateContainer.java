package org.renvivel.ohs.core.utilities;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds a day of month, a month name and a year as separate values; the setters store them
 * unchecked.
 */
public class DateContainer
{
  private int day_ = 0;
  private String month_ = "";
  private int year_ = 0;
  
  public DateContainer(int day, String month, int year)
  {
    setDay(day);
    setMonth(month);
    setYear(year);
  }
  
  public void setDay(int day)
  {
    day_ = day;
  }
  
  public int getDay()
  {
    return(day_);
  }
  
  public void setMonth(String month)
  {
    month_ = month;
  }
  
  public String getMonth()
  {
    return(month_); 
  }
  
  public void setYear(int year)
  {
    year_ = year;
  }
  
  public int getYear()
  {
    return(year_);
  }
  
  public static DateContainer convertDate(Date dateObj)
  {
   // Uses the default time zone and locale, so the same Date can give a different day near
   // midnight. The 0-based month goes to DateConverter.getMonth as is.
   Calendar cal = Calendar.getInstance();
   
   //Set the calendar object to the date
   cal.setTime(dateObj);
   
   //Extract the integer for the year
   int year = cal.get(Calendar.YEAR);
   
   //get the month from 0 to 11
   int calendarMonth = cal.get(Calendar.MONTH);
   //get the string representation of the month
   String month = DateConverter.getMonth(calendarMonth);
   
   //get the integer for the day
   int day = cal.get(Calendar.DAY_OF_MONTH);
   
   //Create a date container for returning the day, month, year
   DateContainer date = new DateContainer(day,month,year);
   
   return(date); 
  }  
}
