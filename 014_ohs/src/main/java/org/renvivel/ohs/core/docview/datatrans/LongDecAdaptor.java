package org.renvivel.ohs.core.docview.datatrans;

import org.renvivel.ohs.core.utilities.Convert;

public class LongDecAdaptor extends LongDegreeAdaptor {
  
  public LongDecAdaptor() { }
  
  public LongDecAdaptor(Object obj, String fieldName) {
    super(obj, fieldName);
  }

    protected long convertToMilliArcSeconds(String value) throws NumberFormatException {
	// Parses DD:MM:SS text; the base class wraps the result in an Integer.
	return Convert.DDMMSSToMilliarcsec(value);
  }
  
  protected String convertToHMS(long value) throws NumberFormatException {
    // The value is cast to int before formatting, so it must lie within int range.
    return (Convert.milliarcsecToDDMMSS((int) value));
  }
}
