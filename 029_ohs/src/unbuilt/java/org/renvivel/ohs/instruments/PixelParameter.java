package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Category;

/** Class to manage the CCD pixel window parameters, inherits from the Parameter class */                                                                  

public class PixelParameter extends Parameter
{
    static final long serialVersionUID = -3146141549905045995L;
    static Class pixelParameterClass;
    /**
     * Same logger lookup as the other parameter classes: the component type of the array
     * descriptor, cached in pixelParameterClass.
     */
    private static Category stdlog_ = Category.getInstance(pixelParameterClass == null ?
    (pixelParameterClass = loadClass('[' + "Lorg.renvivel.ohs.instruments.PixelParameter;", false)) :
    pixelParameterClass);
 
    public String getToolTipText()
    {
        String range = getRange();
        if (range == null || range.length() <= 0)
            return "Enter two integer values";
        else
            return "Enter two integer values within range " 
            + getRange();
    }
    
    public char getDBTypeCode() { return 'P'; }
    
    /** Checks that the specified value falls within the range or is
     *  equal to the range setting
     *  @param value - new (not adjusted) value returned from Parameter Setup form.
     *  @return true, on success.
     */

    public boolean verifyValue(String value)
    {
        // The value is "x y"; the range is "xlo ylo xhi yhi", with bounds inclusive. E.g. range "1
        // 1 2048 2048" accepts "100 200" and rejects "0 5".
        Integer coordinate[] = new Integer[4];
        Integer pixel[] = new Integer[2];
        if (value == null || value.equals("NODEFAULT") || value.length() <= 0)
            return false;
    
        // Only spaces separate the value's tokens, whereas the range below is split on any
        // whitespace.
        StringTokenizer pixelToken = new StringTokenizer(value, " ");
        int nTokens = new Integer(pixelToken.countTokens()).intValue();
        if (nTokens != 2) return false;
       
        String range = getRange();
        // A two-token range equal to the value is accepted as is. Otherwise the range must
        // hold exactly four integers; a null range counts as empty.
        if (value.equals(range)) return true;
          
        StringTokenizer windowToken = new StringTokenizer(range == null ? "" : range);
        nTokens = new Integer(windowToken.countTokens()).intValue();

        if (nTokens != 4) //Must be 2 points representing the window range.
             return false;
        else
        {
            try
            {
                coordinate[0] = new Integer(windowToken.nextToken()); //Xlo
                coordinate[1] = new Integer(windowToken.nextToken()); //Ylo
                coordinate[2] = new Integer(windowToken.nextToken()); //Xhi
                coordinate[3] = new Integer(windowToken.nextToken()); //Yhi
                
                pixel[0] = new Integer(pixelToken.nextToken());
                pixel[1] = new Integer(pixelToken.nextToken());
                if (pixel[0].intValue() < coordinate[0].intValue() ||
                    pixel[1].intValue() < coordinate[1].intValue() ||
                    pixel[0].intValue() > coordinate[2].intValue() ||
                    pixel[1].intValue() > coordinate[3].intValue())
                        return false;
    
            }
            catch (NumberFormatException e)
            { 
                // A non-integer in either the value or the range is logged and rejected.
                stdlog_.error("Invalid coordinates " + e.getMessage());
                return false;
            }
        }
         
        return true;
    }
    
    static Class loadClass(String class_, boolean array_flag)
    {
           try
           {
                Class thisClass = Class.forName(class_);
                if(!array_flag)
                    return thisClass.getComponentType();
                return thisClass;
            }
            catch(ClassNotFoundException e)
            {
                String s = e.getMessage();
                throw new NoClassDefFoundError(s);
            }
    }

    public PixelParameter(ParamMetaData pMeta)
    {
        super(pMeta);
    }
}
