package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Vector;

/**
 * A (static) internal Clipboard to allow the user to cut/copy/paste objects.
 */
public class OTClipboard {
    /**
     * One static store shared by every caller in the JVM.
     */
    private static Vector<Object> collection = new Vector<Object>();
    
    /** Clear the collection */
    public static void clear(){
        collection.removeAllElements();
    }

    /**
     *  Insert a new collection into the clipboard.
     *  If the clipboard already contained objects these are discarded.
     */
    public static void insert(Object[] set) {
        collection.removeAllElements();
        for(int i=0;i<set.length;i++){
            collection.addElement(set[i]);
        }
    }
 
    /**
     *  Get content from the clipboard.
     */
    public static Object[] getContent( ){
        Object[] returnSet = new Object[collection.size()];
        for(int i=0;i<collection.size();i++){
            returnSet[i] = collection.elementAt(i);
        }
        return returnSet;
    }


}
