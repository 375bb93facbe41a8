/*
 * Integer-valued parameter built from text or from an Integer, with its key kept by Parameter;
 * both constructors reject null, so getValue never returns null.
 */
package org.renvivel.ohs.dal.utils.configuration;

public class IntParameter extends Parameter {

	private Integer value;

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Key: ").append(paramKey).append(" value: ").append(value);
		return result.toString();
	}

	/**
	 * Text is parsed in decimal, e.g. "12" gives 12; "1.5" or "" fail and are rethrown as
	 * IllegalArgumentException naming the key and value.
	 */
	IntParameter(String paramKey, String value) throws IllegalArgumentException {
		super(paramKey);

		if (value == null) {
			throw new IllegalArgumentException("value is null for parameter: " + paramKey);
		}
		try {
			this.value = new Integer(value);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Invalid Integer value: " + paramKey + " = " + value);
		}
	}
	
	IntParameter(String paramKey, Integer value) throws IllegalArgumentException {
		super(paramKey);

		if (value == null) {
			throw new IllegalArgumentException("value is null for parameter: " + paramKey);
		}
		
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
