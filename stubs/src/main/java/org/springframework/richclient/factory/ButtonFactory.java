/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.factory;

import javax.swing.AbstractButton;

/**
 * Makes the buttons of tool bars.
 */
public interface ButtonFactory {

	AbstractButton createButton();
}
