/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.command;

import org.springframework.richclient.command.config.DefaultCommandButtonConfigurer;

/**
 * How the buttons of commands are set up.
 */
public interface CommandServices {

	DefaultCommandButtonConfigurer getToolBarButtonConfigurer();
}
