package org.renvivel.ohs.core.docview.datatrans;

/**
 * An ObjectAdaptor to unwrap Longs from the dataview representation to
 * and from the Gui representation.
 * Displays zero if no value is present.
 * 
 */
public class LongAdaptor extends ObjAdaptor{

  public LongAdaptor() {
    super(long.class);
  }

  public LongAdaptor(Object obj, String fieldName) {
    super(long.class, obj, fieldName);
  }

  public Object toMetaLevelObject(String value) {
    
    // No default: null or empty text throws NumberFormatException.
    return new Long(value);
  }
    
  public String fromMetaLevelObject(Object obj) {
    if (obj == null) {
      return "0";
    }
    return obj.toString();
  }
}
