/*
 * Lets ReadmeDialogue update its checklist label whenever ChecklistPanel reports completeness.
 */
package org.renvivel.ohs.gui.readme;

/**
 * Told whether a part of the readme is complete (every question answered).
 */
public interface ValidationStatusListener {

	void statusChanged(boolean isValid);
}
