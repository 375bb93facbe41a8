package org.renvivel.ohs.core.gui.widgets;

import javax.swing.ButtonGroup;

/**
 * Adds a name to the button group so callers can tell groups apart.
 */
public class OHSButtonGroup extends ButtonGroup {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The name of the radio button group.
	 */
	private String name;

	/**Construct a radio button group with a given name.
	 * @param name The name of the radio button group.
	 */
	public OHSButtonGroup(String name) {
		this.name = name;
	}

	/**Retrieve the name of the radio button group.
	 * @return The name of the radio button group.
	 */
	public String getName() {
		return name;
	}

}
