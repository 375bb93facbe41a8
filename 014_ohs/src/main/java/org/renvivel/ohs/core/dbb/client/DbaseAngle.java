package org.renvivel.ohs.core.dbb.client;

import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * Transform a angle expressed in the form -00:00:00.000 in digits and vice
 * versa. Fields defaults 0.
 */
public abstract class DbaseAngle implements DbbDataType {

    private static final long serialVersionUID = 1L;

    private ObjectAdaptor adaptor;

    /**
     * static final String DEFAULT_ANGLE_ is the general angle format; its
     * length is the display length of the data type.
     */
    private static final String DEFAULT_ANGLE_ = "-00:00:00.000";

    public DbaseAngle() {
    }

    /**
     * With the no-argument constructor the adaptor stays null, and getAdaptor returns null.
     */
    public DbaseAngle(ObjectAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataTypeLength()
     */
    public int getDataTypeLength() {
        // 13, the length of DEFAULT_ANGLE_.
        return DEFAULT_ANGLE_.length();        
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataType()
     */
    public Class<String> getDataType() {
        return String.class;
    }

    public Class<Integer> getDatabaseType() {
        return Integer.class;
    }

    public String fromDatabaseData(Object obj) {
        // Only IllegalArgumentException is caught below; a null value throws NullPointerException
        // when unboxed.
        Integer i = (Integer) obj;
        try {
            return Convert.milliarcsecToDDMMSS(i.intValue());
        } catch (IllegalArgumentException e) {
            // A value that cannot be converted is shown as zero angle, with the leading space of a
            // positive sign.
            return " 00:00:00.000";
        }
    }

    public Object toDatabaseData(String obj) {
        int converted_value; 
        try {
            converted_value = Convert.DDMMSSToMilliarcsec(obj);
        } catch (IllegalArgumentException e) {
            // Text that cannot be parsed is stored as 0, with no error raised.
            return new Integer (0);
        }
        return new Integer (converted_value);
    }

    public ObjectAdaptor getAdaptor() {
        return adaptor;
    }

}
