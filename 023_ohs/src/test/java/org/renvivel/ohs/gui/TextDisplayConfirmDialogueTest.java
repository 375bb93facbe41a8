/*
 * Runs TextDisplayConfirmDialogue.main on a daemon thread because showing the modal dialogue
 * blocks that thread. The test polls the open windows until the dialogue shows, then clicks its No
 * button on the event thread. It checks that the dialogue is hidden and that it recorded
 * NO_OPTION.
 */
package org.renvivel.ohs.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TextDisplayConfirmDialogueTest {

	/**
	 * Depth-first search by component name; it returns the first match, or null.
	 */
	private static Component find(Container root, String name) {
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName())) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Polls up to 100 times at 50 ms intervals, about 5 s, for a showing dialogue of this type; it
	 * returns null if none appears, which fails assertNotNull.
	 */
	private static TextDisplayConfirmDialogue waitForDialogue() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof TextDisplayConfirmDialogue && w.isShowing()) {
					return (TextDisplayConfirmDialogue) w;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** The program's main shows the modal dialogue; No answers NO_OPTION and hides it. */
	@Test
	public void mainShowsDialogueAndNoIsRecorded() throws Exception {
		Thread program = new Thread(new Runnable() {
			public void run() {
				TextDisplayConfirmDialogue.main(new String[0]);
			}
		});
		// As a daemon, the thread cannot keep the JVM alive if the dialogue is never closed.
		program.setDaemon(true);
		program.start();
		final TextDisplayConfirmDialogue dialogue = waitForDialogue();
		assertNotNull(dialogue);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) find(dialogue.getContentPane(), TextDisplayConfirmDialogue.FID_BTN_NO)).doClick();
			}
		});
		// The join waits at most 5 s; the assertions below check the dialogue's state either way.
		program.join(5000);
		assertFalse(dialogue.isShowing());
		assertEquals(TextDisplayConfirmDialogue.NO_OPTION, dialogue.getConfirmation());
		// The owner window is disposed as well, so no window of this test stays open.
		dialogue.getOwner().dispose();
		dialogue.dispose();
	}
}
