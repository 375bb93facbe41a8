/*
 * Base for field validators. Subclasses supply validate, which turns a text field's content into a
 * value or throws, and verify runs it and reports the outcome to the editor.
 */
package alma.obops.mvc.v2.verifiers;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.InvalidCoordException;
import alma.obops.mvc.v2.OutOfRangeException;

import javax.swing.JTextField;

public abstract class Verifier {
  private Editor ed = null;
  private String error = null;
  private Object out = null;
  private JTextField w = null;
  
  public Verifier(Editor ed, JTextField w) {
    this.ed = ed;
    this.w = w;
  }
  public abstract Object validate(JTextField w) throws OutOfRangeException, NumberFormatException, InvalidCoordException ;
  /**
   * Any exception, including IllegalArgumentException from a bad range, passes its message to
   * invalidate and yields null; on success revalidate is called for the field and the value is
   * returned.
   */
  public Object verify() {
    try {
      out = validate(w);
    } 
    catch (Exception e) {
        error = e.getMessage();
        ed.invalidate(w, error);
        return null;
    }
    ed.revalidate(w);
    return out;
}
  /**
   * Checks if both double values are valid by comparing them, min &lt;= max
   * @param min
   * @param max
   */
  protected static void checkMinMax(double min, double max) {
    // Equal bounds pass, so min == max accepts exactly one value.
    if (max < min) {
      throw new IllegalArgumentException("Invalid range, max=" + max + " smaller than min=" + min);
    }
  }

}
