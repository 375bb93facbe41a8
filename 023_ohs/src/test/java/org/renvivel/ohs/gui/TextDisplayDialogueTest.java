/*
 * Each test starts a test program's main and finds the window it shows by class and component
 * name. Before closing a report dialogue, the test sets its text and reads it back through the
 * named text component. RunViewPanel's main is only checked for the frame it opens and for that
 * frame's content pane class.
 */
package org.renvivel.ohs.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The report dialogue as the two test programs open it (TextDisplayDialogue's and
 * TextDisplayReport's main): a text area, Close hides it; and RunViewPanel's main: its frame.
 */
public class TextDisplayDialogueTest {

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
	 * A window matches only if it is of the given class, is showing and has the given name. The
	 * polling runs up to 100 times at 50 ms, about 5 s, and returns null if nothing matches.
	 */
	private static Window waitForWindow(Class<?> type, String name) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && name.equals(w.getName())) {
					return w;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Both dialogue mains are expected to show a TextDisplayDialogue named "tdd". The program runs
	 * on a daemon thread because it blocks until the dialogue closes.
	 */
	private static void closeShownDialogue(final Runnable program) throws Exception {
		Thread thread = new Thread(program);
		thread.setDaemon(true);
		thread.start();
		final TextDisplayDialogue dialogue = (TextDisplayDialogue) waitForWindow(TextDisplayDialogue.class, "tdd");
		assertNotNull(dialogue);
		// The text is set on the event thread, and the assertion then reads it through the
		// component named FID_TXT_REPORT.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialogue.setText("OB 7: verified");
			}
		});
		assertEquals("OB 7: verified",
				((JTextComponent) find(dialogue.getContentPane(), TextDisplayDialogue.FID_TXT_REPORT)).getText());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) find(dialogue.getContentPane(), TextDisplayDialogue.FID_BTN_CLOSE)).doClick();
			}
		});
		thread.join(5000);
		assertFalse(dialogue.isShowing());
		// The owner window is disposed as well, so later tests find no window left showing.
		dialogue.getOwner().dispose();
		dialogue.dispose();
	}

	@Test
	public void textDisplayDialogueMainShowsTheReportAndCloseHidesIt() throws Exception {
		closeShownDialogue(new Runnable() {
			public void run() {
				TextDisplayDialogue.main(new String[0]);
			}
		});
	}

	@Test
	public void textDisplayReportMainShowsTheSameDialogue() throws Exception {
		closeShownDialogue(new Runnable() {
			public void run() {
				TextDisplayReport.main(new String[0]);
			}
		});
	}

	@Test
	public void runViewPanelMainOpensItsFrame() throws Exception {
		// This main is run on the event thread and returns there; its frame is then found by the
		// name "mainJFrame".
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				RunViewPanel.main(new String[0]);
			}
		});
		JFrame frame = (JFrame) waitForWindow(JFrame.class, "mainJFrame");
		assertNotNull(frame);
		// The frame's content pane is checked to be a RunViewPanel itself.
		assertEquals(RunViewPanel.class, frame.getContentPane().getClass());
		frame.dispose();
	}
}
