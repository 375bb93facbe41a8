/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.config;

import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.exceptionhandling.DefaultRegisterableExceptionHandler;
import org.springframework.richclient.exceptionhandling.RegisterableExceptionHandler;

/**
 * The program's hooks into the application's start, its windows and its end, and the names of the
 * beans that make up the main window.
 */
public abstract class ApplicationLifecycleAdvisor {

	private Application application;

	private String startingPageId;

	public void setApplication(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	public String getStartingPageId() {
		return startingPageId;
	}

	public void setStartingPageId(String startingPageId) {
		this.startingPageId = startingPageId;
	}

	public String getMenubarBeanName() {
		return null;
	}

	public String getToolbarBeanName() {
		return null;
	}

	public StatusBar getStatusBar() {
		return null;
	}

	public void onPreStartup() {
	}

	public void onPostStartup() {
	}

	public void onPreWindowOpen(ApplicationWindowConfigurer configurer) {
	}

	public void onCommandsCreated(ApplicationWindow window) {
	}

	public void onWindowCreated(ApplicationWindow window) {
	}

	public void onWindowOpened(ApplicationWindow window) {
	}

	public boolean onPreWindowClose(ApplicationWindow window) {
		return true;
	}

	public void onShutdown() {
	}

	public RegisterableExceptionHandler getRegisterableExceptionHandler() {
		return new DefaultRegisterableExceptionHandler();
	}
}
