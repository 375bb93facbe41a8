/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.command.support;

import org.springframework.richclient.command.CommandServices;
import org.springframework.richclient.command.config.DefaultCommandButtonConfigurer;

/**
 * Holds the configurer that sets up tool bar buttons.
 */
public class DefaultCommandServices implements CommandServices {

	private DefaultCommandButtonConfigurer toolBarButtonConfigurer = new DefaultCommandButtonConfigurer();

	public DefaultCommandButtonConfigurer getToolBarButtonConfigurer() {
		return toolBarButtonConfigurer;
	}

	public void setToolBarButtonConfigurer(DefaultCommandButtonConfigurer toolBarButtonConfigurer) {
		this.toolBarButtonConfigurer = toolBarButtonConfigurer;
	}
}
