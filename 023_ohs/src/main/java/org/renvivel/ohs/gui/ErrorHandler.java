package org.renvivel.ohs.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Reports a failure the user's action ran into: logs it and shows its message.
 */
public class ErrorHandler {

	private static final Logger LOG = Logger.getLogger(ErrorHandler.class);

	public static void handleThrowable(Throwable throwable) {
		handleThrowable(null, throwable);
	}

	/**
	 * Shows the message over the given window (null: the default frame).
	 */
	public static void handleThrowable(Component parent, Throwable throwable) {
		LOG.error(throwable.getMessage(), throwable);
		String message = throwable.getMessage();
		if (message == null || message.trim().length() == 0) {
			message = throwable.getClass().getName();
		}
		JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
