/*
 * Starts each example browser through its main, finds its frame by title, then drives it like a
 * user: a name pattern is typed into the field labelled Name, buttons are clicked by text or
 * label, and the last table is polled for the expected rows. Every Swing action runs on the event
 * thread through invokeAndWait, while the polling loop sleeps on the test thread. type, click and
 * rows all read the frame field, so each test sets it right after main. Browser 2 queries through
 * a DbbServer the test creates and releases in a finally block.
 */
package org.renvivel.ohs.core.dbb.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.dbb.server.DbbServer;

/**
 * The core example browsers 0 to 3, started from their main as the README does, on the Sybase
 * stand-in's opc70 rows (024): a name pattern typed in lists the matching users.
 */
public class CoreExampleBrowsersTest {

    /**
     * Set by each test from frame(title); read by the helpers and disposed after the test.
     */
    private Frame frame;

    @Before
    public void needsDisplay() {
        // assumeFalse marks the test skipped, not failed, when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @After
    public void closeWindow() {
        if (frame != null)
            frame.dispose();
    }

    @Test
    public void browser0ListsTheUsersWhoseNameMatches() throws Exception {
        ExampleBrowser0.main(new String[] {"dbb", "secret"});
        frame = frame("DBB Example 0");
        type("Name", "B%");
        click("Query");
        // Rows compare as sorted sets of "id last-cell" strings, so the order of rows in the table
        // does not matter.
        assertEquals(set("102 Baker", "103 Bauer"), rows(2));
    }

    @Test
    public void browser1ShowsTheColumnTicked() throws Exception {
        ExampleBrowser1.main(new String[] {"dbb", "secret"});
        frame = frame("Example 1");
        // Ticking E-mail is expected to put the e-mail address in the table's last column, which
        // is the cell rows reads.
        click("E-mail");
        type("Name", "B%");
        click("Query");
        assertEquals(set("102 baker@example.org", "103 bauer@example.org"), rows(2));
    }

    @Test
    public void browser2QueriesThroughTheDbbServer() throws Exception {
        // the core OHSServer keeps one registry for the JVM: the port DbbServerTest's server makes it on
        int port = 3651;
        DbbServer server = new DbbServer("CoreDbb", port, "jdbc:sybase:Tds:localhost:4100", "opc70", "dbb", "secret");
        try {
            ExampleBrowser2.main(new String[] {"//localhost:" + port + "/CoreDbb"});
            frame = frame("Example 2 - Remote Connection");
            type("Name", "B%");
            click("Query");
            // This table has a single column, so rows gives each row as its id alone.
            assertEquals(set("102", "103"), rows(2));
        } finally {
            // The name is unbound and the server force-unexported even when the assertion fails,
            // so neither stays taken for later tests.
            server.unbind();
            UnicastRemoteObject.unexportObject(server, true);
        }
    }

    @Test
    public void browser3ShowsTheRefereeAcronymTicked() throws Exception {
        ExampleBrowser3.main(new String[] {"dbb", "secret"});
        frame = frame("Example 3");
        click("Ref");
        type("Name", "S%");
        click("Query");
        // A missing acronym shows as "null" because rows joins the cell by string concatenation.
        assertEquals(set("106 SCH", "107 SIL", "108 null"), rows(3));
    }

    // -------------------------------------------------------------------

    private static Frame frame(String title) {
        // Only displayable frames count, so a disposed frame with the same title left by an
        // earlier test is skipped.
        for (Frame f : Frame.getFrames())
            if (title.equals(f.getTitle()) && f.isDisplayable())
                return f;
        throw new AssertionError("no window " + title);
    }

    /** Types into the text field labelled as given. */
    private void type(final String label, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextField f = null;
                // The last matching field wins; with no field labelled so, f stays null and
                // setText throws, failing the test.
                for (Object o : find(frame, JTextField.class))
                    if (label.equals(labelOf((Component) o)))
                        f = (JTextField) o;
                f.setText(text);
                // the browser takes the criterion when a key is released in the field
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                                             0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    private void click(final String label) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The first button whose text or preceding label matches is clicked and the search
                // stops, so check boxes such as E-mail or Ref are found the same way.
                for (Object o : find(frame, AbstractButton.class))
                    if (label.equals(((AbstractButton) o).getText()) || label.equals(labelOf((Component) o))) {
                        AbstractButton b = (AbstractButton) o;
                        b.doClick();
                        // the core Query button starts the query on a mouse click only
                        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                                       0, 1, 1, 1, false));
                        return;
                    }
                throw new AssertionError("no button " + label);
            }
        });
    }

    /** The text of the label just before a component in its container (a Dbb widget's label). */
    private static String labelOf(Component c) {
        // Only a JLabel directly before the component in the same parent counts; the loop starts
        // at 1 because the first child has nothing before it.
        Component[] siblings = c.getParent().getComponents();
        for (int i = 1; i < siblings.length; i++)
            if (siblings[i] == c && siblings[i - 1] instanceof javax.swing.JLabel)
                return ((javax.swing.JLabel) siblings[i - 1]).getText();
        return null;
    }

    /** Waits until the table holds the given number of rows; each row as its id and last cell. */
    private Set<String> rows(int count) throws Exception {
        final Set<String> seen = new TreeSet<String>();
        // Polls for up to 10 seconds, reading the table afresh every 100 ms, since the query may
        // fill the table after the click returns.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            seen.clear();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    List<Object> tables = find(frame, JTable.class);
                    // The last JTable in component order is taken as the result table; a frame
                    // with no table throws here.
                    JTable table = (JTable) tables.get(tables.size() - 1);
                    int last = table.getColumnCount() - 1;
                    for (int r = 0; r < table.getRowCount(); r++)
                        seen.add(last == 0 ? "" + table.getValueAt(r, 0)
                                 : table.getValueAt(r, 0) + " " + table.getValueAt(r, last));
                }
            });
            if (seen.size() == count)
                return seen;
            Thread.sleep(100);
        }
        // On timeout the last reading is returned anyway, so the caller's assertEquals shows what
        // the table held.
        return seen;
    }

    private static Set<String> set(String... rows) {
        return new TreeSet<String>(Arrays.asList(rows));
    }

    /**
     * Depth-first with parents before their children, so the list follows the component tree and
     * "last" in the helpers above means last in that order.
     */
    private static List<Object> find(Container root, Class<?> type) {
        List<Object> found = new ArrayList<Object>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(c);
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }
}
