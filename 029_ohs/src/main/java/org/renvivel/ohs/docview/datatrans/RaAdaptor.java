/*
 * Supplies DegreeAdaptor with conversions between HH:MM:SS text and int milliarcseconds, and
 * replaces both inherited conversion methods with forms that catch nothing.
 */
package org.renvivel.ohs.docview.datatrans;

import org.renvivel.ohs.utilities.Convert;

public class RaAdaptor
        extends DegreeAdaptor {

    public Object toMetaLevelObject(String val) {

        int ha = convertToMilliArcSeconds(val);

        return (new Integer(ha));
    }

    public String fromMetaLevelObject(Object obj) {

        // Null gives the zero text; a value that is not an Integer throws ClassCastException
        // rather than falling back as DegreeAdaptor does.
        return (obj == null) ? "00:00:00.0000" :
                convertToHMS(((Integer) obj).intValue());

    }

    protected int convertToMilliArcSeconds(String valueAsString) {
        return (Convert.HHMMSSToMilliarcsec(valueAsString));
    }

    protected String convertToHMS(int milliArcSeconds) {
        return (Convert.milliarcsecToHHMMSS(milliArcSeconds));
    }

    public RaAdaptor() {
    }

    public RaAdaptor(Object o, String property) {
        super(o, property);
    }
}
