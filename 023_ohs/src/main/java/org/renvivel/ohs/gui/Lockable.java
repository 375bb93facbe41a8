package org.renvivel.ohs.gui;

/**
 * A panel that can be locked against user input while a long task runs.
 */
public interface Lockable {

	void setLocked(boolean value);
}
