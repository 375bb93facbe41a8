/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.dialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A modal dialog of the application.
 */
public class ApplicationDialog {

	private JDialog dialog;

	private String title;

	public ApplicationDialog() {
	}

	public ApplicationDialog(String title, JFrame parent) {
		this.title = title;
		this.dialog = new JDialog(parent, title, true);
	}

	public JDialog getDialog() {
		if (dialog == null) {
			dialog = new JDialog((JFrame) null, title, true);
		}
		return dialog;
	}

	public void setTitle(String title) {
		this.title = title;
		getDialog().setTitle(title);
	}
}
