/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.support;

import java.awt.Window;

import javax.swing.JOptionPane;

import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationDescriptor;

/**
 * Shows the program's name and version (from its application
 * descriptor) in a message box.
 */
public class AboutBox {

	public void display(Window parent) {
		StringBuilder text = new StringBuilder();
		ApplicationDescriptor descriptor = Application.isLoaded() ? Application.instance().getDescriptor() : null;
		String title = "About";
		if (descriptor != null) {
			title = "About " + descriptor.getDisplayName();
			text.append(descriptor.getDisplayName());
			if (descriptor.getVersion() != null) {
				text.append(' ').append(descriptor.getVersion());
			}
		}
		// Shows a plain message box with the name and version, unlike Spring Rich Client, which
		// opens its own about dialog.
		JOptionPane.showMessageDialog(parent, text.toString(), title, JOptionPane.INFORMATION_MESSAGE);
	}
}
