package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.docview.datatrans.LongAdaptor;
import org.renvivel.ohs.dfs.StorableObject;

/**
 * Adaptor class for the Database Id field of a GenericTransferObject.
 *
 */
public class
DbaseIdAdaptor
    extends LongAdaptor
{

/**
 * Set the adapted value from a <tt>Long</tt> object.
 * <b>This is a read-only field, this operation is not allowed.</b>
 *
 * @exception IllegalArgumentException when invoked
 */
public void
setValue( Object val )
{
    // Always throws, so callers cannot write the id back through this adaptor.
    throw new IllegalArgumentException( "DbaseIdAdaptor: write access not allowed" );
}


/**
 * Set read-write access. <b>This is a read-only field, this method is not
 * allowed</b> and will throw an exception when <code>b</code> is <tt>true</tt>.
 *
 * @param b the read-write flag.
 * @exception IllegalArgumentException if <code>b</code> is <tt>true</tt>.
 */
public void
setReadWrite( boolean b )
{
    // Read-only access (false) is accepted silently; only a request for write access throws.
    if ( b == true )
        throw new IllegalArgumentException( "DbaseIdAdaptor: write access not allowed" );
}


/**
 * Set the adapted value from an object entered in a JTextField.
 * @param obj equal to the <tt>toString</tt> of a <tt>Long</tt> object
 */
public Object
toMetaLevelObject( String obj )
{
    // The text is returned unchanged; no conversion to Long takes place here.
    return obj;
}


/**
 * Get the value to be set into the adaptee.
 * @return value to be set into adaptee.
 */
public Object
getRawValue()
{
    // The adaptee value must be a Long. Anything else throws ClassCastException, and a null value
    // throws NullPointerException on longValue().
    Long idLong = (Long)super.getRawValue();
    Config cfg = Config.getCfg();
    // Converts the unique id held by the adaptee into its table id, using the current Config
    // mapping.
    return new Long( cfg.uniqueToTableId(idLong.longValue()));
}


/**
 * Convert an object to it's display form in a JTextField.
 * @param obj any <tt>StorableObject</tt>
 * @return a String value
 */
public String
FROMmETAlEVELoBJECT( Object obj )
{
    // A missing object shows as an empty field instead of failing.
    if ( obj == null ) {
        return "";
    }
    // Any non-null argument must be a StorableObject, or the cast throws ClassCastException.
    return ((StorableObject)obj).getName();
}

}
