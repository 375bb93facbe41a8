package alma.obops.mvc.v2.verifiers;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.OutOfRangeException;

import javax.swing.JTextField;

/**
 * Bounds are always inclusive; the defaults cover the whole int range.
 */
public class IntegerVerifier extends Verifier {
  private int max = Integer.MAX_VALUE;
  private int min = Integer.MIN_VALUE;

  public IntegerVerifier(Editor ed, JTextField w) {
    super(ed, w);
  }
  public IntegerVerifier(Editor ed, JTextField w, int min, int max) {
    this(ed, w);
    checkMinMax(min, max);
    this.min = min;
    this.max = max;
  }
  /**
   * Checks for a valid integer value within [min..max]
   */
  public Object validate(JTextField w) throws OutOfRangeException, NumberFormatException {
    int t = parseInt(w.getText(), min, max);
    return new Integer(t);
  }

  /**
   * Parses an integer and checks if it is between Integer.MIN_VALUE and Integer.MAX_VALUE.
   * @param o either an Integer already or a String representing an integer
   * @return the parsed int
   */
  public static int parseInt(Object o) throws NumberFormatException {
    int ret = 0;
    try {
      ret = parseInt(o, Integer.MIN_VALUE, Integer.MAX_VALUE);
    } 
    catch (OutOfRangeException e) {
      // since we provided the full int range this should never occur
      e.printStackTrace();
    }
    return ret;
  }
  /**
   * Parses an integer and checks if it is between [min..max].
   * @param o either an Integer already or a String representing an integer
   * @param min minimum allowable value
   * @param max maximum allowable value
   * @return an int containing the parsed value
   * @throws OutOfRangeException if the parsed value is out of the range [min..max]
   */
  public static int parseInt(Object o, int min, int max) throws OutOfRangeException, NumberFormatException {
    // Builds both error texts up front; errFormat is never used in this overload because parse
    // errors come from the String overload.
    checkMinMax(min, max);
    String errRange = new StringBuilder("must be between ").append(min).append(" and ").append(max).toString();
    String errFormat = "must be an integer";
    int value;
    // Only an exact Integer is taken directly. Any other Number is converted to text and parsed,
    // so Long 5 works but 5.0 fails.
    if (o.getClass() == Integer.class) {
      Integer t = (Integer)o;
      value = t.intValue();
    } 
    else {
      // try to parse using Integer.parseInt
      final String s = o.toString().trim();
      // The argument is a String here, so this resolves to the String overload and does not
      // recurse into this method.
      value = parseInt(s, min, max);
    }
    // Repeats the range check already done by the String overload; this matters only for the
    // Integer path.
    if (value < min || value > max) {
      throw new OutOfRangeException(errRange);
    }
    return value;
  }
  /**
   * Parses an integer and checks if it is between [min..max]. However, a value like &quot;0-10&quot; will be returned as 0.
   * @param s a String representing an integer
   * @param min minimum allowable value
   * @param max maximum allowable value
   * @return an int containing the parsed value
   * @throws OutOfRangeException if the parsed value is out of the range [min..max]
   */
  public static int parseInt(String s, int min, int max) throws OutOfRangeException, NumberFormatException {
    checkMinMax(min, max);
    String errRange = new StringBuilder("must be between ").append(min).append(" and ").append(max).toString();
    String errFormat = "must be an integer";
    int value;
    // We check for a '-' or a '+' sign after the first character and
    // consider only the left part, so "1-2" is read as 1.
    int dash = s.indexOf((int)'-', 1);
    int plus = s.indexOf((int)'+', 1);
    if (dash != -1) {
      s = s.substring(0, dash).trim();
    } 
    else if (plus != -1) {
      s = s.substring(0, plus).trim();
    }
    try {
      value = Integer.parseInt(s);
    } 
    catch (NumberFormatException nfe) {
      throw new NumberFormatException(errFormat);
    }
    if (value < min || value > max) {
      throw new OutOfRangeException(errRange);
    }
    return value;
  }

}
