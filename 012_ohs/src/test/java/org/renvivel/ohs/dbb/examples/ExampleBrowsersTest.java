/*
 * Starts each example browser through its main method, then drives the opened window as a user
 * would. It finds the frame by title, types criteria into text fields, clicks buttons by label and
 * reads the result table. Every Swing access runs on the event dispatch thread via invokeAndWait,
 * and rows polls because results may arrive after the click returns. The tests need a display and
 * an opc63 database holding known rows, and the last one also starts a DbbServer on a free port.
 */
package org.renvivel.ohs.dbb.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.net.ServerSocket;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dbb.server.DbbServer;

/**
 * The example browsers, started from their main, query the opc63 tables that
 * ship with 012_ohs through the Sybase stand-in; criteria typed in list the
 * matching rows.
 */
public class ExampleBrowsersTest {

    private Frame frame;

    @Before
    public void needsDisplay() {
        // No window can open without a display, so every test is skipped.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @After
    public void closeWindow() {
        if (frame != null)
            frame.dispose();
    }

    @Test
    public void browser0ListsTheUsersWhoseNameMatches() throws Exception {
        ExampleBrowser0.main(new String[] {"user", "password"});
        frame = frame("DBB Example 0");

        // Typed into the first text field; S% matches the three surnames starting with S that the
        // data holds.
        type(0, "S%");
        click("Query");
        assertEquals(set("106 Schmidt", "107 Silva", "108 Smith"), rows(3));

        // An empty criterion adds no condition: every user is listed.
        type(0, "");
        click("Query");
        // rows(8) waits for eight rows, so the size is compared only once the table has filled or
        // the wait has run out.
        assertEquals(8, rows(8).size());
    }

    @Test
    public void browser1ShowsTheColumnsTicked() throws Exception {
        ExampleBrowser1.main(new String[] {"user", "password"});
        frame = frame("Example 1");

        // Check boxes are counted depth-first. Ticking the second one adds a column, which gives
        // the three-column table whose name column rows() leaves out.
        List boxes = find(frame, JCheckBox.class);
        ((JCheckBox) boxes.get(1)).doClick(); // E-mail
        type(0, "B%");
        click("Query");
        assertEquals(set("102 baker@example.org", "103 bauer@example.org"), rows(2));
    }

    @Test
    public void browser2QueriesThroughTheDbbServer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and closing the socket frees that
        // number for the server.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        // The server connects to the same database as the other tests and is published under the
        // name DBB, which the browser's argument addresses on that port.
        DbbServer server = new DbbServer("DBB", port, "jdbc:sybase:Tds:localhost:55500",
                                         "opc63", "user", "password");
        try {
            ExampleBrowser2.main(new String[] {"//localhost:" + port + "/DBB"});
            frame = frame("Example 2 - Remote Connection");

            type(0, "Ba%");
            click("Query");
            // Each expected row here holds only an id, since this browser's table shows one
            // column.
            assertEquals(set("102", "103"), rows(2));
        } finally {
            // Unexporting in finally releases the server's remote object even when the assertion
            // fails, so it does not outlive the test.
            UnicastRemoteObject.unexportObject(server, true);
        }
    }

    // -------------------------------------------------------------------

    private static Frame frame(String title) {
        // Frame.getFrames also returns frames disposed by earlier tests; isDisplayable skips
        // those, so a reused title finds the live window.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (title.equals(frames[i].getTitle()) && frames[i].isDisplayable())
                return frames[i];
        throw new AssertionError("no window " + title);
    }

    private void type(final int field, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // field counts text fields in depth-first order from the frame, with 0 as the
                // first.
                JTextField f = (JTextField) find(frame, JTextField.class).get(field);
                f.setText(text);
                // the browser takes the criterion when a key is released in the field
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                                             0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    private void click(final String label) throws Exception {
        // An AssertionError thrown inside the runnable reaches the test wrapped in an
        // InvocationTargetException, which still fails it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List buttons = find(frame, AbstractButton.class);
                for (int i = 0; i < buttons.size(); i++) {
                    AbstractButton b = (AbstractButton) buttons.get(i);
                    // The label must match exactly, and only the first button with that text is
                    // clicked.
                    if (label.equals(b.getText())) {
                        b.doClick();
                        return;
                    }
                }
                throw new AssertionError("no button " + label);
            }
        });
    }

    /** Waits until the result table holds the given number of rows; each row as its cells joined. */
    private Set rows(final int count) throws Exception {
        // A TreeSet makes the comparison independent of row order and collapses identical rows.
        final Set seen = new TreeSet();
        // Polls every 100 ms for up to ten seconds, because the query's rows can arrive after
        // click has returned.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each poll starts empty, so rows from an earlier, partly filled table do not linger.
            seen.clear();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JTable table = (JTable) find(frame, JTable.class).get(0);
                    for (int r = 0; r < table.getRowCount(); r++) {
                        StringBuffer row = new StringBuffer();
                        for (int c = 0; c < table.getColumnCount(); c++) {
                            // With three columns the second is skipped, so in browser 1 a row
                            // reads as the id, a space and the e-mail.
                            if (c == 1 && table.getColumnCount() == 3)
                                continue; // the name, when the e-mail is shown too
                            if (row.length() > 0)
                                row.append(' ');
                            row.append(table.getValueAt(r, c));
                        }
                        seen.add(row.toString());
                    }
                }
            });
            if (seen.size() == count)
                return seen;
            Thread.sleep(100);
        }
        // After the time runs out the last reading is returned, so the failing assertion shows
        // what the table held.
        return seen;
    }

    private static Set set(String a, String b) {
        return set(a, b, null);
    }

    /**
     * Builds the sorted expected set; a null third value is left out, which is how set(a, b) makes
     * two-element sets.
     */
    private static Set set(String a, String b, String c) {
        Set s = new TreeSet();
        s.add(a);
        s.add(b);
        if (c != null)
            s.add(c);
        return s;
    }

    /**
     * Collects every descendant of the given type depth-first and pre-order, including components
     * nested inside matching containers.
     */
    private static List find(Container root, Class type) {
        List found = new ArrayList();
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                found.add(children[i]);
            if (children[i] instanceof Container)
                found.addAll(find((Container) children[i], type));
        }
        return found;
    }
}
