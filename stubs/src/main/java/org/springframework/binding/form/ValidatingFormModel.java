/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.binding.form;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;

/**
 * The values of a form over one bean: a value set in the form is kept apart (buffered) until
 * commit() writes it to the bean, converted to the property's type; a value that cannot be
 * converted stays in the form and is not written. Listeners of a property hear each change of its
 * form value.
 */
public class ValidatingFormModel {

	private final Object formObject;

	private final BeanWrapper beanWrapper;

	private final Map<String, Object> bufferedValues = new LinkedHashMap<String, Object>();

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	/**
	 * In Spring Rich Client, ValidatingFormModel is an interface, implemented by classes such as
	 * DefaultFormModel. This stub is a concrete class that works straight on the bean.
	 */
	public ValidatingFormModel(Object formObject) {
		this.formObject = formObject;
		this.beanWrapper = new BeanWrapperImpl(formObject);
	}

	public Object getFormObject() {
		return formObject;
	}

	/** The form value of the property: the buffered one, else the bean's. */
	public Object getValue(String propertyName) {
		if (bufferedValues.containsKey(propertyName)) {
			return bufferedValues.get(propertyName);
		}
		return beanWrapper.getPropertyValue(propertyName);
	}

	public void setValue(String propertyName, Object value) {
		Object old = getValue(propertyName);
		bufferedValues.put(propertyName, value);
		changes.firePropertyChange(propertyName, old, value);
	}

	public void addValueChangeListener(String propertyName, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(propertyName, listener);
	}

	public boolean isDirty() {
		return !bufferedValues.isEmpty();
	}

	/** Writes the buffered values that convert to their property's type into the bean. */
	public void commit() {
		for (String propertyName : bufferedValues.keySet().toArray(new String[0])) {
			try {
				beanWrapper.setPropertyValue(propertyName, bufferedValues.get(propertyName));
				bufferedValues.remove(propertyName);
			} catch (BeansException e) {
				// not a value of the property's type: it stays in the form
			}
		}
	}
}
