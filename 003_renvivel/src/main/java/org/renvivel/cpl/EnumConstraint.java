/*
 * Checks a parameter value against a fixed list of allowed values.
 */
package org.renvivel.cpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parameter constraint allowing one of a list of values.
 */
public class EnumConstraint implements ParameterConstraint
{
    private final List<Object> options_;

    public EnumConstraint( Object[] options )
    {
        options_ = new ArrayList<Object>();
        // Both constructors copy the given options, so later changes to the caller's array or list
        // leave the constraint unchanged.
        Collections.addAll( options_, options );
    }

    public EnumConstraint( List<?> options )
    {
        options_ = new ArrayList<Object>( options );
    }

    /**
     * @return the values allowed, in order
     */
    public List<Object> getOptions()
    {
        // A read-only view of the live list.
        return Collections.unmodifiableList( options_ );
    }

    public void checkValue( Object value ) throws ParameterValueException
    {
        // Matches with equals, so the type counts: an Integer 1 is not the option Long 1. A null
        // value passes only when null is one of the options.
        if ( !options_.contains( value ) ) {
            throw new ParameterValueException( "Value " + value + " is not one of " + options_ );
        }
    }

    public String getDescription()
    {
        return "one of " + options_;
    }
}
