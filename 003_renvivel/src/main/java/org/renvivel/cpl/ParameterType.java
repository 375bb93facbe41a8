/*
 * Ties each kind of recipe parameter to the Java class its values have.
 */
package org.renvivel.cpl;

/**
 * The type of the value of a recipe parameter.
 */
public enum ParameterType
{
    BOOL( Boolean.class ), INT( Integer.class ), DOUBLE( Double.class ), STRING( String.class );

    /**
     * Lets callers check or convert a value against the type.
     */
    private final Class<?> valueClass_;

    private ParameterType( Class<?> valueClass )
    {
        valueClass_ = valueClass;
    }

    /**
     * @return the class of the values of this type
     */
    public Class<?> getValueClass()
    {
        return valueClass_;
    }
}
