/*
 * Checks a field's text by passing it to Convert.normalizeRa and returning the string that call
 * produces. Any exception from that call reaches Verifier.verify, which reports it to the editor.
 */
package alma.obops.mvc.verifiers;

import alma.obops.mvc.Editor;
import alma.obops.mvc.InvalidCoordException;
import alma.obops.mvc.OutOfRangeException;
import alma.obops.mvc.examples.support.Convert;

import javax.swing.JTextField;

public class RAVerifier extends Verifier {

	public RAVerifier (Editor ed, JTextField w) {
		super(ed, w);
	}

	public Object validate(JTextField w) throws OutOfRangeException, InvalidCoordException, NumberFormatException {
		return ra(w.getText());
	}

	public static String ra (Object o) throws OutOfRangeException, InvalidCoordException, NumberFormatException {
		String s = o.toString();
		String t = Convert.normalizeRa(s);
		return t;
	}
	
}
