/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's open windows; the last opened is the active one.
 */
public class WindowManager {

	private final List<ApplicationWindow> windows = new ArrayList<ApplicationWindow>();

	public ApplicationWindow getActiveWindow() {
		return windows.isEmpty() ? null : windows.get(windows.size() - 1);
	}

	void add(ApplicationWindow window) {
		windows.add(window);
	}

	void remove(ApplicationWindow window) {
		windows.remove(window);
	}

	int size() {
		return windows.size();
	}

	void closeAll() {
		for (ApplicationWindow window : new ArrayList<ApplicationWindow>(windows)) {
			if (window.getControl() != null) {
				window.getControl().dispose();
			}
		}
		windows.clear();
	}
}
