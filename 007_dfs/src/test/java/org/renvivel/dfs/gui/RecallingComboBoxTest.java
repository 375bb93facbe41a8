/*
 * Tests RecallingComboBox, whose model remembers the values set as selected items. The demo frame
 * is driven by typing into box editors. Boxes built directly check capacity, sorting, skipping of
 * empty values, and sharing of one SharedList between models. Components of the demo are found by
 * walking its content pane. That work runs on the event dispatch thread through invokeAndWait,
 * with results handed back in a list and asserted outside.
 */
package org.renvivel.dfs.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.dfs.util.SharedList;

public class RecallingComboBoxTest {

    @Test
    public void theDemoRecallsWhatWasTyped() throws Exception {
        // The demo's main shows its frame, which is then found by its title among all frames.
        RecallingComboBoxDemo.main(new String[0]);
        final List<String> seen = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = null;
                Frame[] frames = Frame.getFrames();
                for (int i = 0; i < frames.length; i++) {
                    // Only a displayable frame counts, so an already disposed frame with the same
                    // title is skipped.
                    if (frames[i].isDisplayable() && "RecallingComboBoxDemo".equals(frames[i].getTitle())) {
                        frame = (JFrame) frames[i];
                    }
                }
                assertNotNull(frame);
                try {
                    List<Component> boxes = new ArrayList<Component>();
                    List<Component> labels = new ArrayList<Component>();
                    collect(frame.getContentPane(), boxes, labels);
                    // Boxes are indexed in the order collect finds them: the first one, then the
                    // third and fourth, which share a list. The second is not used.
                    JComboBox first = (JComboBox) boxes.get(0);
                    JComboBox shared1 = (JComboBox) boxes.get(2);
                    JComboBox shared2 = (JComboBox) boxes.get(3);
                    type(first, "M31");
                    type(first, "Orion");
                    // Typing M31 a second time adds no duplicate, so the model holds [M31, Orion].
                    type(first, "M31");
                    type(shared1, "zebra");
                    type(shared1, "apple");
                    seen.add(items(first.getModel()));
                    seen.add(items(shared2.getModel()));
                    // The last label must show apple, the value last typed into a shared box.
                    seen.add(((JLabel) labels.get(labels.size() - 1)).getText());
                } finally {
                    frame.dispose();
                }
            }
        });
        assertEquals("[M31, Orion]", seen.get(0));
        // shared2 lists what was typed into shared1, sorted.
        assertEquals("[apple, zebra]", seen.get(1));
        assertEquals("apple", seen.get(2));
    }

    @Test
    public void theLeastRecentEntryGoesWhenTheBoxIsFull() {
        // Unsorted box with capacity 2. After a, b, a, c the model holds [a, c]: re-selecting a
        // leaves b least recent, so c pushes out b. Lowering the capacity to 1 afterwards drops a
        // and leaves [c].
        JComboBox box = new RecallingComboBox(false, 2);
        box.setSelectedItem("a");
        box.setSelectedItem("b");
        box.setSelectedItem("a");
        box.setSelectedItem("c");
        assertEquals("[a, c]", items(box.getModel()));

        ((RecallingComboBoxModel) box.getModel()).setMaxCapacity(1);
        assertEquals("[c]", items(box.getModel()));
    }

    @Test
    public void sortedBoxesKeepTheEntriesInOrderAndEmptyEntriesAreNotKept() {
        // Sorting ignores case, giving apple, Mango, zebra. The empty string and null are not
        // added.
        JComboBox box = new RecallingComboBox(true, 5);
        box.setSelectedItem("zebra");
        box.setSelectedItem("");
        box.setSelectedItem("apple");
        box.setSelectedItem("Mango");
        box.setSelectedItem(null);
        assertEquals("[apple, Mango, zebra]", items(box.getModel()));
    }

    @Test
    public void boxesOnOneSharedListSeeEachOthersEntries() {
        SharedList list = new SharedList();
        list.setMaxCapacity(2);
        RecallingComboBox one = new RecallingComboBox(new SharedListComboBoxModel(list));
        RecallingComboBox two = new RecallingComboBox(new SharedListComboBoxModel(list));
        // x, y and z on a shared list of capacity 2 leave two entries, seen alike by both boxes.
        one.setSelectedItem("x");
        two.setSelectedItem("y");
        one.setSelectedItem("z");
        assertEquals(items(one.getModel()), items(two.getModel()));
        assertEquals(2, two.getModel().getSize());

        // A box given another model no longer follows the shared list.
        two.setModel(new RecallingComboBoxModel());
        // two now has an empty model of its own, so w added through one does not reach it.
        one.setSelectedItem("w");
        assertEquals(0, two.getModel().getSize());
    }

    private static void type(JComboBox box, String text) {
        // Sets the editor's text and fires its action event, the path by which a typed value
        // reaches the box.
        JTextField field = (JTextField) box.getEditor().getEditorComponent();
        field.setText(text);
        field.postActionEvent();
    }

    /**
     * Renders a model's items with List.toString, for example [a, c].
     */
    private static String items(ComboBoxModel m) {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < m.getSize(); i++) {
            l.add(m.getElementAt(i));
        }
        return l.toString();
    }

    /**
     * Depth-first walk that does not descend into a RecallingComboBox, so a box's own editor
     * components are never collected.
     */
    private static void collect(Container c, List<Component> boxes, List<Component> labels) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof RecallingComboBox) {
                boxes.add(children[i]);
            } else if (children[i] instanceof JLabel) {
                labels.add(children[i]);
            } else if (children[i] instanceof Container) {
                collect((Container) children[i], boxes, labels);
            }
        }
    }
}
