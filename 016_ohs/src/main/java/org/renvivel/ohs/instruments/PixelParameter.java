package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PixelParameter
        extends
        Parameter {


    static final long serialVersionUID = -3146141549905045995L;

    private static Logger stdlog_ = Logger.getLogger(PixelParameter.class);


    public PixelParameter(ParamMetaData pMeta){
        super(pMeta);
    }

    /**
     * The range is shown as given, with no parsing.
     */
    public String getToolTipText(){
        String range = this.getRange();
        if (range!= null && range.length()>0)
            return "Enter two integer values within range " + this.getRange();
        else
            return "Enter two integer values";
    }


    public char getDBTypeCode() {
        return 'P';
    }


    /*
     * boolean verifyValue(String value)
     * verifies this PixelParameter using the string argument
     * return true if value is valid for this Parameter type
     * false otherwise
     */
    public boolean verifyValue(String value) {
        // Null values are not allowed
        if(value == null || value.equals("NODEFAULT"))
            return false;

        // Empty values are not allowed
        if(value.length() <= 0)
            return false;


        // Only the space character separates tokens, so tabs count as part of a number and make
        // parsing fail.
        StringTokenizer valueToken = new StringTokenizer(value, " ");
        Integer countTokens = new Integer(valueToken.countTokens());


        // Needs to have exactly 2 numerical tokens ie  ### ###
        if(countTokens.intValue() != 2)
            return false;


        String range = this.getRange();

        if(value.equals(range))
            return true;

        // The range is split on any whitespace. A null range counts as empty, and a range without
        // exactly four numbers rejects every value.
        StringTokenizer rangeToken = new StringTokenizer(range == null ? "" : range);
        Integer xmin, ymin, xmax, ymax, xpixel, ypixel;
        Integer countRangeTokens = new Integer(rangeToken.countTokens());
        if(countRangeTokens.intValue() != 4)
            return false;


        try {
            xmin = new Integer(rangeToken.nextToken());
            ymin = new Integer(rangeToken.nextToken());

            xmax = new Integer(rangeToken.nextToken());
            ymax = new Integer(rangeToken.nextToken());

            xpixel = new Integer(valueToken.nextToken());
            ypixel = new Integer(valueToken.nextToken());

        } catch(NumberFormatException e) {
            stdlog_.error("Invalid coordinates " + e.getMessage());
            return false;
        }


        // Both bounds are inclusive on each axis. The comparisons unbox the Integers.
        if(xpixel >= xmin && ypixel >= ymin)
            if(xpixel <= xmax && ypixel <= ymax)
                return true;


        return false;
    }


}
