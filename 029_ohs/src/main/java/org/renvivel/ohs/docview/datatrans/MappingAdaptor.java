package org.renvivel.ohs.docview.datatrans;

/**
 * String Adaptor that maps internal values to displayed values
 */
public class MappingAdaptor extends ObjAdaptor {

    /**
     * parse a string and build an object
     *
     * @param val the string value to be parsed
     * @return the object
     */
    public Object toMetaLevelObject(String val) {
        // Entries are matched by position, so displayed_[i] stands for internal_[i]. With
        // duplicate entries the first one wins, and text that matches no entry is passed through
        // unchanged.
        for (int i = 0; i < displayed_.length; i++) {
            if (displayed_[i].equals(val)) {
                return (internal_[i]);
            }
        }
        return (val);
    }

    /**
     * build a string from an object
     *
     * @param obj the object
     * @return a string
     */
    public String fromMetaLevelObject(Object obj) {

        for (int i = 0; i < internal_.length; i++) {
            // A null value that matches no entry reaches toString below and throws.
            if (internal_[i].equals(obj)) {
                return (displayed_[i]);
            }
        }
        return (obj.toString());
    }

    /**
     * constructor
     */
    public MappingAdaptor(String[] internal, String[] displayed) {
        super(String.class);

        // Both arrays must have the same length, because each index pairs one internal value with
        // one displayed value.
        if (internal.length != displayed.length) {
            throw new IllegalArgumentException("MappingAdaptor: arrays of unequal length");
        }

        internal_ = internal;
        displayed_ = displayed;
    }

    /** translation */
    private String[] internal_;
    private String[] displayed_;

}
