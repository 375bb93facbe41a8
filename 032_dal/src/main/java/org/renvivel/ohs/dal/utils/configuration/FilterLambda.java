/*
 * Pairs a filter name with an integer wavelength and orders filters by wavelength alone. Two
 * shared instances serve as the undefined filter and a zero-wavelength value.
 */
package org.renvivel.ohs.dal.utils.configuration;

/**
 * A named filter with its wavelength.
 */
public class FilterLambda implements Comparable<FilterLambda> {

	public static final String UNDEFINED = "UNDEFINED";
	public static FilterLambda undefined = new FilterLambda(UNDEFINED, 600);
	public static FilterLambda zeroValue = new FilterLambda("ZERO", 0);
	public final Integer lambda;
	private String name;

	@Override
	public String toString() {
		return "FilterLambda [lambda=" + lambda + ", name=" + name + "]";
	}

	public int getLambda() {
		return lambda;
	}

	public String getName() {
		return name;
	}

	public FilterLambda(String name, int waveLength) {
		super();
		this.lambda = waveLength;
		this.name = name;
	}

	@Override
	public int compareTo(FilterLambda o) {
		// A null argument gives -1, so this instance sorts before null. Otherwise only lambda is
		// compared and names are ignored: 500 against 600 is negative, and two filters with equal
		// wavelengths compare as 0.
		if (o == null) {
			return -1;
		}
		return this.lambda.compareTo(o.lambda);
	}

}
