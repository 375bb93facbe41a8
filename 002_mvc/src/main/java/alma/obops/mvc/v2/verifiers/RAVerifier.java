/*
 * Validates a text field by passing its text through Convert.normalizeRa and returning the String
 * it produces; any exception thrown there propagates so that verify can report it on the field.
 */
package alma.obops.mvc.v2.verifiers;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.InvalidCoordException;
import alma.obops.mvc.v2.OutOfRangeException;
import alma.obops.mvc.v2.utils.Convert;

import javax.swing.JTextField;

public class RAVerifier extends Verifier {
  
  public RAVerifier(Editor ed, JTextField w) {
    super(ed, w);
  }
  public Object validate(JTextField w) throws OutOfRangeException, InvalidCoordException, NumberFormatException {
    return ra(w.getText());
  }
  /**
   * Static and accepting any Object, so values can be normalised without a field; the argument's
   * toString is what gets converted.
   */
  public static String ra(Object o) throws OutOfRangeException, InvalidCoordException, NumberFormatException {
    String s = o.toString();
    String t = Convert.normalizeRa(s);
    return t;
  }

}
