package org.renvivel.ohs.core.docview.datatrans;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An ObjectAdaptor to unwrap BigDecimal values for six decimal places
 * to and from the Gui representation.
 *
 */
public class BigDecimalDiffRADecAdaptor extends ObjAdaptor{

  public BigDecimalDiffRADecAdaptor() {
    super(BigDecimal.class);
  }

  public BigDecimalDiffRADecAdaptor(Object obj, String fieldName) {
    super(BigDecimal.class, obj, fieldName);
  }

  public Object toMetaLevelObject(String value) {
    return new BigDecimal(value);
  }

  public String fromMetaLevelObject(Object obj) {
    if (obj == null) {
      return "0.000000";
    }
    // Six decimal places: 0.1234567 shows "0.123457"; null shows the same zero format.
    return new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(obj);
  }
}
