package org.renvivel.cpl;

/**
 * A parameter of a recipe: a name, a type, a value (at first the default) and the constraint the
 * value must keep.
 */
public class Parameter
{
    private final String name_;
    private final ParameterType type_;
    private final String description_;
    private final Object default_;
    private final ParameterConstraint constraint_;
    private Object value_;

    /**
     * @param name the parameter's name
     * @param type the type of its value
     * @param description what it sets, in words
     * @param defaultValue its default value, of the type's value class
     * @param constraint the rule its value keeps (null: any value of the type)
     */
    public Parameter( String name, ParameterType type, String description, Object defaultValue,
                      ParameterConstraint constraint )
    {
        name_ = name;
        type_ = type;
        description_ = description;
        default_ = defaultValue;
        constraint_ = constraint;
        value_ = defaultValue;
    }

    /**
     * Copies a parameter with its current value.
     *
     * @param param the parameter to copy
     */
    public Parameter( Parameter param )
    {
        this( param.name_, param.type_, param.description_, param.default_, param.constraint_ );
        value_ = param.value_;
    }

    public String getName()
    {
        return name_;
    }

    public ParameterType getType()
    {
        return type_;
    }

    public String getDescription()
    {
        return description_;
    }

    public Object getDefault()
    {
        return default_;
    }

    public ParameterConstraint getConstraint()
    {
        return constraint_;
    }

    public Object getValue()
    {
        return value_;
    }

    /**
     * @param value the new value
     * @throws ParameterValueException if it is not of the parameter's type or breaks its
     *         constraint; the value stays as it was
     */
    public void setValue( Object value ) throws ParameterValueException
    {
        if ( !type_.getValueClass().isInstance( value ) ) {
            throw new ParameterValueException( "Value " + value + " of " + name_
                + " is not of type " + type_ );
        }
        if ( constraint_ != null ) {
            constraint_.checkValue( value );
        }
        value_ = value;
    }

    /**
     * Sets the value from its written form (as {@link #toString} of the value gives it).
     *
     * @param text the value in words
     * @throws ParameterValueException if the text is no value of the type, or breaks the
     *         constraint
     */
    public void setValueString( String text ) throws ParameterValueException
    {
        Object value;
        try {
            switch ( type_ ) {
            case BOOL:
                if ( !"true".equalsIgnoreCase( text ) && !"false".equalsIgnoreCase( text ) ) {
                    throw new ParameterValueException( "Value " + text + " of " + name_
                        + " is not true or false" );
                }
                value = Boolean.valueOf( text );
                break;
            case INT:
                value = Integer.valueOf( text.trim() );
                break;
            case DOUBLE:
                value = Double.valueOf( text.trim() );
                break;
            default:
                value = text;
            }
        }
        catch ( NumberFormatException e ) {
            throw new ParameterValueException( "Value " + text + " of " + name_
                + " is not of type " + type_ );
        }
        setValue( value );
    }

    public String toString()
    {
        return name_ + " = " + value_ + " (" + type_ + ")";
    }
}
