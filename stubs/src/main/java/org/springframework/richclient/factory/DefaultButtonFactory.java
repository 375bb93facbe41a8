/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.factory;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * Makes plain buttons.
 */
public class DefaultButtonFactory implements ButtonFactory {

	public AbstractButton createButton() {
		return new JButton();
	}
}
