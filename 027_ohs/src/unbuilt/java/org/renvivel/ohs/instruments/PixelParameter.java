/*
 * Holds a pixel-coordinate parameter whose value is two space-separated integers "x y", checked
 * against a range string "xmin ymin xmax ymax" taken from the metadata; type code and tooltip come
 * from fixed text plus that range.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PixelParameter extends Parameter {

	static final long serialVersionUID = -3146141549905045995L;
private static Logger stdlog_=Logger.getLogger(PixelParameter.class);

  public PixelParameter (ParamMetaData pMeta) {
    super(pMeta);
  }
  
  public String getToolTipText() {
  	String range = getRange();
  	if (range == null  || range.length() <= 0 )
  		return "Enter two integer values";
  	else
  		return "Enter two integer values within range "+getRange();
  }

  public char getDBTypeCode() { return 'P'; }
  
  public boolean verifyValue(String value) {
    if (value==null || value.equals("NODEFAULT") || value.length() <= 0)
         return false;
    
     //Check if syntax is correct
     StringTokenizer valueToken = new StringTokenizer(value," ");
     // Only a space splits the value here, so a tab-separated pair counts as one token and is
     // rejected.
     Integer countTokens = new Integer(valueToken.countTokens());
     if(countTokens.intValue() != 2)
          return false;
     
     //Check if parameter value is in the range.
     
     String range = getRange();
     
     // A value identical to the range string passes before the range is parsed at all.
     if(value.equals(range)) {
         return true;
     }
     
     // A null range becomes empty, giving zero tokens and a rejection.
     StringTokenizer rangeToken = new StringTokenizer(range == null ? "" : range);
     Integer countRangeTokens = new Integer(rangeToken.countTokens());
     if(countRangeTokens.intValue() != 4)
          return false;
     
     //check if tokens are integers and within range.
     Integer xmin, ymin, xmax, ymax, xpixel, ypixel;
     // A non-integer token in the range or the value is logged and rejected.
     try {
         xmin = new Integer(rangeToken.nextToken());
         ymin = new Integer(rangeToken.nextToken());
         xmax = new Integer(rangeToken.nextToken());
         ymax = new Integer(rangeToken.nextToken());

         xpixel = new Integer(valueToken.nextToken());
         ypixel = new Integer(valueToken.nextToken());
     } catch (NumberFormatException e) {
         stdlog_.error("Invalid coordinates "+e.getMessage());
         return false;
     }
     
     // Bounds are inclusive: with range "1 1 100 200", value "100 5" passes and "101 5" fails.
     if(xpixel.intValue() >= xmin.intValue() &&
             ypixel.intValue() >= ymin.intValue() &&
             xpixel.intValue() <= xmax.intValue() &&
             ypixel.intValue() <= ymax.intValue() ) {
         return true;
     } else {
         return false;
     }
  }
}
