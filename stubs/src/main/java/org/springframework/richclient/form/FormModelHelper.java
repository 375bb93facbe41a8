/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.form;

import org.springframework.binding.form.ValidatingFormModel;

/**
 * Makes form models.
 */
public final class FormModelHelper {

	private FormModelHelper() {
	}

	public static ValidatingFormModel createFormModel(Object formObject) {
		return new ValidatingFormModel(formObject);
	}
}
