package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Vector;

/**
 * This class cares for cutting and pasting of Components inside the OT.
 * Usually the user will consider it as a Component that has been copied from one
 * folder of the tree and pasted into another one.
 * In fact its simplest form is based on a simple singular Vector that contains all objects
 * cut or copied. The types of the objects are not checked.
 * At present there is only one global shared clipboard for all purposes. It is not recommended
 * to raise it to multiple clipboards. In the worst case it might lead to a user that forgets
 * that he copied something in between uncommitted workspaces of different Proposals of
 * for example a copy of a Period into a different Proposal.
 * If there is a sound reason for it, we could perhaps introduce a workSpace context here too ...
 * <P>
 * The following aspects should be considered during usage:<BR>
 * This class really is nothing but a fancy (Singleton) Container instance.
 * It has no knowledge of the workspace in which it is holding elements, and it 
 * does not care to be notified upon workspace changes; this has to be done 
 * by an application of this class.<BR>
 * Currently the underlying Vector collection is just there - that means the 
 * instance can never be purged and it will "hang around" for the complete live time 
 * of the application. The fact that it is globally shared imposes this construction for the
 * moment..<BR>  
 * 
 */

public class OTClipboard {
  
  /**
   * One static Vector shared by every caller for the whole run.
   */
  private static Vector collection = new Vector();

  /**
   * Empties the clipboard.
   */
  public static void clear() {
    collection.removeAllElements();
  }
  
  /**
   * Inserts a set of objects into this OTClipboard, removing any set that might
   * have been inserted previously (!)
   */
  public static void insert(Object[] set){
    // The old content is cleared first, so a null set throws after emptying the clipboard, and an
    // empty array just leaves it empty.
    collection.removeAllElements();
    for (int i=0;i<set.length;i++) collection.addElement(set[i]);
  }
  
  /**
   * Gets the inserted set to the values that were inserted before. The
   * same elements still remain in this Clipboard.
   */
  public static Object[] getContent() {
    // Returns a new array each call, so changing it leaves the clipboard unchanged; the elements
    // themselves are the same references that were inserted.
    Object[] returnSet = new Object[collection.size()];
    for (int i=0;i<collection.size();i++) {
      returnSet[i] = collection.elementAt(i);
    }
    return returnSet;
  }
  
}
