/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.command.config;

import javax.swing.AbstractButton;

import org.springframework.richclient.command.AbstractCommand;

/**
 * Sets a button up from its command's face: the text, icon and caption (as tooltip), and whether
 * it is enabled.
 */
public class DefaultCommandButtonConfigurer {

	public void configure(AbstractButton button, AbstractCommand command, CommandFaceDescriptor faceDescriptor) {
		button.setText(command.getText());
		if (faceDescriptor.getIcon() != null) {
			button.setIcon(faceDescriptor.getIcon());
		}
		if (faceDescriptor.getCaption() != null) {
			button.setToolTipText(faceDescriptor.getCaption());
		}
		button.setEnabled(command.isEnabled());
	}
}
