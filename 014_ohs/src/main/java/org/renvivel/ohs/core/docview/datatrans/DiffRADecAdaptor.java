package org.renvivel.ohs.core.docview.datatrans;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An ObjectAdaptor to unwrap double values from the dataview representation
 * to and from the Gui representation. The value is displayed with six
 * decimal places (0.000000)
 * 
 */

public class DiffRADecAdaptor extends ObjAdaptor{

  public DiffRADecAdaptor() {
    super(double.class);

  }

  public DiffRADecAdaptor(Object obj, String fieldName) {
    super(double.class, obj, fieldName);
  }


  public String fromMetaLevelObject(Object value) {
    
    // Six decimal places, so 1.5 shows "1.500000".
    DecimalFormat formater = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
    return formater.format(value);
  
  }
    
  public Object toMetaLevelObject(String value) {

	// Null or empty input stores zero; other text must parse as a double or NumberFormatException
	// is thrown.
	if (value==null || value.isEmpty())
		return new Double("0.000000");
	else
		return new Double(value);

  }
}
