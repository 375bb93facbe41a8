/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.command;

import java.util.Map;

/**
 * An executor that takes the command's parameters.
 */
public interface ParameterizableActionCommandExecutor extends ActionCommandExecutor {

	void execute(Map parameters);
}
