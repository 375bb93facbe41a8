/*
 * Checks that GUIUtilities.info() offers a More info button that reveals the throwable's stack
 * trace. The dialog is opened on a separate thread so the test thread stays free to find and click
 * it. The test polls Window.getWindows() for showing dialogs, finds buttons by their text through
 * a recursive search, and clicks them on the event dispatch thread.
 */
package alma.obops.mvc.v2.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import alma.obops.mvc.Typing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GUIUtilitiesTest {

    /** The button labelled text in a showing dialog, waiting up to 10 seconds for one. */
    private static AbstractButton button(String text) throws InterruptedException {
        // 100 tries 100 ms apart wait up to about ten seconds; null comes back if no showing
        // dialog has the button by then.
        for (int tries = 0; tries < 100; tries++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    AbstractButton b = button((Container) w, text);
                    if (b != null) {
                        return b;
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            // Matches on the exact button text, so "OK" does not match "Ok" or a padded label.
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void click(final AbstractButton b) {
        // The click is queued on the event thread and this returns at once, so whatever the click
        // opens cannot block the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    @Test
    public void moreInfoShowsTheStackTrace() throws Exception {
        Thread t = new Thread(new Runnable() {
            public void run() {
                GUIUtilities.info("Loading failed", new Throwable("wow!"));
            }
        });
        t.start();

        AbstractButton more = button("More info");
        assertNotNull(more);
        click(more);

        AbstractButton ok = null;
        JTextArea trace = null;
        // Polls until a showing dialog holds a JTextArea, then takes the OK button from that same
        // dialog.
        for (int tries = 0; tries < 100 && trace == null; tries++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    trace = Typing.find((Container) w, JTextArea.class);
                    if (trace != null) {
                        ok = button((Container) w, "OK");
                    }
                }
            }
        }
        assertNotNull(trace);
        // A throwable's trace begins with its class name and message, here java.lang.Throwable:
        // wow!
        assertTrue(trace.getText().startsWith("java.lang.Throwable: wow!"));
        click(ok);
        // Waits at most ten seconds for info() to return after OK; the test does not fail if it is
        // still running.
        t.join(10000);
    }
}
