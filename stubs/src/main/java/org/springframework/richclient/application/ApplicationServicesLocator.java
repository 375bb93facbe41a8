/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application;

/**
 * Holds the one set of application services.
 */
public class ApplicationServicesLocator {

	private static final ApplicationServices SERVICES = new ApplicationServices();

	public static ApplicationServices services() {
		return SERVICES;
	}
}
