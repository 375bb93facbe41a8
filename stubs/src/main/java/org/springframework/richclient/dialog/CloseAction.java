/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.richclient.dialog;

/**
 * What closing a dialog does: hide it (to be shown again) or dispose of it.
 */
public final class CloseAction {

	public static final CloseAction HIDE = new CloseAction("hide");

	public static final CloseAction DISPOSE = new CloseAction("dispose");

	private final String name;

	private CloseAction(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
