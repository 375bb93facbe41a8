package org.renvivel.ohs.core.docview.datatrans;

/**
 * An ObjectAdaptor to unwrap double values from the dataview representation
 * to and from the Gui representation. Converts empty strings to zero.
 * 
 */
public class DoubleAdaptor extends ObjAdaptor{

  public DoubleAdaptor() {
	super(double.class);

  }

  public DoubleAdaptor(Object obj, String fieldName) {
    super(double.class, obj, fieldName);
  }

  /**
   * Converts empty strings to zero
   * @param value
   * @return value converted into a double
   */
  public Object toMetaLevelObject(String value) {
    // Null or empty gives zero; other text must parse as a double.
    if (value == null || value.isEmpty())
    	return new Double("0.000000");
    else
    	return new Double(value);
  }
    
  public String fromMetaLevelObject(Object obj) {
    if (obj == null) {
      return "0.000000";
    }
    // Uses Double.toString, not six decimals: 1.5 shows "1.5" and 1e-7 shows "1.0E-7".
    return obj.toString();
  }
}
