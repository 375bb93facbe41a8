/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command.config;

import javax.swing.KeyStroke;

import org.springframework.richclient.core.LabelInfo;

/**
 * A command's label with its accelerator.
 */
public class CommandButtonLabelInfo {

	private final LabelInfo labelInfo;

	private final KeyStroke accelerator;

	public CommandButtonLabelInfo(LabelInfo labelInfo, KeyStroke accelerator) {
		this.labelInfo = labelInfo;
		this.accelerator = accelerator;
	}

	public String getText() {
		return labelInfo.getText();
	}

	public KeyStroke getAccelerator() {
		return accelerator;
	}
}
