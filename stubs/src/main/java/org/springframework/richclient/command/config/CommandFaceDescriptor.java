/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command.config;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * How a command looks: text, caption (tool tip), icon and accelerator.
 */
public class CommandFaceDescriptor {

	private String text;

	private String caption;

	private Icon icon;

	private KeyStroke accelerator;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public KeyStroke getAccelerator() {
		return accelerator;
	}

	public void setAccelerator(KeyStroke accelerator) {
		this.accelerator = accelerator;
	}
}
