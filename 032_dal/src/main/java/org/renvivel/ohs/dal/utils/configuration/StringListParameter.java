/*
 * Parameter whose text is split on semicolons into a list of strings kept in order.
 */
package org.renvivel.ohs.dal.utils.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringListParameter extends Parameter {

	private List<String> params;

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Key: ").append(paramKey).append(" value: ").append(params);
		return result.toString();
	}

	StringListParameter(String paramKey, String values) {
		super(paramKey);
		initList(values);
	}

	private void initList(String values) {
		// StringTokenizer skips empty tokens and does not trim, so "a;;b" gives [a, b] and "a; b"
		// gives [a, " b"]; an empty string gives an empty list.
		StringTokenizer tokenizer = new StringTokenizer(values, ";");
		params = new ArrayList<String>();

		while (tokenizer.hasMoreTokens()) {
			String value = tokenizer.nextToken();
			params.add(value);
		}
	}

	public List<String> getParams() {
		return params;
	}
}
