package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * A pixel coordinate written as two integers "x y", checked against a range of the form "xmin ymin
 * xmax ymax".
 */
public class  PixelParameter extends Parameter {    

  
  
    final static long serialVersionUID = -3146141549905045995L;
    
    private static  Logger stdlog_ = Logger.getLogger(PixelParameter.class);


    public 
    PixelParameter(ParamMetaData pMeta){
     super(pMeta);
    }
    
    /**
    Returns text to be displayed as tool-tip when one hovers
    the mouse over the parameter value text field.
  */
   public String getToolTipText(){
     String range = getRange();
      // A null or empty range gives the plain prompt with no range text.
      if (range == null || range.length() <= 0)
     return "Enter two integer values";
      else
      return "Enter two integer values within range " + getRange();
   }


   public char getDBTypeCode(){
    return 'P';
   }
   
   
    /**
  Check that the parameter value contains two integers within range
*/
   public boolean verifyValue(String value){
  
   
    /*A blank value is not accepted*/
    if (value == null ||
        value.equals("NODEFAULT") ||
        value.length() <= 0)
        return false;
       
      
    /*Check if we have two tokens*/
    StringTokenizer valueToken = new StringTokenizer(value," ");
    Integer countTokens = new Integer(valueToken.countTokens());
    if (countTokens.intValue() != 2) return false;
   
    /*Check number of tokens in range*/
    String range = getRange();
    // A null range is treated as an empty one. A value identical to the range text is accepted without parsing.
    if (value.equals(range)) return true;
    StringTokenizer rangeToken = new StringTokenizer(range == null ? "" : range);
    Integer countRangeTokens = new Integer(rangeToken.countTokens());
    // A range with anything other than four tokens rejects every value.
    if (countRangeTokens.intValue() != 4) return false;
    
    /*Check if values are within range*/
    Integer xmin,ymin, xmax, ymax,xpixel,ypixel;
    try{
    xmin = new Integer(rangeToken.nextToken());
    ymin = new Integer(rangeToken.nextToken());
    xmax = new Integer(rangeToken.nextToken());
    ymax = new Integer(rangeToken.nextToken());
    xpixel = new Integer(valueToken.nextToken());
    ypixel = new Integer(valueToken.nextToken());
    }catch(NumberFormatException e){
        stdlog_.error("Invalid coordinates " + e.getMessage());
        return false;
    }
    // Bounds are inclusive on both ends. With range "1 1 2048 2048", "1024 512" passes and "0 5"
    // fails.
    if (xpixel.intValue() < xmin.intValue() ||
        ypixel.intValue() < ymin.intValue()||
        xpixel.intValue() > xmax.intValue()||
        ypixel.intValue() > ymax.intValue())
    return false;
    else
    return true;   
      
   }

 
}
