/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.exceptionhandling;

import javax.swing.JOptionPane;

/**
 * Shows an uncaught exception's message in a dialog.
 */
public class DefaultRegisterableExceptionHandler implements RegisterableExceptionHandler {

	public void uncaughtException(Thread thread, Throwable throwable) {
		throwable.printStackTrace();
		JOptionPane.showMessageDialog(null, String.valueOf(throwable.getLocalizedMessage()),
				"Error", JOptionPane.ERROR_MESSAGE);
	}
}
