/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.util;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Standard spacing of the program's panels.
 */
public final class GuiStandardUtils {

	private GuiStandardUtils() {
	}

	/** An empty border of the given width on every side. */
	public static Border createEvenlySpacedBorder(int spacing) {
		return BorderFactory.createEmptyBorder(spacing, spacing, spacing, spacing);
	}
}
