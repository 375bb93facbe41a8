/*
 * Builds mask views on the event thread and finds their text fields by position in a depth-first
 * walk of the component tree. Edits are simulated by setting a field's text and calling its parent
 * DocView's focusLost, after which the test reads the value back from the Mask itself.
 */
package org.renvivel.ohs.masktracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.gui.docview.DocView;

/**
 * The OT's mask view: it shows a mask's fields, and a mask id or slot number typed in goes to
 * the mask when the field loses focus; text that is no number leaves the slot unchanged.
 */
public class MaskViewTest {

    /**
     * Returns the zero-based nth JTextField in depth-first order, or null if there are fewer; the
     * count sits in a one-element array so every recursive call decrements the same counter.
     */
    private static JTextField field(Container c, int n) {
        int[] left = {n};
        return find(c, left);
    }

    private static JTextField find(Container c, int[] left) {
        for (Component k : c.getComponents()) {
            // The post-decrement compares before counting down, so n = 0 returns the first field
            // and n = 5 skips five fields and returns the sixth.
            if (k instanceof JTextField && left[0]-- == 0)
                return (JTextField) k;
            if (k instanceof Container) {
                JTextField t = find((Container) k, left);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Runs on the event thread and calls focusLost directly instead of moving focus; the field's
     * parent must be a DocView or the cast throws.
     */
    private static void type(final JTextField f, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                f.setText(text);
                ((DocView) f.getParent()).focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
            }
        });
    }

    @Test
    public void mainShowsANewMask() throws Exception {
        MaskView.main(new String[0]);
        final Frame[] shown = new Frame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Every frame is scanned, and only a visible one titled "Mask Test" counts as the
                // one main opened.
                for (Frame f : Frame.getFrames())
                    if ("Mask Test".equals(f.getTitle()) && f.isVisible())
                        shown[0] = f;
            }
        });
        assertNotNull(shown[0]);
        try {
            assertEquals("0", field(shown[0], 5).getText());
        } finally {
            // The frame is disposed even when the assertion fails, so it does not outlive the
            // test.
            shown[0].dispose();
        }
    }

    @Test
    public void editedMaskIdAndSlotGoToTheMaskAndBadNumberIsRefused() throws Exception {
        final Mask mask = new Mask();
        mask.setMaskId("M-100");
        mask.setSlotNum(3);
        final MaskView[] view = new MaskView[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view[0] = new MaskView(mask);
            }
        });
        // Indexes 4 and 5 are the mask id and slot fields, as the assertions on their text
        // confirm.
        JTextField maskId = field(view[0], 4);
        JTextField slot = field(view[0], 5);
        assertEquals("M-100", maskId.getText());
        assertEquals("3", slot.getText());

        type(maskId, "M-101");
        type(slot, "5");
        assertEquals("M-101", mask.getMaskId());
        assertEquals(5, mask.getSlotNum());

        // "five" is no number, so the slot keeps the 5 stored just before.
        type(slot, "five");
        assertEquals(5, mask.getSlotNum());
    }
}
