package org.renvivel.ohs.core.gui.widgets;

import java.awt.Font;

import javax.swing.JToggleButton;

public class OHSJToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Each button makes its own Verdana 12pt. If Verdana is not installed, AWT falls back to a
	 * default font.
	 */
	private Font Verdana = new Font("Verdana", Font.PLAIN, 12);


	public OHSJToggleButton() {
		setFont(Verdana);
	}


	/**
	 * @param text The text to put on the button.
	 */
	public OHSJToggleButton(String text) {
		super(text);
		setFont(Verdana);
	}

}
