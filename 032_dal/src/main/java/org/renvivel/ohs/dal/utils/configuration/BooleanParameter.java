/*
 * Holds one named Boolean configuration value, built either from text or from a Boolean object.
 * The text constructor accepts only "true" or "false" in any letter case. Both constructors reject
 * null with an IllegalArgumentException that names the key.
 */
package org.renvivel.ohs.dal.utils.configuration;

/**
 * Boolean parameter = 'true' or 'false' String (case-insensitive).
 * 
 */
public class BooleanParameter extends Parameter {

	private Boolean value;

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Key: ").append(this.paramKey).append(" value: ").append(this.value);
		return result.toString();
	}

	BooleanParameter(String paramKey, String value) throws IllegalArgumentException {
		super(paramKey);
		if (value == null) {
			throw new IllegalArgumentException("value is null for paramkey: " + paramKey);
		}
		// new Boolean(String) turns any text other than "true" into false, so the explicit checks
		// are what make a typo such as "yes" fail instead of silently meaning false; "TRUE" still
		// yields true.
		if (value.equalsIgnoreCase("true")) {
			this.value = new Boolean(value);
		} else {
			if (value.equalsIgnoreCase("false")) {
				this.value = new Boolean(value);
			} else {
				throw new IllegalArgumentException("Invalid Boolean value: " + paramKey + " = " + value + " (true or false expected)");
			}

		}
	}

	BooleanParameter(String paramKey, Boolean value) throws IllegalArgumentException {
		super(paramKey);
		if (value == null) {
			throw new IllegalArgumentException("value is null for paramkey: " + paramKey);
		}
		this.value = value;
	}

	public Boolean getValue() {
		return this.value;
	}

}
