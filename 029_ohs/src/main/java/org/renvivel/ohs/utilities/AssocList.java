/*
 * Stores key/value pairs in insertion order in a Vector, and every lookup scans it linearly from
 * the front. add and put both append without checking for an existing key, so duplicate keys are
 * kept and lookups return the earliest entry. The Vector is created in the constructor, so every
 * method assumes it exists.
 */
package org.renvivel.ohs.utilities;

import java.util.Vector;

import org.apache.log4j.Category;

public class AssocList {

  public static class Element {
    public final String key;
    public final Object value;
    public Element(String key, Object value) {
      this.key = key;
      this.value = value;
    }
} // end of AssocList.Element



  // logging object
  private static Category stdlog_ = Category.getInstance(AssocList.class);

  private Vector elements_;
  /**
   * Returns this so that calls can be chained.
   */
  public AssocList add(String key, Object val) { elements_.addElement(new Element(key, val)); return this; }

  public String getKeyFromObjectAsString(String c_value) {
    Element elem;
    int num = elements_.size();
    for (int idx = 0; idx < num; idx++)
    {
       elem = ((Element)elements_.elementAt(idx));
       // This is a reverse lookup that returns the key of the first matching value. A null c_value
       // throws a NullPointerException, and any non-String value throws a ClassCastException
       // before it is compared.
       if (c_value.equals((String)elem.value))
       {
         return(elem.key);
       }
    }
    return (null);
  }
  public String getValueFromIndex(int c_idx) {
     Element elem;
     String fin_val=null;
     int num = elements_.size();
     for (int idx = 0; idx < num; idx++)
     {
      // The loop only finds the position. A negative or out-of-range index therefore yields null
      // instead of throwing.
      if(idx == c_idx)
      {
        elem = ((Element)elements_.elementAt(idx));
        fin_val=(String)elem.value;
      }
     }
     return (fin_val);
  }
  public Object valueFor(String key) {
    int num = elements_.size();
    Element elem;
    for (int idx = 0; idx < num; idx++)
    {
        elem = (Element)elements_.elementAt(idx);
        // The first matching key wins, so a later put under the same key is never seen here.
        if (elem.key.equals(key)) return (elem.value);
    } // end of for ()
    return (null);
  }
  public Object get(String key) { return (valueFor(key)); }

  /**
   * Unlike Map.put, this returns the new value, not the one it displaced.
   */
  public Object put(String key, Object val) { add(key, val); return (val); }

  public int size() { return (elements_.size()); }

  public String[] keys() {
    String[] result = new String[elements_.size()];
    for (int ii = 0; ii < result.length; ++ii)
      result[ii] = ((Element)(elements_.elementAt(ii))).key;
    return (result);
  } // end of keys ()
  public Object[] values() {
    Object[] result = new Object[elements_.size()];
    for (int ii = 0; ii < result.length; ++ii)
      result[ii] = ((Element)(elements_.elementAt(ii))).value;
    return (result);
  } // end of values ()
  public String[] valuesAsStrings() {
    String[] result = new String[elements_.size()];
    for (int ii = 0; ii < result.length; ++ii)
      result[ii] = ((Element)(elements_.elementAt(ii))).value.toString();
    return (result);
  } // end of valuesAsStrings ()
  public void printKeys() { System.out.print("Keys: "); System.out.println(printList(keys())); }
  /**
   * Values go to the debug log, while printKeys writes to standard output.
   */
  public void printValues() { stdlog_.debug("Values: " + printList(values()) + '\n'); }
  private final String printList(Object[] strs) {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("[");
    if (strs.length > 0)
    {
      strBuf.append(strs[0]);
      for (int ii = 1; ii < strs.length; ++ii) strBuf.append(", ").append(strs[ii]);
    } // end of if (strs.length > 0)
    // For example, keys a and b print as "[a, b ]", and an empty list prints as "[ ]".
    strBuf.append(" ]");
    return (strBuf.toString());
  } // end of printList (Object[])

  private final void initElements () {
    elements_ = new Vector();
  } // end of initElements ()

  public AssocList () { initElements(); }

}
