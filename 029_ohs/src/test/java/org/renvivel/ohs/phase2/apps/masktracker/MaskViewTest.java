/*
 * Opens the mask editor in two ways and checks it against a mask. Through main, the visible frame
 * titled "Mask Test" must show "NoMask" in its first combo box; built directly on a mask, the view
 * must show the mask's name and slot number in its text fields. Components are found by counting,
 * depth first, the matches of one type, so the tests depend on the order in which the view adds
 * its fields. Swing objects are built and searched on the event thread, while the edit is made and
 * copied back from the test thread.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.docview.gui.DocView;

/**
 * MaskView shows a mask's fields, and what is typed in one of them goes to the mask.
 */
public class MaskViewTest {

    /**
     * Gives the n-th match, counted from 0, by handing the recursive search a one-element array so
     * that every level of the walk shares and lowers the same counter.
     */
    private static <T extends Component> T find(Container c, Class<T> type, int n) {
        int[] left = {n};
        return find(c, type, left);
    }

    private static <T extends Component> T find(Container c, Class<T> type, int[] left) {
        for (Component k : c.getComponents()) {
            // The counter is compared before it is lowered. With n = 1, the first match sees 1,
            // leaves 0 and is passed over; the second sees 0 and is returned. A matching component
            // is counted before its own children are searched.
            if (type.isInstance(k) && left[0]-- == 0)
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, left);
                if (t != null)
                    return t;
            }
        }
        // Null when fewer than n + 1 matches lie below c; the tests then fail with a
        // NullPointerException on the result.
        return null;
    }

    @Test
    public void mainShowsANewMask() throws Exception {
        MaskView.main(new String[0]);
        final Frame[] shown = new Frame[1];
        // The frame list is read on the event thread, after whatever main left queued there, so a
        // frame that main queued for display can already be found.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Frame f : Frame.getFrames())
                    if ("Mask Test".equals(f.getTitle()) && f.isVisible())
                        shown[0] = f;
            }
        });
        assertNotNull(shown[0]);
        try {
            JComboBox status = find(shown[0], JComboBox.class, 0);
            // A frame that main opens for a new mask shows "NoMask" as the status choice, which is
            // the first combo box in its tree.
            assertEquals("NoMask", status.getSelectedItem());
        } finally {
            // Disposed even when the check fails, so no frame is left open for later tests.
            shown[0].dispose();
        }
    }

    @Test
    public void showsTheMaskAndCommitsAnEditedName() throws Exception {
        final Mask mask = new Mask();
        mask.setName("NGC 253 slit mask 1");
        mask.setSlotNum(3);
        final MaskView[] view = new MaskView[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view[0] = new MaskView(mask);
            }
        });
        // Index 1 among the text fields is the name and index 3 the slot number, so adding or
        // reordering fields in the view changes what these lookups reach.
        JTextField name = find(view[0], JTextField.class, 1);
        assertEquals("NGC 253 slit mask 1", name.getText());
        assertEquals("3", find(view[0], JTextField.class, 3).getText());

        name.setText("NGC 253 slit mask 1b");
        ((DocView) name.getParent()).updateObjectFromGui();
        assertEquals("NGC 253 slit mask 1b", mask.getName());
    }
}
