/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application;

/**
 * Name and version of the program, as its context sets them.
 */
public interface ApplicationDescriptor {

	String getDisplayName();

	String getVersion();
}
