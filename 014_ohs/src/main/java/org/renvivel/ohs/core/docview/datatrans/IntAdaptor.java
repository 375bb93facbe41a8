package org.renvivel.ohs.core.docview.datatrans;

/**
 * An ObjectAdaptor to unwrap Ints from the dataview representation to
 * and from the Gui representation.
 * Supplies a zero number if no number is passed.
 * 
 */
public class IntAdaptor extends ObjAdaptor{

  public IntAdaptor() {
    super(int.class);
  }

  public IntAdaptor(Object obj, String fieldName) {
    super(int.class, obj, fieldName);
  }

  /**
   * Null or empty gives zero; "12.5" or values outside int range throw NumberFormatException.
   */
  public Object toMetaLevelObject(String value) {

    if (value == null)
    	return new Integer(0);

    if (value.length() == 0) {
    	return new Integer(0);
    }
    
    return new Integer(value);
  }
    
  public String fromMetaLevelObject(Object obj) {
    if (obj == null) {
      return "0";
    }
    return obj.toString();
  }
}
