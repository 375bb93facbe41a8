/*
 * DefaultListModel with one abstract updateList hook that concrete subclasses must implement.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.DefaultListModel;

public abstract class SubListModel extends DefaultListModel
{
	private static final long serialVersionUID = 1L;

	public abstract void updateList(Object components);
}
