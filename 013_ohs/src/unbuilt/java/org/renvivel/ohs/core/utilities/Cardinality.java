package org.renvivel.ohs.core.utilities;

/**
 * A class to represent the cardinality of an attribute.
 * <p>
 * Per definitionem, the cardinality is a 2-tupel <em>(lower,upper)</em>.
 * This implementation however uses a 4-tupel since the cardinality is an
 * actual range, and a range by definition has 4 variables: a lower and an
 * upper limit, inside of which the value may lie, as well as the absolute
 * upper and lower limits outside of which the value may not lie.<br>
 * The two 'super-variables' <em>absLower</em> and <em>absUpper</em> are
 * fixed, and depend on the interpretation of the context, in which the
 * cardinality of an attribute is checked.
 * </p>
 * <p>
 * <b>Valid Input</b><br>
 * The cardinality can be expressed in three different ways:<br>
 * o star notation:      &quot;*&quot; or &quot;+&quot; <br>
 * o single int:         &quot;1&quot;, &quot;2&quot; etc. <br>
 * o double dot notation: &quot;1..&quot;, &quot;..25&quot;, &quot;2..99&quot; 
 * etc <br>
 * </p>
 */
public class Cardinality extends Range {

    /**
     * Construct a cardinality with no upper bounds.
     * <p>
     * The default upper bounds is ({@link Integer#MAX_VALUE}).
     * </p>
     */
    public Cardinality() {
        // set variables to default values
        super(0, Integer.MAX_VALUE);
        // absLower stays 0 whatever the bounds.
        absLower = 0;
    }

    /**
     * Construct a cardinality with defined lower and upper limits.
     * <p>
     * <em>AbsLower</em> is left 0, while the third instance of Range, which 
     * should be <em>absUpper</em>, is left undefined.
     * </p>
     */
    public Cardinality(int lower, int upper) {
        super(lower, upper);
        // Only a negative lower limit is rejected here.
        if (lower < 0) {
            throw new RuntimeException("negative lower limit");
        }
    }

    /**
     * Construct a cardinality from a string representing either a single
     * value, an interval with undefined bounds or an interval with defined
     * bounds.
     */
    /*
     * <p> <b>Valid Input</b><br> The cardinality can be expressed in four
     * different ways:<br> o star notation: &quot;*&quot; or
     * &quot;+&quot; <br> o single int: &quot;1&quot;, &quot;2&quot; etc. <br>
     * o double dot notation: &quot;1..&quot;, &quot;..25&quot;, &quot;2..99&quot;
     * etc <br> o user defined: directly through the member variables
     * </p>
     */
    public Cardinality(String range) {
        // A null or empty string keeps the default of 0 to Integer.MAX_VALUE.
        this();
        if (range == null) {
            return;
        }
        int l = range.length();
        if (l == 0) {
            return;
        }
        if (l == 1) { // single char
            char c = range.charAt(0);
            if (c == '*') {
                // "*" gives 0 to MAX_VALUE and "+" gives 1 to MAX_VALUE. The upper bound comes
                // from this().
                lower = 0;
                return;
            } else if (c == '+') {
                lower = 1;
                return;
            }
        }
        // numbers or signs
        try { // with ''normal'' input the exception won't be thrown
              // isDigit() is not suitable since it permits more than just
              // decimal digits
            upper = Integer.parseInt(range);
            lower = upper;
            return;
        } catch (NumberFormatException e) {
            // error. go ahead with range notation
        }
        int s = range.indexOf("..");
        if (s != -1) {
            try { // again the ''if'' must be the parseInt()
                String int1 = range.substring(0, s);
                int l1 = int1.length();
                if (l1 > 0) {
                    lower = Integer.parseInt(int1);
                } else {
                    // An open lower end becomes Integer.MIN_VALUE, not 0. For example, "..25"
                    // gives MIN_VALUE to 25, "1.." gives 1 to MAX_VALUE and "2..99" gives 2 to 99.
                    lower = Integer.MIN_VALUE;
                }
                String int2 = range.substring(s + 2);
                int l2 = int2.length();
                if (l2 > 0) {
                    upper = Integer.parseInt(int2);
                } else {
                    upper = Integer.MAX_VALUE;
                }
                // additional checking
                if (l1 == 0 && l2 == 0) {
                    throw new RuntimeException("unrecognized input: '"
                            + range + "'");
                }
                checkLowerUpper();
            } catch (NumberFormatException e) {
                throw new RuntimeException("unrecognized input: '" + range
                        + "'");
            }
        } else {
            // Reached for input such as "x" or "**" that is neither a number nor a range.
            throw new RuntimeException("unrecognized input: '" + range + "'");
        }
    }

}
