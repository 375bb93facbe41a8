/*
 * Keeps one lock flag per tab position in a list that grows on demand. A mouse listener installed
 * with the UI flips the flag of the tab whose button area was pressed. Tab sizes are enlarged to
 * make room for the button, and paintTab draws the locked or unlocked icon over the finished tab.
 * The button size comes from the larger of the two icons, or 16 pixels when none is set.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI that puts a lock/unlock button in each tab instead of a close button.
 * A click on the button locks or unlocks that tab's schedule; {@link #isLockedAt(int)}
 * tells the state.
 */
public class TabUIRefresh extends BasicTabbedPaneUI {

    private static final int GAP = 4;

    private Icon lockedOnIcon;
    private Icon lockedOffIcon;
    /**
     * Flags belong to tab positions: nothing here moves them when tabs are inserted or removed.
     */
    private final List<Boolean> locked = new ArrayList<Boolean>();
    private MouseAdapter lockListener;

    public void setLockedOnIcon(Icon icon) {
        lockedOnIcon = icon;
    }

    public void setLockedOffIcon(Icon icon) {
        lockedOffIcon = icon;
    }

    /**
     * @param index tab index
     * @return true if the tab's schedule is locked
     */
    public boolean isLockedAt(int index) {
        // Positions past the end of the list count as unlocked.
        return index < locked.size() && locked.get(index).booleanValue();
    }

    private void toggle(int index) {
        // Pads with FALSE up to the index, so toggling tab 3 of an empty list adds four entries
        // and sets the last one to true.
        while (locked.size() <= index) {
            locked.add(Boolean.FALSE);
        }
        locked.set(index, Boolean.valueOf(!locked.get(index).booleanValue()));
        // Repaints so the new icon shows at once.
        tabPane.repaint();
    }

    private Icon iconAt(int index) {
        return isLockedAt(index) ? lockedOnIcon : lockedOffIcon;
    }

    private int buttonWidth() {
        int w = 0;
        if (lockedOnIcon != null) {
            w = lockedOnIcon.getIconWidth();
        }
        if (lockedOffIcon != null) {
            w = Math.max(w, lockedOffIcon.getIconWidth());
        }
        // With no icon, or icons zero pixels wide, the button is 16 pixels wide.
        return w == 0 ? 16 : w;
    }

    private int buttonHeight() {
        int h = 0;
        if (lockedOnIcon != null) {
            h = lockedOnIcon.getIconHeight();
        }
        if (lockedOffIcon != null) {
            h = Math.max(h, lockedOffIcon.getIconHeight());
        }
        return h == 0 ? 16 : h;
    }

    /** Where the lock button of a tab stands: at the right end of the tab. */
    private Rectangle buttonBounds(int index) {
        Rectangle tab = getTabBounds(tabPane, index);
        int w = buttonWidth();
        int h = buttonHeight();
        // For example, a tab at x 100, y 0, 80 wide and 24 high with a 16×16 icon gets its button
        // at x = 100 + 80 − 16 − 4 = 160 and y = (24 − 16) / 2 = 4.
        return new Rectangle(tab.x + tab.width - w - GAP, tab.y + (tab.height - h) / 2, w, h);
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        lockListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The first tab whose button contains the point is toggled. A press anywhere else
                // changes no flag.
                for (int i = 0; i < tabPane.getTabCount(); i++) {
                    if (buttonBounds(i).contains(e.getPoint())) {
                        toggle(i);
                        return;
                    }
                }
            }
        };
        // Added after the superclass listeners. uninstallListeners removes it before calling the
        // superclass.
        tabPane.addMouseListener(lockListener);
    }

    @Override
    protected void uninstallListeners() {
        tabPane.removeMouseListener(lockListener);
        super.uninstallListeners();
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, java.awt.FontMetrics metrics) {
        // Widened by the button and the gap so the button does not cover the title.
        return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + buttonWidth() + GAP;
    }

    @Override
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        // At least the button height plus a gap above and below, e.g. 16 + 8 = 24.
        return Math.max(super.calculateTabHeight(tabPlacement, tabIndex, fontHeight),
                buttonHeight() + 2 * GAP);
    }

    @Override
    protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
            Rectangle iconRect, Rectangle textRect) {
        // The standard tab is painted first so the icon lies on top of it.
        super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);
        Icon icon = iconAt(tabIndex);
        // With no icon for this state nothing is drawn, but the button area still toggles on a
        // press.
        if (icon != null) {
            Rectangle b = buttonBounds(tabIndex);
            icon.paintIcon(tabPane, g, b.x, b.y);
        }
    }
}
