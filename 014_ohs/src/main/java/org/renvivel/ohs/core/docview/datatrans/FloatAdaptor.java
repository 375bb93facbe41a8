package org.renvivel.ohs.core.docview.datatrans;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * An ObjectAdaptor to unwrap float values from the dataview representation
 * to and from the Gui representation. Additionally allow a fixed number of digits after the comma.
 * 
 *
 */
public class FloatAdaptor extends ObjAdaptor{
  private NumberFormat formatter;

  public FloatAdaptor() {
    super(float.class);
    // English integer format without grouping, fraction digits opened up: 1234.567 shows "1234.57"
    // and 3 shows "3.0".
    formatter = NumberFormat.getIntegerInstance(Locale.ENGLISH);
    formatter.setGroupingUsed(false);
    formatter.setMinimumFractionDigits(1);
    formatter.setMaximumFractionDigits(2);
  }

  public FloatAdaptor(Object obj, String fieldName) {
    super(float.class, obj, fieldName);
    formatter = NumberFormat.getIntegerInstance(Locale.ENGLISH);
    formatter.setGroupingUsed(false);
    formatter.setMinimumFractionDigits(1);
    formatter.setMaximumFractionDigits(2);
  }

  public Object toMetaLevelObject(String value) {

    // Null or empty input gives zero; other text must parse as a float.
    if (value == null)
    	return new Float(0.0F);

    if (value.length() == 0) {
    	return new Float(0.0F);
    }
    
    return new Float(value);
  }
    
  public String fromMetaLevelObject(Object obj) {
    if (obj == null) {
      // Null shows "0.00" regardless of the formatter's decimal places.
      return "0.00";
    }
    return formatter.format(obj);
  }

  /**
   * Fixes exactly numPlaces decimals: with 3, 2.5 shows "2.500".
   */
  public void setDecimalPlaces(int numPlaces) {
    formatter.setMinimumFractionDigits(numPlaces);
    formatter.setMaximumFractionDigits(numPlaces); 
  }
  
  
}
