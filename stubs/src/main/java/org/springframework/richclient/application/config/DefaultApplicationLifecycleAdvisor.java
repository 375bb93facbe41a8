/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.config;

/**
 * An advisor whose menu bar and tool bar are command group beans named in the context.
 */
public class DefaultApplicationLifecycleAdvisor extends ApplicationLifecycleAdvisor {

	private String menubarBeanName = "menuBar";

	private String toolbarBeanName = "toolBar";

	public String getMenubarBeanName() {
		return menubarBeanName;
	}

	public void setMenubarBeanName(String menubarBeanName) {
		this.menubarBeanName = menubarBeanName;
	}

	public String getToolbarBeanName() {
		return toolbarBeanName;
	}

	public void setToolbarBeanName(String toolbarBeanName) {
		this.toolbarBeanName = toolbarBeanName;
	}
}
