/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command;

/**
 * What a targetable command runs.
 */
public interface ActionCommandExecutor {

	void execute();
}
