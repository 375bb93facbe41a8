/*
 * Stand-in for Spring Rich Client's value models (org.springframework.binding.value), which no
 * package registry serves: the members this program calls.
 */
package org.springframework.binding.value;

import java.beans.PropertyChangeListener;

/**
 * A value a form field shows and edits; listeners hear each change.
 */
public interface ValueModel {

	Object getValue();

	void setValue(Object value);

	void addValueChangeListener(PropertyChangeListener listener);
}
