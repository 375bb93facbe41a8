/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/**
 * A command with a selected state, shown as a check box menu item or toggle button.
 */
public class ToggleCommand extends AbstractCommand {

	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		// Attached buttons are not updated here, unlike Spring Rich Client, which keeps them in
		// step with the selection.
		this.selected = onSelection(selected);
	}

	/** Returns the state that is taken. */
	protected boolean onSelection(boolean selected) {
		return selected;
	}

	public AbstractButton createButton() {
		return attach(new JToggleButton());
	}

	public JMenuItem createMenuItem() {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem();
		item.setSelected(selected);
		attach(item);
		return item;
	}

	protected void onButtonAction() {
		setSelected(!selected);
	}
}
