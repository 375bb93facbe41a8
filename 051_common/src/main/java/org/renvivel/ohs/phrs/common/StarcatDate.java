package org.renvivel.ohs.phrs.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * StarcatDate  <br>
 *   Class used to translate date fields from the Database to the
 *   gui. 
 */
public class StarcatDate implements DbbDataType
{


    private static final String rcsid = "$Id: StarcatDate.java,v 1.9 2003/12/19 08:23:02 jdoe Exp $";




    /**
    * Logging & tracing localization name
    */
    private static Category stdlog_ = Category.getInstance(StarcatDate.class);
    /**
    *   The Starcat time starts at 01-01-80 (midnight is 0000000000),
    *   Java time at 01-01-1970 (midnight is 0000000000).
    *   Offset in seconds between the two.
    */
     static final long STARCAT_TO_UNIX_OFFSET = 315532800L; 


    /**
    *   Returns the gregorian calendar date of the STARCAT date in milliseconds
    *   @param long 
    *   @return Date (milliseconds)
    */
    private Date fromStarcatDate(long starcatDate)
    {
      // Starcat seconds plus the offset give Unix seconds, and times 1000 gives the milliseconds
      // Date expects. The offset is 3652 days (ten years with two leap days) times 86400. Starcat
      // 0 becomes 1980-01-01 00:00 UTC.
      long unixDate = starcatDate + STARCAT_TO_UNIX_OFFSET;
      Date date = new Date(unixDate*1000L);  
      return date;
    }


   /**
    *  Implementation of the DbbDataType
    */
    public int getDataTypeLength()
    { 
      // 18, the length of DEFAULT_.
      return DEFAULT_.length();
    }

    /**
    *  Implementation of the DbbDataType
    */
     public Class getDataType()
     {
      return String.class;
     }

    /**
    *  Implementation of the DbbDataType  returns type Integer
    */
     public Class getDatabaseType()
     {
      return Integer.class;
     }

    /**
    *  Implementation of the DbbDataType
    */
   public String fromDatabaseData(Object data)
   {
     long starcatDate = 0;
     
     // data must be a non-null Integer. Null throws NullPointerException and other types throw
     // ClassCastException.
     starcatDate = ((Integer) data).longValue();
     Date date = fromStarcatDate(starcatDate);  
     // Only the date is shown, in the default locale and time zone. dateFmt is one shared
     // DateFormat, which is not thread-safe, so access to it is serialized.
     synchronized (StarcatDate.class) {
       return dateFmt.format(date);
     }
    }


   /**
    *  Date format used to display and parse the dates.
    */
    static DateFormat dateFmt =  DateFormat.getDateInstance(DateFormat.MEDIUM);

   /**
    *  Implementation of the DbbDataType
    */
   public  Object toDatabaseData(String columnData)
   {
     // Null or unparseable text yields 0, the Starcat epoch, rather than an error.
     long starcatTime = 0; 
     if(columnData != null)
     {
      columnData = columnData.trim();
      try{
        Date date;
        synchronized (StarcatDate.class) {
          date = dateFmt.parse(columnData);
        }
        starcatTime = convertDateToStarCatLong(date);
      }catch(ParseException e)
       {
 	     // The strings true and false also fail to parse but are not logged.
 	     if(!(columnData.equals("true") || columnData.equals("false")) )
           stdlog_.warn("DATE CONV.ERR. while converting "+columnData, e);
       } 
    }
     
    
    return new Long(starcatTime); 
   }


   /**
    *  Converts from one data type to another.
    *
    *  @param  Date date, 
    *  @return long (the starcat date) 
    */ 
   public static long convertDateToStarCatLong(Date date)
   {
 	   // We have now the java seconds, the starcat is based on 1980
 	   // take the offsets form statcat into account.
 	   long starcat = (date.getTime()/1000L) -  STARCAT_TO_UNIX_OFFSET;
	   // Integer division drops the milliseconds. A parsed date is midnight in the default time
	   // zone, so outside UTC the result differs from UTC midnight by the zone offset.
	   return starcat;
   }


    /**
    * The default value. The length of this string 
    * is the datatype length
    */
    private final static String DEFAULT_ = "------------------";

}
