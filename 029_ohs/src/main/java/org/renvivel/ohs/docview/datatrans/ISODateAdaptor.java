/*
 * Maps a long property to ISO date text with Convert; null input or any parse failure gives a
 * plain Object instead of a Long.
 */
package org.renvivel.ohs.docview.datatrans;

import org.renvivel.ohs.utilities.Convert;

public class ISODateAdaptor
        extends ObjAdaptor {

    public Object toMetaLevelObject(String val) {
        if (val == null) {
            return (new Object());
        }

        try {
            return (new Long(Convert.ISOdateToLong(val)));
        } catch (Exception e) {
            // the value could not be parsed
            return (new Object());
        }
    }

    public String fromMetaLevelObject(Object obj) {
        // The getter has a long return type, so reflection returns a Long, which is cast and
        // passed to Convert.
        return (Convert.longToISODate((Long) obj));
    }

    public ISODateAdaptor() {
        super(long.class);
    }

    public ISODateAdaptor(Object o, String property) {
        super(long.class, o, property);
    }
}
