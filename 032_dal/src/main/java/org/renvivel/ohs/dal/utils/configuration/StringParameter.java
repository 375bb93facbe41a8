/*
 * Text parameter that rejects null and empty values, so getValue always returns non-empty text;
 * text of only spaces is still accepted.
 */
package org.renvivel.ohs.dal.utils.configuration;

public class StringParameter extends Parameter {

	private String value;

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Key: ").append(paramKey).append(" value: ").append(value);
		return result.toString();
	}

	StringParameter(String paramKey, String value) {
		super(paramKey);

		if (value == null) {
			throw new IllegalArgumentException("value is null for parameter: " + paramKey);
		}
		if (value.length() == 0) {
			throw new IllegalArgumentException("String value is empty for parameter: " + paramKey);
		}
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
