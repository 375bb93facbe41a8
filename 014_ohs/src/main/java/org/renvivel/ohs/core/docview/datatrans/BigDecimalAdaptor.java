package org.renvivel.ohs.core.docview.datatrans;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An ObjectAdaptor to unwrap BigDecimal values from the dataview representation
 * to and from the Gui representation. Additionally allow a fixed number of digits after the comma.
 *
 */
public class BigDecimalAdaptor extends ObjAdaptor{

  public BigDecimalAdaptor() {
    super(BigDecimal.class);
  }

  public BigDecimalAdaptor(Object obj, String fieldName) {
    super(BigDecimal.class, obj, fieldName);
  }

  public Object toMetaLevelObject(String value) {
    // Empty or non-numeric text throws NumberFormatException; there is no zero default here.
    return new BigDecimal(value);
  }

  public String fromMetaLevelObject(Object obj) {
    if (obj == null) {
      return "0.0";
    }
    // One decimal place: 3.14159 shows "3.1" and 12 shows "12.0".
    return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(obj);
  }
}
