/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.support;

import javax.swing.JComponent;

/**
 * A page of the main window; subclasses build its control once.
 */
public abstract class AbstractView {

	private JComponent control;

	protected abstract JComponent createControl();

	public JComponent getControl() {
		if (control == null) {
			control = createControl();
		}
		return control;
	}
}
