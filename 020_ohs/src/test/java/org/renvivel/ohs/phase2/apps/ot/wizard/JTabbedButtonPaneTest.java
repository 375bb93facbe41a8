/*
 * Tests the schedule tabs' lock buttons by pressing the mouse, on the event thread, at the point
 * where a tab's lock icon is drawn. The frame must really be shown so that the tabs have bounds to
 * aim at.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.ohs.phase2.apps.ot.gui.TabUIRefresh;

/**
 * The ranking's schedule tabs with their lock buttons: a press on the button at the right end of
 * a tab locks that tab alone; a second press unlocks it.
 */
public class JTabbedButtonPaneTest {

    @Test
    public void aPressOnATabsLockButtonLocksThatTabAlone() throws Exception {
        final JTabbedButtonPane pane = new JTabbedButtonPane();
        final JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The UI is set before the tabs are added, so the tabs are laid out with it.
                pane.setUI(new TabUIRefresh());
                // Two tabs with no title or icon, each holding an empty table.
                pane.addTab(null, null, new JScrollPane(new JTable()));
                pane.addTab(null, null, new JScrollPane(new JTable()));
                frame.add(pane);
                frame.setSize(300, 150);
                frame.setVisible(true);
            }
        });
        try {
            // The same tab is pressed twice, to show that a second press toggles the lock back
            // off.
            pressLockOf(pane, 1);
            assertTrue(pane.isLockedAt(1));
            assertFalse(pane.isLockedAt(0));
            pressLockOf(pane, 1);
            assertFalse(pane.isLockedAt(1));
        } finally {
            // Disposed even on failure, so that no frame is left showing for later tests.
            frame.dispose();
        }
    }

    /** Presses the mouse at the lock button: the 16-pixel icon place 4 pixels from the tab's end. */
    private static void pressLockOf(final JTabbedButtonPane pane, final int index) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle tab = pane.getBoundsAt(index);
                // Aims at the icon's centre: 4 pixels in from the tab's right end, then half of
                // 16. For a tab at x 10, 80 wide, the press lands at 10 + 80 - 4 - 8 = 78.
                int x = tab.x + tab.width - 4 - 8;
                int y = tab.y + tab.height / 2;
                // Dispatched straight to the pane, with no real mouse: no modifiers, one click,
                // button 1. Only MOUSE_PRESSED is sent, so the lock must react to the press
                // itself.
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }
}
