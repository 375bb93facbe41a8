package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Creates a specific option pane to be used for e.g.
 * asking the user if a file should be overwritten which
 * has four option buttons: "Yes", "No", "Yes/to all" and "Cancel"
 */
public class OverwriteOptionPane {
	/**
	 * These values are indexes into buttons_ and must follow its order. Closing the window returns
	 * JOptionPane.CLOSED_OPTION (-1).
	 */
	public static final int YES_OPTION = 0;
	public static final int NO_OPTION = 1;
	public static final int YES_TO_ALL_OPTION = 2;
	public static final int CANCEL_OPTION = 3;
	
	private static String[] buttons_ = { "Yes", "No", "Yes/to all", "Cancel" };

	public static int showOptionDialog(JFrame frame, String question,
			String title) {
		// Since an options array is given, the buttons come from buttons_ rather than the option
		// type. "Yes" has initial focus.
		return JOptionPane.showOptionDialog(frame, question, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				buttons_, "Yes");
	}
	
	public static int showOptionDialog(Component parent, String question,
			String title) {
		return JOptionPane.showOptionDialog(parent, question, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				buttons_, "Yes");
	}

}
