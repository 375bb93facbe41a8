package org.renvivel.ohs.core.dbb.client;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class contain data types definitions to manage the way dates
 * are saved in the OCS DB
 *
 * NOTE: this class is tightly related to OCS Database
 * Different databases can have different types for
 * dates, and implementation of this interface is 
 * database dependent.
 */
public class StarcatDate implements DbbDataType {
    
    //--------------------------------------------------
    // CLASS MEMBERS
    //--------------------------------------------------
    static final private String rcsid =
    "$Id: StarcatDate.java,v 1.1 2004/11/15 08:30:57 jdoe Exp $";


   /**
    * The Class object is cached in starcatDateClass. classForName turns a missing class into
    * NoClassDefFoundError, so this static initializer handles no checked exception.
    */
   private static Logger stdlog_ = Logger.getLogger(
            ((StarcatDate.starcatDateClass!= null)
            ? StarcatDate.starcatDateClass
            : (StarcatDate.starcatDateClass = StarcatDate.classForName("org.renvivel.ohs.core.dbb.client.StarcatDate"))));



    /**
     * Offset in seconds between the OCS DB date origin (1980-01-01)
     * and the unix epoch
     */
    static final long STARCAT_TO_UNIX_OFFSET = 315532800L;
                                       // 3600 * 24 * ((365 * 8) + (366 * 2))

    /**
     * Format for date string representation (medium style)
     */
   static DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Default value when NULL is found in the database
     */
   static final private String DEFAULT_ = "------------------";

   /**
    * Keep these fields without initializers. The logger initializer above runs first and assigns
    * starcatDateClass, and an explicit "= null" here would run afterwards and reset it.
    */
   static Class starcatDateClass;
   static Class stringClass;
   static Class integerClass;





    //--------------------------------------------------
    // INSTANCE 
    //--------------------------------------------------

    /**
     * Transforms a long data that reflect the OCS DB 
     * date format (i.e. seconds since 1980-01-01) into a Date object.
     * NOTE: this method can be subject to changes in the OSS DB
     *       implementation.
     */
    static public Date fromStarcatDate(long val){
	//get Unix time
	long time = 
	    (val + STARCAT_TO_UNIX_OFFSET) * 1000; //unix seconds,
                // then msecs.
	Date d = new Date(time);
	// Example: val 0 gives (0 + 315532800) * 1000 = 315532800000 ms, which is 1980-01-01 00:00
	// UTC. Negative values give dates before 1980.
	return d;
    }

    /**
     * Returns the length of fields of this type
     *
     * @return length
     */
     public int getDataTypeLength() {
           // The field width is the length of the DEFAULT_ placeholder, not of any formatted date.
           return DEFAULT_.length();
         }
    
    /**
     * Return the Java Class that represent this DbbType for I/O
     * i.e. a String
     */
     public Class getDataType(){
	 // The I/O side is always a String, while the database side (getDatabaseType) is an Integer.
	 // Both classes are looked up once and cached.
	 return (stringClass!= null) ? stringClass : (stringClass = classForName("java.lang.String"));
     }
    
    /**
     * Return the Java Class that represents the date as stored in
     * the OCS Database
     */
     public Class getDatabaseType(){
	 return (integerClass!= null) ? integerClass : (integerClass = classForName("java.lang.Integer"));
     }

    
    /**
     * Creates a String representation of a date form a number
     * representing the date in terms of seconds since 1980-01-01
     *
     * @see java.text.DateFormat
     * 
     * @param value an Integer 
     * @return a string representing the date
     */
     public String fromDatabaseData(Object value) {

	 long date = 0;

         // A value that is not an Integer throws ClassCastException, and null throws
         // NullPointerException at longValue().
         Integer val = (Integer) value;

         date = val.longValue();

	 // The medium-style date format drops the time of day, so seconds within a day are lost in the
	 // string.
	 // The shared DateFormat is not thread-safe, so access to it is serialized.
	 String ret;
	 synchronized (StarcatDate.class) {
	     ret = dateFmt.format(fromStarcatDate(date));
	 }

	 return ret;
	 
     }

     
     /**
      * Convert a string representing a date into a
      * suitable format to be set in the DB.
      *
      * @param value string reppresenting a date
      * @return the date representation formatted as an Object
      */
     public Object toDatabaseData(String value) {

	 long val = 0;
	 // Null input, unparsable input and "true"/"false" all leave val at 0, which means 1980-01-01.
	 if(value != null) {
	     value = value.trim();
	     // This method can also be called with values that are not
	     // dates ("true"/"false"); no warning is logged for those.
	     try {
		 Date d;
		 synchronized (StarcatDate.class) {
		     d = dateFmt.parse(value);
		 }
		 val = convertDateToStarCatLong(d);
	     } catch (ParseException e){
		 if(!value.equals("true") && !value.equals("false"))
		     stdlog_.warn("DATE CONV.ERR. while converting " + 
				  value, e);
	     }
	 }
	 
	 // This is always a Long, whatever the input.
	 return new Long(val);
     }

     /**
      * Converts a date in a long that represents the date 
      * in terms of seconds since 1980-01-01.
      *
      * @param d a date
      */
     static public long convertDateToStarCatLong(Date d) {
	long time = d.getTime();

	// Integer division truncates milliseconds. Example: 315532800999 ms becomes 315532800 s, and
	// minus the offset gives 0.
	long val =
	    (time/1000) - STARCAT_TO_UNIX_OFFSET; 
	   // msecs to seconds 
	   // and to seconds since 1980-01-01 from unix-time-stamp

	return val;
     }
     /**
      * Turns the checked ClassNotFoundException into an Error so static field initializers can
      * call this.
      */
     static Class classForName(String className) {
       try {
         return(Class.forName(className));
       } catch(ClassNotFoundException e) {
         throw(new NoClassDefFoundError(e.getMessage()));
       }
     }


};
