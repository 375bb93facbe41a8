/*
 * Holds one named Character taken from a string that must be exactly one character long, e.g. "P"
 * becomes 'P'.
 */
package org.renvivel.ohs.dal.utils.configuration;

/**
 * Parameter holding a single character.
 * 
 */
public class CharParameter extends Parameter {

	private Character value;

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Key: ").append(this.paramKey).append(" value: ").append(this.value);
		return result.toString();
	}

	CharParameter(String paramKey, String value) {
		super(paramKey);
		if (value == null) {
			throw new IllegalArgumentException("value is null for parameter: " + paramKey);
		}
		// Null, "" and "AB" each throw an IllegalArgumentException naming the key, so charAt(0)
		// below only ever sees a one-character string.
		if (value.length() == 0) {
			throw new IllegalArgumentException("String value is empty for parameter: " + paramKey);
		}
		if (value.length() > 1) {
			throw new IllegalArgumentException("String size is more than one character: " + paramKey);
		}
		this.value = value.charAt(0);
	}

	public Character getValue() {
		return this.value;
	}

}
