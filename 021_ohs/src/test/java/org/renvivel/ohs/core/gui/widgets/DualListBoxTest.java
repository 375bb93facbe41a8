/*
 * Checks that DualListBox.setLists puts new data into a dialog built with empty models. It
 * collects every JList in the content pane and sums their model sizes.
 */
package org.renvivel.ohs.core.gui.widgets;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;

import org.junit.Test;

public class DualListBoxTest {

    /**
     * Recursive walk: a JList is collected without searching inside it, and any other container is
     * searched further.
     */
    private static void collectLists(Container c, List<JList> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JList) {
                found.add((JList) child);
            } else if (child instanceof Container) {
                collectLists((Container) child, found);
            }
        }
    }

    @Test
    public void setListsShowsTheNewDataInTheDialog() {
        // No owner frame; the cast selects the JFrame constructor.
        DualListBox box = new DualListBox((JFrame) null, new DefaultListModel(), new DefaultListModel());
        box.setLists(new Vector<String>(Arrays.asList("UVES", "FORS2")), new Vector<String>(Arrays.asList("ISAAC")));

        List<JList> lists = new ArrayList<JList>();
        collectLists(box.getContentPane(), lists);
        int shown = 0;
        for (JList list : lists) {
            shown += list.getModel().getSize();
        }
        // Two entries in the first list plus one in the second make three, whichever JList shows
        // which.
        assertEquals(3, shown);
        box.dispose();
    }
}
