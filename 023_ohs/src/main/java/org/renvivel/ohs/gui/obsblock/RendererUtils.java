/*
 * Holds the table colours and the cell padding shared by the template-table renderers.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class RendererUtils {

	private static Color selectionBackground;
	private static Color selectionForeground;
	private static Color normalForeground;

	static {
		// Colours are read once, when the class loads, so a later change of look and feel is not
		// reflected.
		UIDefaults defaults = UIManager.getDefaults();
		normalForeground = defaults.getColor("Table.foreground");
		selectionBackground = defaults.getColor("Table.selectionBackground");
		selectionForeground = defaults.getColor("Table.selectionForeground");
	}

	/*
	 * Keep consistent padding throughout all cells.
	 */
	public static void setCellPadding(final JComponent c) {
		// Replaces any existing border with 5 pixels of padding on the left and right.
		c.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}

	public static Color getSelectionBackground() {
		return selectionBackground;
	}

	public static Color getSelectionForeground() {
		return selectionForeground;
	}

	public static Color getNormalForeground() {
		return normalForeground;
	}

}
