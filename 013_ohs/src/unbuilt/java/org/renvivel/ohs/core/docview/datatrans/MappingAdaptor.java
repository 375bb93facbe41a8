/*
 * Translates String property values through two parallel arrays, from displayed text to internal
 * values when setting and back when reading. Lookup stops at the first equal entry, and a value
 * with no match passes through unchanged.
 */
package org.renvivel.ohs.core.docview.datatrans;

/**
 * MappingAdaptor allows you to specify a possibly nonlinear
 * mapping between Strings.
 */
public class MappingAdaptor extends ObjAdaptor {
    private String[] internal_;
    private String[] displayed_;

    public MappingAdaptor(String[] internal, String[] displayed) {
        super(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        // Index j pairs the two arrays, so they must be the same length; with internal {"M","F"}
        // and displayed {"Male","Female"}, "Female" becomes "F" and "F" displays as "Female".
        if ( internal.length != displayed.length ) {
            throw new IllegalArgumentException("MappingAdaptor: arrays of unequal length");
        }
        internal_ = internal;
        displayed_ = displayed;
    }

    public Object toMetaLevelObject(String propVal) {
        for ( int j = 0; j < displayed_.length; ++j ) {
            if ( displayed_[j].equals(propVal) ) {
                return internal_[j];
            }
        }
        // Text that matches no displayed entry is stored as typed, for example "Other" stays
        // "Other".
        return propVal;
    }

    public String fromMetaLevelObject(Object obj) {
        for ( int j = 0; j < internal_.length; ++j ) {
            if ( internal_[j].equals(obj) ) {
                return displayed_[j];
            }
        }
        return obj.toString();
    }
    /**
     * Filled on first use by the constructor's conditional expression, which caches the String
     * class so later calls skip Class.forName.
     */
    static Class stringClass;

    static Class classForName(String name) {
        try{
            return Class.forName(name);
        }catch( ClassNotFoundException e ){
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
