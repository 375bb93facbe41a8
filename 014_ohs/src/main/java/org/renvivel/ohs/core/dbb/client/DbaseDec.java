/*
 * Converts angles stored as Integer milliarcseconds into [-]dd:mm:ss.mmm text and back, handing
 * both directions to Convert. No conversion error escapes: each one is logged and replaced by a
 * zero value.
 */
package org.renvivel.ohs.core.dbb.client;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.Convert;

/**
 * Transform a angle expressed in the form [-]dd:mm:ss.mmm into milliarcsec
 * and vice versa. Fields defaults 0.
 */
public class DbaseDec implements DbbDataType {

    private static final long serialVersionUID = 1L;

    private ObjectAdaptor adaptor;

    private static final String DEFAULT_ANGLE_ = " 00:00:00.000";

    private static Logger LOG = Logger.getLogger(Convert.class);

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataTypeLength()
     */
    public int getDataTypeLength() {
        // Thirteen characters, the width of the zero angle including its leading sign slot.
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
        try {
            // A null or non-Integer value also fails at this cast; every failure is logged and
            // shown as the zero angle.
            return Convert.milliarcsecToDDMMSS(((Integer) obj).intValue());
        } catch (Exception e) {
            LOG.error("conversion error: original value: " + obj, e);
            return " 00:00:00.000";
        }
    }

    public Object toDatabaseData(String obj) {
        int converted_value;
        try {
            // Any failure, including null input, is logged and stored as 0, so bad text is saved
            // rather than rejected.
            converted_value = Convert.DDMMSSToMilliarcsec(obj);
        } catch (Exception e) {
            LOG.error("conversion error: original value: " + obj, e);
            return 0;
        }
        return new Integer(converted_value);
    }

    public ObjectAdaptor getAdaptor() {
        return adaptor;
    }
}
