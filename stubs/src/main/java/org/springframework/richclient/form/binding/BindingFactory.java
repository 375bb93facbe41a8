/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.form.binding;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;

/**
 * Makes the controls that show and edit the properties of a form model.
 */
public interface BindingFactory {

	ValidatingFormModel getFormModel();

	/** A control bound to the property: it shows the form value and sets it as the user edits. */
	JComponent createBoundControl(String propertyName);
}
