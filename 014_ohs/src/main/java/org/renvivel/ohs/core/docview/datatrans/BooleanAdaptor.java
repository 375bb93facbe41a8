package org.renvivel.ohs.core.docview.datatrans;

/**
 * An ObjectAdaptor to unwrap boolean values from the dataview representation
 * to and from the Gui representation.
 * 
 *
 */
public class BooleanAdaptor extends ObjAdaptor{

  public BooleanAdaptor() {
	super(boolean.class);

  }

  public BooleanAdaptor(Object obj, String fieldName) {
    super(boolean.class, obj, fieldName);
  }

  public Object toMetaLevelObject(String value) {
    // Only "true", ignoring case, gives true; any other text, including null or empty, gives
    // false.
    return new Boolean(value);          
  }
    
  public String fromMetaLevelObject(Object obj) {
    if (obj == null) {
      return "false";
    }
    return obj.toString();
  }
}
