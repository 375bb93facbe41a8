/*
 * Holds a seeing/image-quality value as a BigDecimal. Each of the three constructors (double,
 * String, BigDecimal) runs the same MIN_SEEING–MAX_SEEING check through validateSeeing and throws
 * IllegalArgumentException when the value is out of range. isValidSeeing applies the same check to
 * text and returns false instead of throwing.
 */
package org.renvivel.ohs.dfs;

import java.math.BigDecimal;

public class Seeing {

    public static final float MAX_SEEING = 2.0F;
    public static final float MIN_SEEING = 0.2F;

    BigDecimal seeing_ = null;

    public Seeing(double seeing) {

        this.validateSeeing(seeing);

        // Built from the double's shortest decimal form, so 0.7 stays exactly 0.7.
        seeing_ = BigDecimal.valueOf(seeing);

    }

    private void validateSeeing(double seeing) {

        // The float bounds are widened to double before the comparison is made.
        if ((seeing < Seeing.MIN_SEEING) || (seeing > Seeing.MAX_SEEING)) {
            throw new IllegalArgumentException(
                                               "seeing/image quality not in range " + Seeing.MIN_SEEING + " to " + Seeing.MAX_SEEING);
        }

    }

    public static boolean isValidSeeing(String seeing) {

        boolean result = true;

        BigDecimal seeingDecimal;

        try {
            // Text that is not a number makes this constructor throw NumberFormatException, which
            // is caught below and reported as invalid.
            seeingDecimal = new BigDecimal(seeing);

        if ((seeingDecimal.doubleValue() < Seeing.MIN_SEEING) || (seeingDecimal.doubleValue() > Seeing.MAX_SEEING)) {
            result = false;
        }

        } catch (NumberFormatException nfe) {
            result = false;
        }

        return result;

    }

    public Seeing(String seeing) {

        // The text is parsed before the range check, so malformed input throws
        // NumberFormatException rather than IllegalArgumentException.
        seeing_ = new BigDecimal(seeing);
        this.validateSeeing(seeing_.doubleValue());

    }

    public Seeing(BigDecimal seeing) {

        seeing_ = seeing;

        if (seeing == null) throw new IllegalArgumentException("seeing is null");

        this.validateSeeing(seeing_.doubleValue());

    }

    public double doubleValue() {

        return seeing_.doubleValue();

    }

    public BigDecimal get() {

            return seeing_;
        }

}
