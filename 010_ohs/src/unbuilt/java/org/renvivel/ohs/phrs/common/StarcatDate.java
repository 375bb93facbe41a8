package org.renvivel.ohs.phrs.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * The starcat date class converts to/from STARCAT dates to java.util.Dates and
 * the values Strings.
 * 
 */
public class StarcatDate implements DbbDataType {
    /**
     * Revision control id.
     */
    private static final String rcsid = "$Id: StarcatDate.java,v 1.11 2004/02/17 11:16:24 jdoe Exp $";

    /**
     * The logger is keyed by this class, resolved once and cached in starcatDateClass.
     */
    private static Category stdlog_ = Category
            .getInstance(StarcatDate.starcatDateClass == null ? (StarcatDate.starcatDateClass = classForName("org.renvivel.ohs.phrs.common.StarcatDate"))
                    : StarcatDate.starcatDateClass);

    /**
     * Java and STARCAT dates start from different origins: Java from
     * Jan 1 1970; STARCAT from Jan 1 1980.
     * 
     * This value is in seconds, so it is 10 years in seconds.
     */
    static final long STARCAT_TO_UNIX_OFFSET = 315532800;

    /**
     * Medium, locale-dependent date style. The same format both prints and parses, so the strings
     * round-trip only under one locale.
     */
    static DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Converts a STARCAT date to a java.util.date.
     */
    public static Date fromStarcatDate(// the STARCAT date, which needs to be
        // converted
        long pStarcatDate) {
        // Seconds to milliseconds after shifting the origin. For example, a STARCAT value of 0
        // gives 315532800 s, which is 1 Jan 1980 UTC.
        return new Date((pStarcatDate + STARCAT_TO_UNIX_OFFSET) * 1000);
    }

    /**
     * Placeholder whose length is the length of this data type.
     */
    private static final String DEFAULT_ = "------------------";

    static Class starcatDateClass;

    static Class stringClass;

    static Class integerClass;

    /**
     * Gets the length of the JDBC database data type which represents this
     * field at the database.
     * 
     * It does not take resizing into account.
     */
    public int getDataTypeLength() {
        // 18, the length of the placeholder.
        return DEFAULT_.length();
    }

    /**
     * Gets the class of the data object which will be the value of this data
     * type.
     */
    public Class getDataType() {
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    /**
     * Gets the class of the database value of this data type.
     */
    public Class getDatabaseType() {
        return integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass;
    }

    /**
     * Converts the STARCAT date, which is a database Integer value, into a java
     * date String formatted with dateFmt.
     */
    public String fromDatabaseData(// STARCAT date, stored as an integer in
        // seconds
        Object pStarcatDate) {
        long theUtcDate = 0;
        // The database value has to be an Integer; any other type raises ClassCastException.
        long theStarcatDate = ((Integer) pStarcatDate).longValue();

        // The shared DateFormat is not thread-safe, so access to it is serialized.
        synchronized (StarcatDate.class) {
            return dateFmt.format(fromStarcatDate(theStarcatDate));
        }
    }

    /**
     * Converts a java.lang.String date string to a STARCAT date, a Long (which
     * matches a database integer).
     * 
     * Strings which cannot be parsed give 0.
     */
    public Object toDatabaseData(// The java date string, in the format of
        // dateFmt
        String pJavaTypeDate) {
        // Stays 0 for null or unparsable input, which is the STARCAT origin itself.
        long theUtcDate = 0;

        if (pJavaTypeDate != null) {
            String realDateStr = pJavaTypeDate.trim();
            try {
                // Trimmed first because DateFormat.parse rejects leading spaces.
                synchronized (StarcatDate.class) {
                    theUtcDate = convertDateToStarCatLong(dateFmt.parse(realDateStr));
                }
            } catch (ParseException pe) {
                // "true" and "false" are not dates but are not
                // reported as errors
                if (realDateStr.equals("true") || realDateStr.equals("false")) {
                    ;// do nothing
                } else {
                    stdlog_.warn("DATE CONV.ERR. while converting " + realDateStr, pe);
                }
            }
        }
        // A Long is returned even though getDatabaseType reports Integer.
        return new Long(theUtcDate);

    }

    /**
     * This method accepts a date object and returns the number of seconds
     * according to the STARCAT.
     */
    public static long convertDateToStarCatLong(java.util.Date c) {
        // Whole seconds are kept; milliseconds are dropped by the integer division.
        long d = (c.getTime()) / 1000;
        return d - STARCAT_TO_UNIX_OFFSET;
    }

    static Class classForName(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
