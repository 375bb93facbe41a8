/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.form;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * A form over a form model: subclasses build its control from the binding factory; commit()
 * writes the form's values into the bean.
 */
public abstract class AbstractForm {

	private final ValidatingFormModel formModel;

	private final String id;

	private JComponent control;

	protected AbstractForm(ValidatingFormModel formModel, String formId) {
		this.formModel = formModel;
		this.id = formId;
	}

	public String getId() {
		return id;
	}

	public ValidatingFormModel getFormModel() {
		return formModel;
	}

	protected BindingFactory getBindingFactory() {
		return new SwingBindingFactory(formModel);
	}

	protected abstract JComponent createFormControl();

	public JComponent getControl() {
		if (control == null) {
			control = createFormControl();
		}
		return control;
	}

	public void addFormValueChangeListener(String propertyName, PropertyChangeListener listener) {
		formModel.addValueChangeListener(propertyName, listener);
	}

	public void commit() {
		formModel.commit();
	}
}
