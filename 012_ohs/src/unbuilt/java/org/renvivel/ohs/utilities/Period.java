package org.renvivel.ohs.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calculates the eso period.
 * It works out from the current date and time.
 */
public class Period
{


   /**
    *converts to time zone MET and works out the eso period.
    */
  public static int getCurrentPeriod()
  {

    Calendar calendar= Calendar.getInstance
    (TimeZone.getTimeZone("MET"));
    calendar.setTime(new Date());
    // Calendar.MONTH is zero-based, so 4 is May and 10 is November; two periods a year, e.g. June
    // 2010 gives 84 + 1 = 85.
    int period = ((calendar.get(Calendar.YEAR)-2000)*2+64);
    if(calendar.get(Calendar.MONTH)>=10)
    {
      period+=2;
    }
    else if(calendar.get(Calendar.MONTH)>=4)
    {
      period++;
    }
    return period;
  }

}
