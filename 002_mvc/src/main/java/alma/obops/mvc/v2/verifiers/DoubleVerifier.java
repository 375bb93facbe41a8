package alma.obops.mvc.v2.verifiers;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.OutOfRangeException;

import javax.swing.JTextField;

/**
 * Range defaults to the whole finite double span, both ends included, so an unbounded instance
 * only rejects malformed text.
 */
public class DoubleVerifier extends Verifier {
  protected double max = Double.MAX_VALUE;
  protected double min = -Double.MAX_VALUE;
  protected boolean incMin = true;
  protected boolean incMax = true;
  private static final String FORMATERROR = "Value must be a number";

  public DoubleVerifier(Editor ed, JTextField w) {
    super(ed, w);
  }
  public DoubleVerifier(Editor ed, JTextField w, double min, double max) {
    this(ed, w, min, max, true, true);
  }
  /**
   * Rejects max < min before storing anything; min == max is allowed and, with both ends included,
   * accepts exactly that one value.
   */
  public DoubleVerifier(Editor ed, JTextField w, double min, double max, boolean incMin, boolean incMax) {
    this(ed, w);
    checkMinMax(min, max);
    this.min = min;
    this.max = max;
    this.incMin = incMin;
    this.incMax = incMax;
  }
  /**
   * Checks for a valid number value within the configured range
   */
  public Object validate(JTextField w) throws OutOfRangeException, NumberFormatException {
    double t = parseDouble(w.getText(), min, max, incMin, incMax);
    return new Double(t);
  }

  /**
   * Parses a double without range limits.
   * @param o either a Double already or a String representing a double
   * @return the parsed double
   */
  public static double parseDouble(Object o) throws NumberFormatException {
    double ret = 0.0;
    try {
      // no upper and lower bounds, we just want a valid double
      ret = parseDouble(o, -Double.MAX_VALUE, Double.MAX_VALUE);
    } 
    catch (OutOfRangeException e) {
      // since we provided min and max values this should never occur
      e.printStackTrace();
    }
    return ret;
  }
/**
 * Parses a double and checks if it is between the given lower and upper boundaries.
 * @param o either a Double already or a String representing a double
 * @param lower lower boundary
 * @param upper upper boundary
 * @param iLower lower boundary included?
 * @param iUpper upper boundary included?
 * @return the parsed double
 * @throws OutOfRangeException the double number is outside the given range
 * @throws NumberFormatException the String representation of the number is malformed
 */
  public static double parseDouble(Object o, double lower, double upper, boolean iLower, boolean iUpper) throws OutOfRangeException, NumberFormatException {
    checkMinMax(lower, upper);
    double value;
    // This test is true only when the class is exactly Number, which is abstract, so a Double
    // argument goes through toString and is parsed back from text.
    if (o.getClass().isAssignableFrom(Number.class)) {
      Number t = (Number)o;
      value = t.doubleValue();
    } 
    else {
      // Trimming lets " 3.5 " pass; any parse failure is rethrown with the fixed user-facing
      // message, dropping the original detail.
      final String s = o.toString().trim();
      try {
        value = Double.parseDouble(s);
      }
      catch(NumberFormatException nfe) {
        throw new NumberFormatException(FORMATERROR);
      }
    }
    // Each flag chooses < or <= on its own side, e.g. lower 0 excluded and upper 10 included
    // accepts 10 but rejects 0. NaN fails every branch and is reported as out of range.
    boolean ok;
    if (iLower && iUpper) {
      ok = lower <= value && value <= upper;
    } 
    else if (iLower && !iUpper) {
      ok = lower <= value && value < upper;
    } 
    else if (!iLower && iUpper) {
      ok = lower < value && value <= upper;
    } 
    else {
      ok = lower < value && value < upper;
    }
    if (!ok) {
      StringBuffer b = new StringBuffer();
      b.append("Value must be between ").append(lower).append(iLower ? " (" : " (not ").append("included) and ").append(upper).append( iUpper ? " (" : " (not ").append("included)");
      throw new OutOfRangeException(b.toString());
    }
    return value;
  }
  /**
   * Default values for the boundaries are lower inclusive and upper inclusive
   */
  public static double parseDouble(Object o, double min, double max) throws OutOfRangeException, NumberFormatException {
    return parseDouble(o, min, max, true, true);
  }
}
