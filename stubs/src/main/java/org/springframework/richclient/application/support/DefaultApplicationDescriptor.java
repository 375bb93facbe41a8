/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.support;

import org.springframework.richclient.application.ApplicationDescriptor;

/**
 * Name and version set as bean properties.
 */
public class DefaultApplicationDescriptor implements ApplicationDescriptor {

	private String displayName;

	private String version;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
