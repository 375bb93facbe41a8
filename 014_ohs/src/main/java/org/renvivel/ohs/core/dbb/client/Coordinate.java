package org.renvivel.ohs.core.dbb.client;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Converts between milliseconds stored as an Integer and a signed hh:mm:ss.mmm display string.
 */
public class Coordinate implements DbbDataType {

    private static final long serialVersionUID = 1L;

    /**
     * static final String DEFAULT_ANGLE_ is the general coordinate format; its
     * length is the display length of the data type.
     */
    private static final String DEFAULT_ANGLE_ = "-00:00:00.000";

    final int MILLISECS_PER_SEC = 1000;

    final int MILLISECS_PER_MINUTE = 60 * MILLISECS_PER_SEC;

    /**
     * Gives 3,600,000 ms per unit; 24 units is 86,400,000, well inside the int range.
     */
    final int MILLISECS_PER_UNIT = 60 * MILLISECS_PER_MINUTE;

    /**
     * Three fraction digits match MILLISECS_PER_SEC of 1000.
     */
    final int DECIMAL_PLACES_ACCURACY = 3;

    // checks that input data are in the admissible ranges if not an instance
    // of IllegalArgumentException is thrown
    public void checkBounds(int sign, int hours, int minutes, int seconds,
            int milliSecs) {
        // Accepts a sign of 1 or -1, hours below 24, minutes and seconds below 60 and
        // milliseconds below 1000; anything else throws.
        if (sign >= -1 && hours < 24 && minutes < 60 && seconds < 60
                && milliSecs < MILLISECS_PER_SEC) {
            return;
        } else {
            throw new IllegalArgumentException("Illegal time value");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#fromDatabaseData(java.lang.Object)
     */
    public String fromDatabaseData(Object obj) {
        if (obj == null) {
            // Null gives this fixed string, which has no sign column and four fraction digits.
            return "00:00:00.0000";
        }

        // The value must be an Integer; any other type throws ClassCastException.
        long milliSeconds = ((Integer) obj).intValue();
        boolean negative = false;
        if (milliSeconds < 0) {
            negative = true;
            milliSeconds = -milliSeconds;
        }
        // For example, 3723004 ms gives units 1 and minutes 2, leaving 3004, which is shown as "
        // 01:02:03.004".
        long units = milliSeconds / MILLISECS_PER_UNIT;
        milliSeconds -= (units * MILLISECS_PER_UNIT);
        long minutes = milliSeconds / ((long) MILLISECS_PER_MINUTE);
        milliSeconds -= (minutes * MILLISECS_PER_MINUTE);

        // Non-negative values get a leading space so they line up with negative ones.
        return ((negative) ? "-" : " ") + TextUtils.zeroPadded(2, units) + ":"
                + TextUtils.zeroPadded(2, minutes) + ":"
                + TextUtils.zeroPadded(2, milliSeconds / MILLISECS_PER_SEC) + "."
                + TextUtils.zeroPadded(DECIMAL_PLACES_ACCURACY, milliSeconds
                        % MILLISECS_PER_SEC);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#toDatabaseData(java.lang.String)
     */
    public Object toDatabaseData(String string) {
        // store the converted value in milliseconds
        int result = 0;
        // Create string tokenizer of string
        StringTokenizer st = new StringTokenizer(string, " :");
        try {
            // Read first the units (hours) field
            String unitsString = st.nextToken();
            int minutes = 0;
            int seconds = 0;
            int milliSecs = 0;
            int sign = 1;
            // For convenience it is possible to suggest something
            // that is not complete in time (e.g. "-32:12")
            if (st.hasMoreTokens()) {
                // parse minutes
                minutes = (new Integer(st.nextToken())).intValue();
                // Each nextToken(delims) call replaces the delimiter set for later calls. Seconds
                // stop at '.' or ',', and the fraction is read with only '.' and ','.
                if (st.hasMoreTokens()) {
                    // parse seconds if exist
                    seconds = (new Integer(st.nextToken(": ,."))).intValue();
                    if (st.hasMoreTokens()) {
                        // parse the fractional part of the seconds
                        String ms = st.nextToken(".,");
                        // pad and cut to exactly DECIMAL_PLACES_ACCURACY digits
                        for (int j = 1; j <= DECIMAL_PLACES_ACCURACY; j++) {
                            // Pads, then cuts: "5" becomes "5000" and then "500", giving 500 ms;
                            // "12345" is cut to "123".
                            ms = ms + "0";
                        }
                        ms = ms.substring(0, DECIMAL_PLACES_ACCURACY);
                        milliSecs = (new Integer(ms)).intValue();
                    }
                }
            }
            // For example, "01:02:03.004" gives 3723004. Input with fewer fields, such as
            // "-32:12", leaves the missing fields at 0.
            int units;
            if (unitsString.startsWith("-")) {
                sign = -1;
                // "-05" yields sign -1 and units 5.
                units = - new Integer(unitsString).intValue();
            } else {
                units = new Integer(unitsString);
            }
            // checks that values are in admitted ranges.
            // if not throws an exception
            checkBounds(sign, units, minutes, seconds, milliSecs);
            // iff values are in the admitted range compute the conversion
            result = sign * (units * MILLISECS_PER_UNIT + minutes
                    * MILLISECS_PER_MINUTE + seconds * MILLISECS_PER_SEC + milliSecs);

        } catch (NumberFormatException e) {
            // A bad number, or a missing hours token as in an empty string, both come out as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage());
        } catch (NoSuchElementException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return new Integer(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataType()
     */
    public Class<String> getDataType() {
        return String.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDatabaseType()
     */
    public Class<Integer> getDatabaseType() {
        return Integer.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataTypeLength()
     */
    public int getDataTypeLength() {
        return DEFAULT_ANGLE_.length();        
    }

}
