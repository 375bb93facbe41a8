package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * Converts ISO date strings entered in the doc view to long time values
 * and back, using Convert for the actual conversion.
 */
public class ISODateAdaptor extends ObjAdaptor {
    
    // --------------------------------------------------------------------

    /**
     * Constructor calls the base class specifying class of potential objects
     */
    public ISODateAdaptor() {
        super(long.class);
    }
    // --------------------------------------------------------------------
    /**
     * Constructor calls the base class specifying class of potential objects
     * and provides connection to the display object
     * @param obj the display object concerned
     * @param fieldName the name of the field
     */
    public ISODateAdaptor( final Object obj, final String fieldName ) {
        super( long.class, obj, fieldName );
    }
    
    // --------------------------------------------------------------------

    /**
     * @see ObjAdaptor#toMetaLevelObject( String )
     */
    public Object toMetaLevelObject(final String value) {
        if (value == null) {
            // Null and unparseable text both give a plain Object, not a Long.
            return new Object();
        }
        
        try {
            // Any exception from the conversion, not only a parse error, ends in the catch below.
            long converted = Convert.ISOdateToLong(value);
            return new Long(converted);
        } catch (Exception e) {
        return new Object(); // rubbish value
        }
    }

    // --------------------------------------------------------------------

    /**
     * @see ObjAdaptor#fromMetaLevelObject( Object )
     */
    public String fromMetaLevelObject(final Object obj) {
        // obj must be a Long, or the cast throws ClassCastException.
        return Convert.longToISODate((Long) obj);
    }
}
