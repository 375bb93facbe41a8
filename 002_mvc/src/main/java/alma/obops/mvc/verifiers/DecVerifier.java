/*
 * Checks a field's text by passing it to Convert.normalizeDec and returning the string that call
 * produces. Any exception from that call reaches Verifier.verify, which reports it to the editor.
 */
package alma.obops.mvc.verifiers;

import alma.obops.mvc.Editor;
import alma.obops.mvc.InvalidCoordException;
import alma.obops.mvc.OutOfRangeException;
import alma.obops.mvc.examples.support.Convert;

import javax.swing.JTextField;

public class DecVerifier extends Verifier {

	public DecVerifier (Editor ed, JTextField w) {
		super(ed, w);
	}

	public Object validate(JTextField w) throws OutOfRangeException, InvalidCoordException, NumberFormatException {
		return dec(w.getText());
	}

	public static String dec (Object o) throws OutOfRangeException, InvalidCoordException, NumberFormatException {
		String s = o.toString();
		String t = Convert.normalizeDec(s);
		return t;
	}
}
