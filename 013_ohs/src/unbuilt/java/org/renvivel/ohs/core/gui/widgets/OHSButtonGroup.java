package org.renvivel.ohs.core.gui.widgets;

import javax.swing.ButtonGroup;

/**
 * This is an extension to the ButtonGroup class that allows the
 * Button Group to have a meaningful name, as opposed to the existing
 * anonymous "ButtonGroup" string it has as its class name.
 */

public class OHSButtonGroup extends ButtonGroup {

	private String name;

	/**
	 * The name becomes the key under which the wizard stores the selected button's action command.
	 */
	public OHSButtonGroup(String name) {
		super();
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
