package org.renvivel.ohs.phrs.paneltool;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * This class defines how the calibrator rank should be treated.
 * The rank is defined as a non-negative integer.
 * It can also have an indefinite value expressed as the empty string.
 * The underlying database stores it as a signed integer number and
 * reserves a negative value to mean that it has not been specified.
 * So this class translates a negative value to the 'indefinite value'.
 * <p>
 * Any value passed back to the database should be an integer.
 * Otherwise a NumberFormatException will be thrown.
 * </p>
 */

public class RankType
    implements DbbDataType
{
    
    
    /**
     * Define the value of NULL - as a String.
     */
    public static final String NULL_VALUE = "";
    
    
    /**
     * Define a default value (for getDataTypeLength only).
     */
    private static final String DEFAULT_ = "-----";
    
    
    
    
    /**
     * Returns the default length.
     * This is required to define the size of the cells displaying this attribute.
     * The big problem here is that the maximum length is unknown - users can specify any rank.
     * @see org.renvivel.ohs.dbb.client.DbbDataType
     */ 
    public int getDataTypeLength()
    {
        // Fixed at 5 characters, the length of DEFAULT_, since ranks have no upper bound.
        return DEFAULT_.length();
    }
    
    
    
    
    /**
     * Returns data class - String.
     */
    public Class getDataType()
    {
        return String.class;
    }
    
    
    
    /**
     * Returns the database class of the 'rank' attribute - Integer.
     */
    public Class getDatabaseType()
    {
        return Integer.class;
    }
    
    
    
    
    /**
     * Converts from the Integer stored in the database to the String
     * representation; negative values become NULL_VALUE.
     */ 
    public String fromDatabaseData( Object o )
    {
        // The cast requires an Integer; any other type throws ClassCastException, and null throws
        // NullPointerException at the intValue call below.
        Integer intObject = (Integer)o;
        String stringObject;
        
        // Zero is a valid rank and is shown as "0"; only negative values read back as the empty
        // string.
        if ( intObject.intValue() < 0 )
        {
            stringObject = NULL_VALUE;
        }
        else
        {
            stringObject = intObject.toString();
        }
        
        return stringObject;
    }
    
    
    
    
    
    public Object toDatabaseData( String value )
    {
        // The empty NULL_VALUE is not mapped back to a negative number, so it throws
        // NumberFormatException just like any non-integer text.
        return new Integer( value );
    }
    
    
    
    
}
