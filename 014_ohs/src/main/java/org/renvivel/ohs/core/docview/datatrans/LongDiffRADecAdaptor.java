/*
 * Shows a double property as text with exactly six decimal places, with null shown as zero. Typed
 * text is parsed back into a Double through BigDecimal.
 */
package org.renvivel.ohs.core.docview.datatrans;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An ObjectAdaptor that allows users to input decimal values and display them with six decimal places
 */

public class LongDiffRADecAdaptor extends ObjAdaptor{

  /**
   * Root-locale symbols keep the decimal separator a dot whatever the default locale, so 2.5 shows
   * as "2.500000".
   */
  private DecimalFormat formater=new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
  
  public LongDiffRADecAdaptor() {
    super(double.class);

  }

  public LongDiffRADecAdaptor(Object obj, String fieldName) {
    super(double.class, obj, fieldName);
  }


  public String fromMetaLevelObject(Object value) {

    String res="";
	  if (value!=null)
      res=formater.format(value);
    else
    	res="0.000000";
    
    return res;
  }
    
  public Object toMetaLevelObject(String value) {
	 BigDecimal d=new BigDecimal(value); 
    return Double.valueOf(d.doubleValue());
	
  }

}
