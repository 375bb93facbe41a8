/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.progress;

/**
 * Follows a long task: its name, its steps, its end.
 */
public interface ProgressMonitor {

	void taskStarted(String name, int totalWork);

	void subTaskStarted(String name);

	void worked(int work);

	void done();

	boolean isCanceled();

	void setCanceled(boolean b);
}
