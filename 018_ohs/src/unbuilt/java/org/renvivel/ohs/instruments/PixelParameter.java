package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * The parameter,  Pixel parameter specific.
 *
 * The pixel parameter describes a value which is a list of two ints
 * representing the pixel coordinates of a single image pixel.
 *
 */
public class PixelParameter extends Parameter {
    static final long serialVersionUID = -3146141549905045995L;
    private static Category stdlog_ = Category.getInstance(PixelParameter.class);


    public PixelParameter(ParamMetaData metaData) {
        super(metaData);
    }


    /**
     * Get the tool tip text for this entry box
     *
     * @return      String tooltip text
     */
    public String getToolTipText() {
        String range = getRange();
        if (range == null || range.length() <= 0) {
            return "Enter two integer values";
        } else {
            return "Enter two integer values within range " + getRange();
        }
    }

    public char getDBTypeCode() {
        return 'P';
    }

    /**
     * Checks the value against the range of this parameter
     *
     * @return boolean - if value is valid
     */
    public boolean verifyValue(String value) {

        // "NODEFAULT" is the placeholder that getDisplayValue returns when there is neither a
        // value nor a default.
        if (value == null || value.equals("NODEFAULT") || value.length() <= 0)
            return false;


        // Only spaces separate tokens here, so exactly two are required, e.g. "10 20". A
        // tab-separated value counts as one token.
        StringTokenizer ptk = new StringTokenizer(value, " ");
        int valCount = (new Integer(ptk.countTokens())).intValue();

        if (valCount != 2)
            return false;

        // If the value is equal to its range it must be valid.
        // This will be the case if the coords were taken from an exposure.

        String r = getRange();
        if (value.equals(r))
            return true;

        // Otherwise, verify the coords against the range string.

        StringTokenizer rtk = new StringTokenizer(r == null ? "" : r);

        // The range must be four integers: lower X, lower Y, upper X, upper Y. The bounds are
        // inclusive, so "1 1 2048 2048" accepts "1 2048" and rejects "0 5".
        int rCount = (new Integer(rtk.countTokens())).intValue();

        // If the range string is not correct then can't do any more.

        if (rCount != 4)
            return false;

        Integer leftX;
        Integer leftY;
        Integer rightX;
        Integer rightY;
        Integer x;
        Integer y;

        // A non-integer token in either the range or the value is logged and the value is
        // rejected.
        try {
            leftX = new Integer(rtk.nextToken());
            leftY = new Integer(rtk.nextToken());
            rightX = new Integer(rtk.nextToken());
            rightY = new Integer(rtk.nextToken());
            x = new Integer(ptk.nextToken());
            y = new Integer(ptk.nextToken());

        } catch (NumberFormatException e) {
            stdlog_.error("Invalid coordinates " + e.getMessage());
            return false;
        }

        if (x.intValue() >= leftX.intValue()
            && y.intValue() >= leftY.intValue()
            && x.intValue() <= rightX.intValue()
            && y.intValue() <= rightY.intValue()) {
            return true;
        }
        return false;
    }
}
