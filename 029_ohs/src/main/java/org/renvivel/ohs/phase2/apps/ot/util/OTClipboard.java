/*
 * Holds one process-wide list of objects in a static Vector. insert replaces the whole content,
 * and getContent returns a new array of the same references in insertion order.
 */
package org.renvivel.ohs.phase2.apps.ot.util;

import java.util.Vector;

public class OTClipboard {
    
    public static void clear() {
        collection.removeAllElements();
    }

    
    public static void insert(Object[] objects) {
        collection.removeAllElements();
        for (int i = 0; i < objects.length; i++)
            collection.addElement(objects[i]);
    }

    
    public static Object[] getContent() {
        Object[] objects = new Object[collection.size()];
        for (int i = 0; i < collection.size(); i++)
            objects[i] = collection.elementAt(i);
        return objects;
    }

    
    private static Vector collection = new Vector();
}
