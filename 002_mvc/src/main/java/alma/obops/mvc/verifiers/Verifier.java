/*
 * Base for field verifiers. verify runs the subclass's validate on the field given at
 * construction. On any exception it stores the message, passes it to the editor's invalidate and
 * returns null; on success it calls revalidate and returns the parsed value.
 */
package alma.obops.mvc.verifiers;

import alma.obops.mvc.Editor;
import alma.obops.mvc.InvalidCoordException;
import alma.obops.mvc.OutOfRangeException;

import javax.swing.JTextField;

abstract public class Verifier {
	private Editor ed = null;
	private String error = null;
	private Object out = null;
	private JTextField w = null;

	public Verifier (Editor ed, JTextField w) {
		this.ed = ed;
		this.w = w;
	}

	public abstract Object validate(JTextField w) throws OutOfRangeException, NumberFormatException, InvalidCoordException;

	public Object verify() {
		try {
			out = validate(w);
		} catch (Exception e) {
			error = e.getMessage();
			ed.invalidate(w, error);
			return null;
		}
		ed.revalidate(w);
		return out;
	}

	protected static void checkMinMax(double min, double max) {
		if (max < min)
			throw new IllegalArgumentException("Invalid range, max=" + max + " smaller than min=" + min);
	}
}
