/*
 * Parses a field's text as an int within inclusive bounds and returns it boxed as an Integer. The
 * Object overload of parseInt uses an Integer argument directly and sends anything else, trimmed,
 * through the String overload, which cuts text at a later sign, parses and range-checks.
 */
package alma.obops.mvc.verifiers;

import alma.obops.mvc.Editor;
import alma.obops.mvc.OutOfRangeException;

import javax.swing.JTextField;

public class IntegerVerifier extends Verifier {
	private int max = Integer.MAX_VALUE;
	private int min = Integer.MIN_VALUE;
	
	public IntegerVerifier (Editor ed, JTextField w) {
		super(ed, w);
	}
	
	/**
	 * Equal min and max are allowed and leave one valid value.
	 */
	public IntegerVerifier (Editor ed, JTextField w, int min, int max) {
		this(ed, w);
		checkMinMax(min, max);
		this.min = min;
		this.max = max;		
	}
	
	public Object validate(JTextField w) throws OutOfRangeException, NumberFormatException {
		int t = parseInt(w.getText(), min, max);
		return new Integer(t);
	}
	
	/**
	 * With the full int range nothing can be out of range, so only a NumberFormatException can
	 * escape.
	 */
	public static int parseInt(Object o) throws NumberFormatException {
		int ret = 0;
		try {
			ret = parseInt(o, Integer.MIN_VALUE, Integer.MAX_VALUE);
		} catch (OutOfRangeException e) {
			// Should never get here
			e.printStackTrace();
		}
		return ret;
	}

	public static int parseInt(Object o, int min, int max) throws OutOfRangeException, NumberFormatException {
		int value;
		checkMinMax(min, max);
		String errRange = "must be between " + min + " and " + max;
		String errFormat = "must be an integer";
		if (o.getClass() == Integer.class) {
			Integer t = (Integer)o;
			value = t.intValue();
		}
		else {
			String s = o.toString().trim();
			value = parseInt(s, min, max);
		}
		if (value < min || value > max)
			throw new OutOfRangeException(errRange);
		return value;
	}
	
	public static int parseInt(String s, int min, int max) throws OutOfRangeException, NumberFormatException {
		int value;
		checkMinMax(min, max);
		String errRange = "must be between " + min + " and " + max;
		String errFormat = "must be an integer";
		// Text from the first '-' or '+' past a leading sign onward is dropped before parsing,
		// e.g. '12 + 3' reads as 12.
		int dash = s.indexOf('-', 1);
		int plus = s.indexOf('+', 1);
		if (dash != -1)
			s = s.substring(0, dash).trim();
		else if (plus != -1)
			s = s.substring(0, plus).trim();
		try {
			// Empty text and numbers beyond the int range also end here, as must be an integer.
			value = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			throw new NumberFormatException(errFormat);
		}
		if (value < min || value > max)
			throw new OutOfRangeException(errRange);
		return value;
	}	
}
