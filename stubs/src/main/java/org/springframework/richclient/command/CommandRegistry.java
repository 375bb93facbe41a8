/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.command;

/**
 * Where commands are found by id.
 */
public interface CommandRegistry {

	AbstractCommand getCommand(String commandId);
}
