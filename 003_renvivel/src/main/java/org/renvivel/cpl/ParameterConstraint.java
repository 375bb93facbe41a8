package org.renvivel.cpl;

/**
 * A rule the value of a recipe parameter must keep.
 */
public interface ParameterConstraint
{
    /**
     * @param value a value
     * @throws ParameterValueException if the value breaks the rule
     */
    void checkValue( Object value ) throws ParameterValueException;

    /**
     * @return the rule in words
     */
    String getDescription();
}
