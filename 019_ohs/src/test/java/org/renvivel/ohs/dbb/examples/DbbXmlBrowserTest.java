/*
 * Opens the browser through its own main with login arguments and finds its frame by title. On the
 * event thread, the test types a LIKE pattern into the first text field and presses Query. It then
 * polls the table until the expected rows appear. The test is skipped on a headless JVM because it
 * needs real windows.
 */
package org.renvivel.ohs.dbb.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The browser built from its DBB XML configuration lists the opc63 users
 * whose name matches the criterion typed in.
 */
public class DbbXmlBrowserTest {

    private Frame frame;

    @Test
    public void theBrowserMadeFromItsXmlListsTheMatchingUsers() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        DbbXmlBrowser.main(new String[] {"user", "password"});
        Frame[] frames = Frame.getFrames();
        // Only a displayable frame with this title is taken, so a frame disposed by an earlier run
        // is not picked up.
        for (int i = 0; i < frames.length; i++)
            if ("Example 4: XML".equals(frames[i].getTitle()) && frames[i].isDisplayable())
                frame = frames[i];
        try {
            List fields = find(frame, JTextField.class);
            // find returns fields depth-first, in the order of the container tree, so index 1 is
            // the second text field of the form.
            assertEquals(Color.yellow, ((Component) fields.get(1)).getBackground()); // chunk2
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JTextField f = (JTextField) find(frame, JTextField.class).get(0);
                    f.setText("S%");
                    // The key release is dispatched by hand because setText alone sends no key
                    // event. Listeners that react to typing then see the new text, as they would
                    // after a real keystroke.
                    f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                                                 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
                    List buttons = find(frame, AbstractButton.class);
                    for (int i = 0; i < buttons.size(); i++)
                        if ("Query".equals(((AbstractButton) buttons.get(i)).getText()))
                            ((AbstractButton) buttons.get(i)).doClick();
                }
            });
            Set expected = new TreeSet();
            expected.add("106 Schmidt");
            expected.add("107 Silva");
            expected.add("108 Smith");
            // Rows are compared as a sorted set of "first column + space + second column" strings,
            // so the order in which the table lists them does not matter.
            assertEquals(expected, rows(3));
        } finally {
            frame.dispose();
        }
    }

    private Set rows(int count) throws Exception {
        final Set seen = new TreeSet();
        // Polls for up to ten seconds, every 100 ms, because the query may fill the table after
        // Query returns. On timeout the last partial set is returned, and the failing assertion
        // shows it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Cleared on each round so that rows read in an earlier round are not counted toward
            // the size.
            seen.clear();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JTable table = (JTable) find(frame, JTable.class).get(0);
                    for (int r = 0; r < table.getRowCount(); r++)
                        seen.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 1));
                }
            });
            if (seen.size() == count)
                break;
            Thread.sleep(100);
        }
        return seen;
    }

    /**
     * Each match is added before its own children are searched, so the list is in depth-first,
     * parent-first order.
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
