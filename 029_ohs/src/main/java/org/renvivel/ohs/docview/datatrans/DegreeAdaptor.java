/*
 * Base for adaptors whose property is an int in milliarcseconds shown as sexagesimal text;
 * subclasses give the two conversions, and this class turns parse failures and unusable values
 * into fixed results.
 */
package org.renvivel.ohs.docview.datatrans;

public abstract class DegreeAdaptor
        extends ObjAdaptor {

    public Object toMetaLevelObject(String val) {

        int mas;
        try {
            // An IllegalArgumentException from the subclass conversion yields a plain Object
            // instead of an Integer.
            mas = convertToMilliArcSeconds(val);
        } catch (IllegalArgumentException e) {
            // the value could not be parsed

            return (new Object());
        }
        return (new Integer(mas));
    }

    public String fromMetaLevelObject(Object obj) {
        try {
            // The getter is matched on an int return type, so reflection hands back an Integer;
            // null or any other type gives the zero text.
            return (obj == null) ? "00:00:00.0000" : convertToHMS(((Integer) obj).intValue());
        } catch (ClassCastException e) {
            // not an Integer value
            return ("00:00:00.0000");
        }
    }

    abstract protected int convertToMilliArcSeconds(String valueAsString);

    abstract protected String convertToHMS(int milliArcSeconds);

    public DegreeAdaptor() {
        super(int.class);
    }

    public DegreeAdaptor(Object o, String property) {
        super(int.class, o, property);
    }
}
