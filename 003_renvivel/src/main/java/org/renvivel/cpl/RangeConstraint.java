/*
 * Checks that a parameter value is an instance of the parameter type's value class and lies
 * between a minimum and a maximum, both included. It describes the allowed range in words for
 * error messages.
 */
package org.renvivel.cpl;

/**
 * A parameter constraint allowing the values from a minimum to a maximum, both included.
 */
public class RangeConstraint implements ParameterConstraint
{
    private final ParameterType type_;
    private final Comparable minimum_;
    private final Comparable maximum_;

    public RangeConstraint( ParameterType type, Comparable minimum, Comparable maximum )
    {
        type_ = type;
        minimum_ = minimum;
        maximum_ = maximum;
    }

    public Comparable getMinimum()
    {
        return minimum_;
    }

    public Comparable getMaximum()
    {
        return maximum_;
    }

    @SuppressWarnings( "unchecked" )
    public void checkValue( Object value ) throws ParameterValueException
    {
        if ( !type_.getValueClass().isInstance( value ) ) {
            throw new ParameterValueException( "Value " + value + " is not of type " + type_ );
        }
        // Both bounds are included: with minimum 1 and maximum 10, the value 10 gives
        // maximum_.compareTo(10) == 0, which is not below zero, so it passes. The type check above
        // runs first, so compareTo only ever receives a value of the type's class.
        if ( minimum_.compareTo( value ) > 0 || maximum_.compareTo( value ) < 0 ) {
            throw new ParameterValueException( "Value " + value + " is not " + getDescription() );
        }
    }

    public String getDescription()
    {
        return "from " + minimum_ + " to " + maximum_;
    }
}
