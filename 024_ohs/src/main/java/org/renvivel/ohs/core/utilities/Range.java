/*
 * Keeps an inclusive integer range and refuses one whose lower limit is above its upper one.
 * absLower and absUpper start at the int extremes; the constructor checks only lower against
 * upper.
 */
package org.renvivel.ohs.core.utilities;

/**
 * A range of integers from a lower to an upper limit, both included, within the absolute
 * limits a value can have at all (by default the smallest and the largest int).
 */
public class Range {

    /** The lower limit. */
    protected int lower;

    /** The upper limit. */
    protected int upper;

    /** The smallest value the lower limit can take. */
    protected int absLower = Integer.MIN_VALUE;

    /** The largest value the upper limit can take. */
    protected int absUpper = Integer.MAX_VALUE;

    /**
     * A range from lower to upper.
     * @throws RuntimeException if lower is above upper.
     */
    public Range(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
        // Both fields are set before the check; equal limits pass, so Range(5, 5) holds just the
        // value 5.
        checkLowerUpper();
    }

    /**
     * Checks that the lower limit is not above the upper one.
     * @throws RuntimeException if it is.
     */
    protected void checkLowerUpper() {
        if (lower > upper) {
            throw new RuntimeException("lower limit " + lower + " above upper limit " + upper);
        }
    }

}
