/*
 * Sets Swing to the system or cross-platform look and feel.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import javax.swing.UIManager;

public class PLAF {
	public static void setNativeLookAndFeel(boolean useSystemPLAF) {
		try {
			String className = (useSystemPLAF) ? UIManager
					.getSystemLookAndFeelClassName()
					: UIManager.getCrossPlatformLookAndFeelClassName();
			UIManager.setLookAndFeel(className);
		} catch (Exception e) {
			System.out.println("Error loading Look and Feel");
		}
	}

}
