package org.renvivel.ohs.core.utilities;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A class to implement an association list. It is implemented as a list of
 * key/value Elements.
 */
public class AssocList {
    /** Logger for this class. */
    private static Logger stdlog_ = Logger.getLogger(AssocList.class);

    /** Let's have something to hold all the elements. */
    private Vector elements_;

    public AssocList() {
        elements_ = new Vector();
    }

    /**
     * Add a new element.
     * 
     * <b>Please note!!!</b> If you add the same key twice, you will end up with
     * two elements in the list, but get only the value for the element added
     * first.
     * @param newKey
     *            The key to add.
     * @param newValue
     *            The value to add.
     */
    public AssocList add(String newKey, Object newValue) {
        // Duplicate keys are appended. valueFor returns the first one, while keys() and values()
        // list both.
        elements_.addElement(new Element(newKey, newValue));
        return this;
    }

    public String getKeyFromObjectAsString(String object) {
        for (int j = 0; j < elements_.size(); j++) {
            Element elem = (Element) elements_.elementAt(j);
            // Values are cast to String, so a non-String value met before a match throws
            // ClassCastException. A null argument throws NullPointerException, and the first
            // matching value wins.
            if (object.equals((String) elem.value)) {
                return elem.key;
            }
        }
        return null;
    }

    public String getValueFromIndex(int index) {
        // An index outside 0..size()-1, negative included, returns null. A non-String value at the
        // index throws ClassCastException.
        for (int j = 0; j < elements_.size(); j++) {
            if (j == index) {
                Element elem = (Element) elements_.elementAt(j);
                return (String) elem.value;
            }
        }
        return null;
    }

    /**
     * Return the value associated with the key. If it's not there then this
     * will return null. This operation is linear through the list.
     * @param key
     *            The key to search for.
     * @return The value associated with the key. If the key is not there then
     *         return null.
     */
    public Object valueFor(String key) {
        int size = elements_.size();
        for (int j = 0; j < size; j++) {
            Element elem = (Element) elements_.elementAt(j);
            // An element stored with a null key throws NullPointerException when the search
            // reaches it. A null argument simply finds nothing.
            if (elem.key.equals(key)) {
                return elem.value;
            }
        }
        return null;
    }

    public Object get(String key) {
        return valueFor(key);
    }

    public Object put(String key, Object value) {
        // Nothing is ever replaced. The value passed in is returned, not the previous one as with
        // java.util.Map.
        add(key, value);
        return value;
    }

    public int size() {
        return elements_.size();
    }

    /**
     * Return a String[] of all the keys.
     * @return A String[] of all the keys.
     */
    public String[] keys() {
        String[] keys = new String[elements_.size()];
        for (int j = 0; j < keys.length; j++) {
            Element elem = (Element) elements_.elementAt(j);
            keys[j] = elem.key;
        }
        return keys;
    }

    /**
     * Return an Object[] of all the values.
     * @return An Object[] of all the values.
     */
    public Object[] values() {
        Object[] values = new Object[elements_.size()];
        for (int j = 0; j < values.length; j++) {
            Element elem = (Element) elements_.elementAt(j);
            values[j] = elem.value;
        }
        return values;
    }

    public String[] valuesAsStrings() {
        String[] values = new String[elements_.size()];
        for (int j = 0; j < values.length; j++) {
            Element elem = (Element) elements_.elementAt(j);
            // A null value throws NullPointerException here.
            values[j] = elem.value.toString();
        }
        return values;
    }

    /**
     * Print out the keys.
     */
    public void printKeys() {
        // Keys go to standard output, while printValues writes to the debug log.
        System.out.print("Keys: ");
        System.out.println(printList(keys()));
    }

    /**
     * Print out the values.
     */
    public void printValues() {
        stdlog_.debug("Values: " + printList(values()) + "\n");
    }

    /**
     * Format a list, in the form [ x, y, z ]
     * @param o
     *            The list to format.
     * @return The string representation of the list.
     */
    private String printList(Object[] o) {
        StringBuffer rc = new StringBuffer();
        rc.append("[");
        // An empty list gives "[ ]", and the list a, b gives "[a, b ]".
        if (o.length > 0) {
            rc.append(o[0]);
            for (int j = 1; j < o.length; j++) {
                rc.append(", ");
                rc.append(o[j]);
            }
        }
        rc.append(" ]");
        return rc.toString();
    }

    /**
     * A simple class to hold individual pairs.
     */
    public static class Element {

        /**
         * Pairs cannot be reassigned, but a mutable value object can still change.
         */
        public final String key;

        public final Object value;

        public Element(String theKey, Object theValue) {
            key = theKey;
            value = theValue;
        }
    }
}
