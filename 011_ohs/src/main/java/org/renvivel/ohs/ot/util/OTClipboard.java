package org.renvivel.ohs.ot.util;

import java.util.Vector;

/**
 * class OTClipboard
 */
public class OTClipboard {
  /**
   * collection which acts as the OT clipboard.
   */
  private static Vector collection = new Vector();

  /**
   * Static Method which takes all elements which are currently held in the
   * Clipboard collection and removes them.
   */
  public static void clear(){
    // Shared static state: every caller in the process sees the same clipboard.
    collection.removeAllElements();
  }

  /**
   * Static Method which takes all the elements typically from a table and
   * inserts them by removing all previous entries first.
   * @param objs Objects to insert
   */
  public static void insert(Object objs[]) {
    //ensure the collection is nice and empty
    collection.removeAllElements();

    //move all object pointers into the clipboard.
    for (int i = 0; i < objs.length; i++) {
      collection.addElement(objs[i]);
    }
  }

  /**
   * returns the array of objects held in the collection.
   * @return Object[] array of contents
   */
  public static Object[] getContent() {
    // A new array is returned each time, so changing it does not change the clipboard, but the
    // elements themselves are shared.
    Object objs[] = new Object[collection.size()];
    //move all collection pointers into the array.
    for (int i = 0; i < collection.size(); i++) {
      objs[i]=collection.elementAt(i);
    }
    return objs;
  }
}
