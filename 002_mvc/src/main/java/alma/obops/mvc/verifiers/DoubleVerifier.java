/*
 * Parses a field's text as a double and checks it against a range whose ends can each be inclusive
 * or exclusive, returning the value boxed as a Double. The static parseDouble overloads hold the
 * logic: the shorter ones fill in the full double range and inclusive ends, and the longest one
 * parses, compares and builds the error message.
 */
package alma.obops.mvc.verifiers;

import alma.obops.mvc.Editor;
import alma.obops.mvc.OutOfRangeException;

import javax.swing.JTextField;

public class DoubleVerifier extends Verifier {
	protected double max = Double.MAX_VALUE;
	protected double min = -Double.MAX_VALUE;
	protected boolean incMin = true;
	protected boolean incMax = true;

	private static final String FORMATERROR = "Value must be a number";

	public DoubleVerifier (Editor ed, JTextField w) {
		super(ed, w);
	}

	public DoubleVerifier (Editor ed, JTextField w, double min, double max) {
		this(ed, w, min, max, true, true);
	}
	
	/**
	 * Only max below min is rejected; an equal pair is allowed and leaves a single valid value
	 * when both ends are inclusive.
	 */
	public DoubleVerifier (Editor ed, JTextField w, double min, double max, boolean incMin, boolean incMax) {
		this(ed, w);
		checkMinMax(min, max);
		this.min = min;
		this.max = max;
		this.incMin = incMin;
		this.incMax = incMax;
	}

	public Object validate(JTextField w) throws OutOfRangeException, NumberFormatException {
		double t = parseDouble(w.getText(), min, max, incMin, incMax);
		return new Double(t);
	}

	/**
	 * With the full double range no finite number fails the check, so the caught exception is only
	 * printed; in that case 0 is returned.
	 */
	public static double parseDouble(Object o) throws NumberFormatException {
		double ret = 0;
		try {
			ret = parseDouble(o, -Double.MAX_VALUE, Double.MAX_VALUE);
		} catch (OutOfRangeException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static double parseDouble(Object o, double min, double max) throws OutOfRangeException, NumberFormatException {
		return parseDouble(o, min, max, true, true);
	}
	
	public static double parseDouble(Object o, double min, double max, boolean incMin, boolean incMax) throws OutOfRangeException, NumberFormatException {
		double value = 0;
		boolean ok = false;
		checkMinMax(min, max);
		if (o.getClass().isAssignableFrom(Number.class)) {
			Number t = (Number)o;
			value = t.doubleValue();
		}
		else {
			String s = o.toString().trim();
			try {
				value = Double.parseDouble(s);
			} catch (NumberFormatException nfe) {
				throw new NumberFormatException(FORMATERROR);
			}
		}
		if (incMin && incMax)
			ok = value >= min && value <= max;
		else if (incMin && !incMax)
			ok = value >= min && value < max;
		else if (!incMin && incMax)
			ok = value > min && value <= max;
		else
			ok = value > min && value < max;
		// For min 0, max 10, incMin true and incMax false, the message reads: Value must be
		// between 0.0 (included) and 10.0 (not included).
		if (!ok) {
			StringBuffer b = new StringBuffer();
			b.append("Value must be between ").append(min).append(incMin ? " (" : " (not ").append("included) and ")
				.append(max).append(incMax ? " (" : " (not ").append("included)");
			throw new OutOfRangeException(b.toString());
		}
		return value;
	}
}
