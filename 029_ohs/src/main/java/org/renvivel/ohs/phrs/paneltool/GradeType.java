/*
 * Converts between the integer grade column and its one-decimal text: fromDatabaseData reads,
 * toDatabaseData writes, and the empty string and -1 stand for no grade.
 */
package org.renvivel.ohs.phrs.paneltool;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * This class defines how the grade of a run is treated. The database keeps
 * the grade as ten times its value, an integer (a grade of 2.5 is stored as
 * 25); a negative value means that no grade was given, shown as the empty
 * string. The grade is shown with one decimal.
 */
public class GradeType
    implements DbbDataType
{
    /**
     * Define the value of NULL - as a String.
     */
    public static final String NULL_VALUE = "";

    /**
     * Define a default value (for getDataTypeLength only).
     */
    private static final String DEFAULT_ = "-.-";

    public int getDataTypeLength()
    {
        return DEFAULT_.length();
    }

    public Class getDataType()
    {
        return String.class;
    }

    public Class getDatabaseType()
    {
        return Integer.class;
    }

    /**
     * Converts the stored grade (ten times the grade) to its String form;
     * negative values become NULL_VALUE.
     */
    public String fromDatabaseData( Object o )
    {
        // The number is first rounded to the nearest integer, so 24.6 becomes 25 and shows as 2.5.
        int tenths = Math.round(((Number)o).floatValue());
        if ( tenths < 0 )
        {
            return NULL_VALUE;
        }
        // Integer division and remainder split the tenths; for example 37 gives 3 and 7, shown as
        // 3.7.
        return (tenths / 10) + "." + (tenths % 10);
    }

    /**
     * Converts a grade typed by the user to the stored integer.
     */
    public Object toDatabaseData( String value )
    {
        if ( NULL_VALUE.equals( value ) )
        {
            return new Integer( -1 );
        }
        // Text such as 2.5 becomes 25; input that is not a number makes parseFloat throw
        // NumberFormatException.
        return new Integer( Math.round( Float.parseFloat( value ) * 10f ) );
    }
}
