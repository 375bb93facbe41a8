/*
 * Starts two example browsers through their main methods and drives them as a user would: find the
 * window by title, fill labelled text fields, click buttons, then poll the result table. All
 * widget access runs on the event dispatch thread through invokeAndWait, while the test thread
 * sleeps between polls. Widgets are found by a recursive walk of the container tree, and a field's
 * label is the JLabel placed just before it. The tests are skipped when there is no display, and
 * the frame found is disposed after each test.
 */
package org.renvivel.ohs.dbb.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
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

/**
 * 029's example browsers 3 (built in code, database opc70) and 4 (built from its XML file,
 * database opc63), started from their main against the Sybase stand-in's shipped rows.
 */
public class ExampleBrowsers3And4Test {

    private Frame frame;

    @Before
    public void needsDisplay() {
        // An assumption rather than an assertion, so on a headless machine the tests are skipped
        // instead of failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @After
    public void closeWindow() {
        // frame stays null if the window lookup threw before assigning it.
        if (frame != null)
            frame.dispose();
    }

    @Test
    public void browser3ShowsTheRefereeAcronymTickedForTheNamesMatching() throws Exception {
        ExampleBrowser3.main(new String[] {"user", "password"});
        frame = frame("Example 3");

        // Ref is clicked like a button; in the expected rows its column is the last cell, with
        // null where a user has no value.
        click("Ref");
        type("Name", "S%");
        click("Query");
        // Rows are compared as a set of "first cell, space, last cell" strings, so the table's row
        // order does not matter.
        assertEquals(new TreeSet(Arrays.asList(new String[] {"106 SCH", "107 SIL", "108 null"})),
                     rows(3));
    }

    @Test
    public void browser4IsBuiltFromItsXmlFileAndQueries() throws Exception {
        ExampleBrowser4.main(new String[] {"user", "password"});
        frame = frame("Example 4: XML");

        type("Name", "Ba%");
        click("Query");
        assertEquals(new TreeSet(Arrays.asList(new String[] {"102 Baker", "103 Bauer"})), rows(2));
    }

    // -------------------------------------------------------------------

    private static Frame frame(String title) {
        // getFrames also returns frames already disposed by earlier tests, so only a displayable
        // frame with the title counts.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (title.equals(frames[i].getTitle()) && frames[i].isDisplayable())
                return frames[i];
        throw new AssertionError("no window " + title);
    }

    /** Types into the text field labelled as given. */
    private void type(final String label, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List fields = find(frame, JTextField.class);
                JTextField f = null;
                for (int i = 0; i < fields.size() && f == null; i++)
                    if (label.equals(labelOf((Component) fields.get(i))))
                        f = (JTextField) fields.get(i);
                if (f == null)
                    throw new AssertionError("no field " + label);
                // setText fires no key event by itself, hence the KEY_RELEASED dispatched next.
                f.setText(text);
                // the browser takes the criterion when a key is released in the field
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                                             0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    /** Clicks the button (or check box) whose text, or whose widget's label, is the one given. */
    private void click(final String label) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List buttons = find(frame, AbstractButton.class);
                for (int i = 0; i < buttons.size(); i++) {
                    AbstractButton b = (AbstractButton) buttons.get(i);
                    // The first match in the depth-first order of find wins; a widget whose own
                    // text differs is matched through the label before it.
                    if (label.equals(b.getText()) || label.equals(labelOf(b))) {
                        b.doClick();
                        return;
                    }
                }
                throw new AssertionError("no button " + label);
            }
        });
    }

    /** The text of the label just before a component in its container (a Dbb widget's label). */
    private static String labelOf(Component c) {
        Container parent = c.getParent();
        Component[] siblings = parent.getComponents();
        // Starts at 1 because the first child has no sibling before it; the result is null when
        // the component is first or its predecessor is not a JLabel.
        for (int i = 1; i < siblings.length; i++)
            if (siblings[i] == c && siblings[i - 1] instanceof javax.swing.JLabel)
                return ((javax.swing.JLabel) siblings[i - 1]).getText();
        return null;
    }

    /** Waits until the result table holds the given number of rows; each row as its first and last cells. */
    private Set rows(final int count) throws Exception {
        final Set seen = new TreeSet();
        // Polls for up to ten seconds, since the table may be filled after the click returns.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Cleared every round so a partial earlier read does not carry over.
            seen.clear();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Takes the first JTable in the walk; an IndexOutOfBoundsException follows if
                    // there is none.
                    JTable table = (JTable) find(frame, JTable.class).get(0);
                    int last = table.getColumnCount() - 1;
                    for (int r = 0; r < table.getRowCount(); r++)
                        seen.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, last));
                }
            });
            // Returns as soon as the count matches; on timeout the last read is returned, so the
            // assertion shows what was actually seen.
            if (seen.size() == count)
                return seen;
            Thread.sleep(100);
        }
        return seen;
    }

    /**
     * Depth-first, parent before its children; a matching component is still searched inside,
     * since every Swing component is a Container.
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
