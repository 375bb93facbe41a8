/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * Finds the program's services: the bean of the asked type in its context (the one named after
 * the type when there are several), and a message source accessor over its messages.
 */
public class ApplicationServices {

	private ApplicationContext applicationContext;

	private final org.springframework.richclient.command.support.DefaultCommandServices commandServices = new org.springframework.richclient.command.support.DefaultCommandServices();

	void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * In Spring Rich Client, ApplicationServices is an interface, and DefaultApplicationServices
	 * implements it. This stub is a class that looks up every service in the context, and only
	 * CommandServices has a built-in fallback.
	 */
	public Object getService(Class serviceType) {
		if (applicationContext == null) {
			throw new IllegalStateException("No application context loaded");
		}
		if (serviceType == MessageSourceAccessor.class) {
			return new MessageSourceAccessor((MessageSource) getService(MessageSource.class));
		}
		if (serviceType == MessageSource.class) {
			return applicationContext;
		}
		Map beans = applicationContext.getBeansOfType(serviceType);
		if (beans.isEmpty() && serviceType == org.springframework.richclient.command.CommandServices.class) {
			return commandServices;
		}
		if (beans.size() == 1) {
			return beans.values().iterator().next();
		}
		String name = serviceType.getSimpleName();
		name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		if (beans.containsKey(name)) {
			return beans.get(name);
		}
		if (beans.isEmpty()) {
			throw new IllegalStateException("No service of type " + serviceType.getName()
					+ " in the application context");
		}
		return beans.values().iterator().next();
	}
}
